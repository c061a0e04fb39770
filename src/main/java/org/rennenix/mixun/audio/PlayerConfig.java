/*
 * Default AudioTrack settings for voice playback: 8000 Hz, mono, 16-bit PCM, streaming mode on the
 * music stream.
 */
package org.rennenix.mixun.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class PlayerConfig {
    /**
     * 160 samples is 20 ms at 8000 Hz.
     */
    public static int FRAME_SIZE = 160;

    public boolean enabled = false;
    /**
     * StreamPlayer passes this as the stream type to the AudioTrack constructor.
     */
    public int quality = AudioManager.STREAM_MUSIC;
    public int complexity = 4;
    public int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int sampleRate = 8000;
    public int mode = AudioTrack.MODE_STREAM;


    public PlayerConfig() {
        this.enabled = false;
    }

}
