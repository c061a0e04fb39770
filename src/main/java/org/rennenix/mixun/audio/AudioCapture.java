/*
 * Base for recorders that holds a RecorderConfig and an AudioRecord; setRecordParams needs config
 * assigned first, as AudioRecorder's constructor does.
 */
package org.rennenix.mixun.audio;

import android.media.AudioRecord;

public abstract class AudioCapture {
    protected RecorderConfig config = null;
    protected AudioRecord recorder = null;

    public void setRecordParams(int sampleRate, boolean enabled) {
        config.sampleRate = sampleRate;
        config.enabled = enabled;
    }
}
