/*
 * Plays a voice message when its view is clicked. After a short vibration, it reads the message's
 * local file record and splits the record content into a Base64 key and a duration. It then starts
 * a new AudioPlayer on the adapter, releasing any earlier player first. A finish listener is
 * attached so the adapter's playing state is reset when playback ends.
 */
package org.rennenix.mixun.ui.session;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import org.apache.commons.codec.binary.Base64;
import org.rennenix.mixun.audio.AudioPlayer;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.util.Logger;

/**
 * 功能描述：播放语音消息监听器<br>
 */
class VoicePlayClickListener implements View.OnClickListener {

    final ChatListAdapter adapter;

    VoicePlayClickListener(final ChatListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            ChatMessage message = (ChatMessage) v.getTag();
            Vibrator vibrator = (Vibrator) adapter.context.getSystemService(Context.VIBRATOR_SERVICE);
            // A 20 ms vibration acknowledges the tap before any lookup is done.
            vibrator.vibrate(20);
            ExtraRecord fileRecord = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);
            if (fileRecord != null) {
                String filePath = fileRecord.filePath;
                // 内容格式为 "密钥|时长"
                String[] splits = fileRecord.content.split("\\|");
                // Only content that splits into exactly two parts is played; for example, "abc|12"
                // gives key "abc" and duration "12". Any other content is skipped silently.
                if (splits.length == 2) {
                    String encryptKey = splits[0];
                    String duration = splits[1];
                    // The key is the Base64-decoded bytes turned into a String using the platform
                    // charset.
                    final String key = new String(Base64.decodeBase64(encryptKey.getBytes()));
                    // Only one player lives on the adapter, so releasing it first stops any voice
                    // message already playing.
                    adapter.releasePlayer();
                    adapter.audioPlayer = new AudioPlayer();
                    adapter.audioPlayer.setListener(new VoicePlayFinishListener(this, fileRecord, message));
                    // The duration must parse as an int; a bad value throws and is handled by the
                    // catch below.
                    adapter.audioPlayer.play(adapter.context, filePath, key, adapter.handler, message, message.retryCount, Integer.valueOf(duration));
                }
            }
        } catch (Exception e) {
            // Any failure here, including a missing tag, is logged and the click is dropped.
            Logger.error(ChatListAdapter.TAG, "play voice message error...");
            e.printStackTrace();
        }
    }
}
