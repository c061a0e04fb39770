/*
 * Handler, bound to the looper of the thread that creates it, that updates a voice message's row
 * as playback starts and ends. Each message carries the play state in arg1, the list position in
 * arg2 and the MessageEntity in obj. arg1 equal to StreamPlayer.MAX_DURATION resets the icon and
 * redraws the list. Any other value records the message as playing and starts the in or out
 * animation.
 */
package org.rennenix.mixun.ui.room;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.rennenix.mixun.R;
import org.rennenix.mixun.audio.StreamPlayer;
import org.rennenix.mixun.data.model.MessageEntity;

class VoicePlayHandler extends Handler {
    final ChatListAdapter owner;

    VoicePlayHandler(ChatListAdapter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int position = msg.arg2;
        // position minus headerOffset is the child index among the rows on screen. For example,
        // with headerOffset 1 and visibleCount 6, position 4 gives child 3, while position 0 or 7
        // falls outside 0..5 and is ignored.
        if (position - owner.headerOffset < 0 ||
                position - owner.headerOffset >= owner.visibleCount) {
            return;
        }
        MessageEntity entity = (MessageEntity) msg.obj;
        LinearLayout itemView = (LinearLayout) owner.listView
                .getChildAt(position - owner.headerOffset);
        // getChildAt can return null for an index with no child view, and that case is ignored.
        if (null == itemView) {
            return;
        }
        ImageView voiceInView = (ImageView) itemView.findViewById(R.id.btn_voice_in);
        ImageView voiceOutView = (ImageView) itemView.findViewById(R.id.btn_voice_out);
        int state = msg.arg1;
        if (state == StreamPlayer.MAX_DURATION) {// 播放完毕
            // Direction "in" resets the incoming icon; every other direction resets the outgoing
            // one.
            if ("in".equals(entity.direction)) {
                voiceInView.setImageResource(R.drawable.chat_item_voice_in_playing);
            } else {
                voiceOutView.setImageResource(R.drawable.chat_item_voice_out_playing);
            }
            owner.notifyDataSetChanged();
        } else {
            // These fields are set here and cleared again by VoicePlayFinishCallback when playback
            // ends.
            owner.playingMessageId = entity.rowId;
            owner.isVoicePlaying = true;
            if ("in".equals(entity.direction)) {
                voiceInView.setImageResource(R.anim.voice_in_anim);
                AnimationDrawable drawable = (AnimationDrawable) voiceInView.getDrawable();
                drawable.start();
            } else {
                voiceOutView.setImageResource(R.anim.voice_out_anim);
                AnimationDrawable drawable = (AnimationDrawable) voiceOutView.getDrawable();
                drawable.start();
            }
        }
    }
}
