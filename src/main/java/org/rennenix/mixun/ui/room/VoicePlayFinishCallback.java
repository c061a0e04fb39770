/*
 * Listener run when a voice message finishes playing. It marks the file record as read, saves it
 * and reports it to the adapter. It then posts a handler message with arg1 set to
 * StreamPlayer.MAX_DURATION, which VoicePlayHandler treats as the end of playback, and clears the
 * adapter's playing state.
 */
package org.rennenix.mixun.ui.room;

import android.os.Message;

import org.rennenix.mixun.audio.PlayerListener;
import org.rennenix.mixun.audio.StreamPlayer;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.util.Logger;

class VoicePlayFinishCallback implements PlayerListener {
    final VoicePlayClickListener owner;
    final ExtraRecord fileInfo;
    final MessageEntity message;

    VoicePlayFinishCallback(VoicePlayClickListener owner, ExtraRecord info, MessageEntity record) {
        this.owner = owner;
        this.fileInfo = info;
        this.message = record;
    }

    @Override
    public void onFinished() {
        Logger.info(ChatListAdapter.TAG, "onPlayFinish");
        fileInfo.unread = false;
        fileInfo.save();
        owner.owner.onFileProgress(fileInfo);
        Message msg = owner.owner.handler.obtainMessage();
        msg.arg1 = StreamPlayer.MAX_DURATION; // 播放结束
        // arg2 carries the list position and obj the message; VoicePlayHandler uses them to find
        // the row whose icon it resets.
        msg.arg2 = message.position;
        msg.what = 0;
        msg.obj = message;
        owner.owner.handler.sendMessage(msg);
        owner.owner.isVoicePlaying = false;
        owner.owner.playingMessageId = -1;
    }
}
