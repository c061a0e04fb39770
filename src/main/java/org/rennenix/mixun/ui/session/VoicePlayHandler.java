/*
 * Updates the voice icon on a visible chat row when the player sends a message. arg2 gives the
 * row's list position and obj gives the ChatMessage. When arg1 equals StreamPlayer.MAX_DURATION,
 * playback has ended and the idle image is shown. Any other value marks the message as playing and
 * starts the incoming or outgoing animation.
 */
package org.rennenix.mixun.ui.session;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.rennenix.mixun.R;
import org.rennenix.mixun.audio.StreamPlayer;
import org.rennenix.mixun.data.model.ChatMessage;

/**
 * 功能描述：更新语音消息播放状态的辅助类<br>
 */
class VoicePlayHandler extends Handler {

    final ChatListAdapter adapter;

    VoicePlayHandler(final ChatListAdapter adapter1) {
        this.adapter = adapter1;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // arg2 is used as the list position; senders put the message's retryCount here.
        int index = msg.arg2;
        // 不在可视范围内直接返回
        if ((index - adapter.firstVisiblePosition) < 0 || index >= (adapter.firstVisiblePosition + adapter.visibleCount)) {
            return;
        }
        ChatMessage msgImpl = (ChatMessage) msg.obj;
        // ListView children are indexed from the first visible row, which is why that position is
        // subtracted.
        LinearLayout parent = (LinearLayout) adapter.listView.getChildAt(index - adapter.firstVisiblePosition);
        // getChildAt returns null when the index is beyond the list's current children.
        if (parent == null) {
            return;
        }
        ImageView voiceIn = (ImageView) parent.findViewById(R.id.btn_voice_in);
        ImageView voiceOut = (ImageView) parent.findViewById(R.id.btn_voice_out);
        if (msg.arg1 == StreamPlayer.MAX_DURATION) {
            // Direction "in" selects the incoming icon; any other value, including null, selects
            // the outgoing one.
            if ("in".equals(msgImpl.direction)) {
                voiceIn.setImageResource(R.drawable.chat_item_voice_in_playing);
            } else {
                voiceOut.setImageResource(R.drawable.chat_item_voice_out_playing);
            }
            // The whole list is redrawn only when playback ends, not when it starts.
            adapter.notifyDataSetChanged();
        } else {
            // The playing state is set on the handler side, so it follows whichever message the
            // player reports.
            adapter.playingMessageId = msgImpl.recordId;
            adapter.isVoicePlaying = true;
            if ("in".equals(msgImpl.direction)) {
                voiceIn.setImageResource(R.anim.voice_in_anim);
                // The drawable from R.anim must be an AnimationDrawable for this cast to succeed.
                final AnimationDrawable voiceInAnim = (AnimationDrawable) voiceIn.getDrawable();
                voiceInAnim.start();
            } else {
                voiceOut.setImageResource(R.anim.voice_out_anim);
                final AnimationDrawable voiceOutAnim = (AnimationDrawable) voiceOut.getDrawable();
                voiceOutAnim.start();
            }
        }
    }
}
