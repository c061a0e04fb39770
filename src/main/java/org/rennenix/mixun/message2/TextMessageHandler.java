/*
 * Turns an incoming encrypted text message into a stored ChatMessage and a notification. handle
 * reads the outer JSON and decrypts it with decryptMessage, which retries once after fetching the
 * peer key again. It stores the clear text with status 200005, or on failure a fixed failure
 * notice with status 200004. It then marks the message read or unread, saves it and calls
 * notifyMessage with an intent carrying the peer id.
 */
package org.rennenix.mixun.message2;

import android.content.Intent;
import android.text.TextUtils;

import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.ui.session.SessionChatActivity;
import org.rennenix.mixun.util.Logger;
import org.json.JSONObject;

/**
 * @Description: 密讯消息文本的处理分发
 */

public class TextMessageHandler extends SessionMessageHandler {
    private static String tag3 = TextMessageHandler.class.getSimpleName();

    /**
     * Returns null only when both the first attempt and the retry after refreshing the peer key
     * throw.
     */
    private byte[] decryptMessage(String peerId, String nonce, String key, String data) {
        byte[] clearTextBlock = null;
        ApiClient client = AppController.getServiceManager();
        try {
            clearTextBlock = client.decryptFromPeer(peerId, nonce.getBytes(), key, data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.e(tag3, "decryptFile message failed, maybe getting the keys failed...");
            client.putPeerKey(peerId, client.fetchPeerKey(peerId));
            try {
                clearTextBlock = client.decryptFromPeer(peerId, nonce.getBytes(), key, data);
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            }
        }
        return clearTextBlock;
    }

    @Override
    public JSONObject transform(JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public boolean handle(JSONObject jsonObject) {

        // The message is built before the try, so its msgId comes from the outer JSON before any
        // other field is read. A missing from, nonce, key, msg or time field returns false, and
        // nothing is stored.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.direction = "in";
        chatMessage.msgType = 100000;
        chatMessage.msgId = MessageUtils.getMsgId(jsonObject);

        try {
            String peerId = jsonObject.getString("from");
            ensurePeerExists(peerId);

            String nonce = jsonObject.getString("msg.nonce");
            String key = jsonObject.getString("msg.key");
            String data = jsonObject.getString("msg");
            String time = jsonObject.getString("time"); // message send time
            byte[] clearTextBlock = decryptMessage(peerId, nonce, key, data);

            String msg;
            // A failed decryption is still stored, so the chat shows that a message arrived.
            if (clearTextBlock != null) {
                msg = new String(clearTextBlock);
                chatMessage.status = 200005;
            } else {
                msg = "消息解密失败";
                chatMessage.status = 200004;
            }

            chatMessage.msg = msg;
            chatMessage.peerId = peerId;
            chatMessage.time = time;

            Logger.i(tag3, "message received, status: " + chatMessage.status);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The message counts as read only when sync is pending and its peer's chat is the one
        // currently open.
        if (AppController.isSyncPending() && TextUtils.equals(chatMessage.peerId, SessionChatActivity.currentPeerId)) {
            chatMessage.unread = false;
        } else {
            chatMessage.unread = true;
        }
        DatabaseManager.getMessageStore().saveAndNotify(chatMessage);
        // The peer id is attached under the key "peerid" before the notification is shown.
        Intent intent = createChatIntent();
        intent.putExtra("peerid", chatMessage.peerId);
        notifyMessage(intent, chatMessage.peerId);

        return true;
    }
}
