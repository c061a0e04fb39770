/*
 * Called when an AudioPlayer finishes a voice message. It marks the message's file record as read
 * and refreshes progress. It then posts an end-of-playback message to the adapter's handler so the
 * row icon returns to its idle image, and clears the adapter's playing flags.
 */
package org.rennenix.mixun.ui.session;

import android.os.Message;

import org.rennenix.mixun.audio.PlayerListener;
import org.rennenix.mixun.audio.StreamPlayer;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.util.Logger;

/**
 * 功能描述：语音播放结束回调<br>
 */
class VoicePlayFinishListener implements PlayerListener {

    final VoicePlayClickListener owner;

    final ExtraRecord fileRecord;

    final ChatMessage message;

    VoicePlayFinishListener(VoicePlayClickListener owner, ExtraRecord fileRecord, ChatMessage message) {
        this.owner = owner;
        this.fileRecord = fileRecord;
        this.message = message;
    }

    @Override
    public void onFinished() {
        Logger.info(ChatListAdapter.TAG, "onPlayFinish");
        fileRecord.unread = false;
        // Saving the record keeps the read state beyond this list.
        fileRecord.save();
        owner.adapter.updateProgress(fileRecord);
        Message msg = owner.adapter.handler.obtainMessage();
        // VoicePlayHandler reads arg1 equal to MAX_DURATION as the end of playback, and it uses
        // the retryCount in arg2 as the row position.
        msg.arg1 = StreamPlayer.MAX_DURATION;
        msg.arg2 = message.retryCount;
        msg.what = 0;
        msg.obj = message;
        owner.adapter.handler.sendMessage(msg);
        // The playing flags are cleared last, after the end message has been queued.
        owner.adapter.isVoicePlaying = false;
        owner.adapter.playingMessageId = -1L;
    }
}
