package org.rennenix.mixun.ui.custom;

import android.os.Handler;
import android.os.Message;

import org.rennenix.mixun.R;
import org.rennenix.mixun.audio.ChatShockWaveView;

/**
 * A handler to receive audio messages from the voice recorder and change the state of the voice panel.
 * <p>
 * such as the state of the shock wave and the info text.
 */
class VoiceRecordHandler extends Handler {

    final ChatPanel panel;

    ChatShockWaveView shockWaveView;

    public VoiceRecordHandler(ChatPanel panel, ChatShockWaveView waveView) {
        this.panel = panel;
        this.shockWaveView = waveView;
    }
    

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != -1) {
            shockWaveView.setVolume(msg.what);
        }
        if (msg.arg1 != -1) {
            if (msg.arg1 >= shockWaveView.getWaveHeight()) {
                shockWaveView.setError(true, shockWaveView.getWaveHeight() - 5);
                panel.infoText.setText(panel.getString(R.string.chat_voice_recording_info2));
            } else {
                shockWaveView.setError(false, msg.arg1);
                panel.infoText.setText(panel.getString(R.string.chat_voice_recording_info));
            }
        }
        shockWaveView.postInvalidate();
        super.handleMessage(msg);
    }

}
