/*
 * Callback that StreamPlayer calls when its decode loop ends, but only if it was given a Handler.
 */
package org.rennenix.mixun.audio;

//播放完毕
public interface PlayerListener {
    void onFinished();
}
