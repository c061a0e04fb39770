/*
 * Holds shared playback state that subclasses such as StreamPlayer fill in: the context,
 * PlayerConfig, AudioTrack, buffers and Speex codec.
 */
package org.rennenix.mixun.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import org.rennenix.codec.Speex;

public abstract class AudioBase {
    /**
     * Equals 90,000,000. StreamPlayer sends it as arg1 to mark that playback is finished.
     */
    public static int MAX_DURATION = 90 * 1000 * 1000;

    protected Context context = null;
    protected PlayerConfig config = null;

    protected AudioTrack track = null; //原始的数据会被送给audioTrack对象进行播放
    protected AudioManager audioManager = null;
    protected ByteBuffer byteBuffer = null;
    protected ShortBuffer shortBuffer = null;

    protected Speex speex = null; //speex 编解码对象

    public AudioBase(Context context) {
        this.context = context;
    }

    public void setEncodingParams(int samples, boolean notify) {
        // config is null until a subclass assigns it, so call this only after that assignment.
        config.sampleRate = samples;
        config.enabled = notify;
    }

}
