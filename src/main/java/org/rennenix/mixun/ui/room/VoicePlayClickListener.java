/*
 * Plays a voice message when its bubble is tapped. It vibrates for 20 ms, looks up the local file
 * record and splits its content into a Base64 key and an offset. It then replaces the adapter's
 * player with a new AudioPlayer whose VoicePlayFinishCallback handles the end of playback. Any
 * exception, such as a non-numeric offset, is logged and the tap is dropped.
 */
package org.rennenix.mixun.ui.room;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import org.apache.commons.codec.binary.Base64;
import org.rennenix.mixun.audio.AudioPlayer;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.util.Logger;

class VoicePlayClickListener implements View.OnClickListener {
    final ChatListAdapter owner;

    VoicePlayClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            MessageEntity record = (MessageEntity) v.getTag();
            // 手机震动0.02秒
            Vibrator vibrator = (Vibrator) owner.context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
            ExtraRecord info = DatabaseManager.getFileExtraStore().findByFileId(record.extra);
            if (null == info) { // 无此记录
                return;
            }
            String path = info.filePath;
            String aesInfo = info.content;
            // The content must have exactly two pipe-separated parts, key then offset; a value
            // with no pipe or with two pipes yields 1 or 3 parts and returns without playing.
            String[] arr = aesInfo.split("\\|");
            if (arr.length != 2) {
                return;
            }
            String aesKey = arr[0];
            String aesOffset = arr[1];
            final String key = new String(Base64.decodeBase64(aesKey.getBytes()));
            // The adapter's current player is released before the field is pointed at a new one.
            owner.releaseAudio();
            owner.audioPlayer = new AudioPlayer();
            owner.audioPlayer.setListener(new VoicePlayFinishCallback(this, info, record));
            // The adapter's handler is passed in, so progress messages reach VoicePlayHandler; the
            // offset string is parsed to an Integer here.
            owner.audioPlayer.play(owner.context, path, key, owner.handler, record, record.position,
                    Integer.valueOf(aesOffset));
        } catch (Exception e) {
            Logger.error(ChatListAdapter.TAG, "play voice message error...");
            e.printStackTrace();
        }
    }
}
