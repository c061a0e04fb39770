/*
 * Drives push-to-talk on the talk button. A press shows the recording popup and starts a
 * VoiceRecorder. Moves report the upward slide to a VoiceRecordHandler so the popup can warn.
 * Release either deletes the file or passes the recorder to the panel's send callback. The press
 * coordinates kept here link the events of one gesture.
 */
package org.rennenix.mixun.ui.custom;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.audio.VoiceRecorder;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

/**
 * touch listener for talking btn
 */
class VoiceRecordTouchListener implements View.OnTouchListener {
    
    final ChatPanel panel;
    
    /**
     * Set on a press and cleared again on release or cancel.
     */
    VoiceRecorder recorder;
    float downX, downY;
    float upX, upY;
    /**
     * Counts move events so that only every fifth one reports the slide distance.
     */
    int moveCount;
    
    VoiceRecordTouchListener(ChatPanel panel) {
        this.panel = panel;
        recorder = null;
        downX = 0f;
        downY = 0f;
        upX = 0f;
        upY = 0f;
        moveCount = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // When AppState reports offline, a toast is shown and nothing is recorded.
            if (!AppState.getInstance().isOnline()) {
                ToastUtils.showToast(panel.activity, "\u5bc6\u8baf\u672a\u767b\u5f55\uff0c\u8bf7\u767b\u5f55\u540e\u518d\u8bd5\uff01");   
                return false;
            }
            // pre set shock wave size
            panel.waveView.setWavePosition(18, 220);
            panel.waveView.setWaveParams(18, 172, 1);
            // Each press creates a new handler on the panel, and the recorder built below is given
            // that handler, so updates reach the current wave view.
            panel.panelListener = new VoiceRecordHandler(panel, panel.waveView);
            panel.voicePopupView.setVisibility(View.VISIBLE);
            panel.infoText.setText(panel.getString(R.string.chat_voice_recording_info));
            // set start coordinate
            downX = event.getRawX();
            downY = event.getRawY();
            // new the audio file manager and start to record
            if (recorder == null) {
                Logger.debug(ChatPanel.TAG, "create audio file...");
                recorder = new VoiceRecorder(panel.panelListener);
            }
            Logger.debug(ChatPanel.TAG, "start record...");
            recorder.start(panel.disposed);
            break;
        case MotionEvent.ACTION_UP:
            Logger.debug(ChatPanel.TAG, "MotionEvent.ACTION_UP");
            if (recorder == null) {
                Logger.debug(ChatPanel.TAG, "audio file is null, return...");
                break;
            }
            // get slide coordinate
            upX = event.getRawX();
            upY = event.getRawY();
            // This is float division: a straight upward slide divides by zero and gives Infinity,
            // which passes as vertical. An unmoved finger gives NaN, which fails the test below,
            // so the recording is sent.
            float f = Math.abs((upY - downY) / (upX - downX));
            // cancel if slid up mostly vertically by 128 px or more
            if (f > 1 && upY < downY && downY - upY >= 128) {
                recorder.stop();
                File file = recorder.getFile();
                if (file != null) {
                    file.delete();
                }
                Logger.warn(ChatPanel.TAG, "file not send,have deleted!");
                ToastUtils.showToast(panel.activity, 
                        panel.getString(R.string.chat_voice_delete)); 
            } else {
                Logger.debug(ChatPanel.TAG, "stop record...");
                recorder.stop();
                // cancel if nothing has been recorded
                if (recorder.getDuration() != 0L && recorder.getFileLength() != 0L) {
                    // send voice message
                    if (panel.onSendMessageListener != null) {
                        Logger.debug(ChatPanel.TAG,
                                "send voice message file...");
                        // Type 1 carries the recorder itself as the data object.
                        panel.onSendMessageListener.onSend(
                                1, recorder);
                    }
                } else {
                    // audio length too small
                    Logger.info(ChatPanel.TAG, "audio file length = " + recorder.getDuration());
                    ToastUtils.showToast(panel.activity,
                            panel.getString(R.string.chat_voice_recording_info3));
                }
            }
            panel.voicePopupView.setVisibility(View.GONE);
            // Dropping the recorder makes the next press build a new one bound to that press's
            // handler.
            recorder = null;
            break;
        case MotionEvent.ACTION_MOVE:
            moveCount++;
            if (panel.panelListener != null && moveCount % 5 == 0) {
                // report the vertical slide distance
                upY = event.getRawY();
                Message msg = panel.panelListener.obtainMessage();
                // A what value of -1 makes VoiceRecordHandler skip the volume update. It compares
                // arg1 with the wave height to switch the warning text.
                msg.what = -1;
                msg.arg1 = (int) Math.abs(upY - downY);
                panel.panelListener.sendMessage(msg);
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture stops recording and deletes any file without sending, then hides
            // the popup.
            if (recorder != null) {
                recorder.stop();
                File cancelled = recorder.getFile();
                if (cancelled != null) {
                    cancelled.delete();
                }
                recorder = null;
            }
            panel.voicePopupView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        return false;
    }
    
}
