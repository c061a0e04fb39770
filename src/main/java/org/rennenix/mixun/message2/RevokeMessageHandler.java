/*
 * Processes an encrypted revoke notice from a peer. It decrypts the payload and reads which
 * earlier message the notice refers to. It deletes that message, plus the linked ExtraRecord for
 * file, voice and image messages, and then inserts a centred tip naming the contact. Revokes sent
 * by the current user are ignored. handle returns false only for the user's own revoke or an
 * undecryptable payload, and true in every other case, including a missing target or a caught
 * exception.
 */
package org.rennenix.mixun.message2;

import android.text.TextUtils;
import android.util.Base64;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.json.JSONObject;

/**
 * @Description: 撤回密讯的处理分发
 */

public class RevokeMessageHandler extends SessionMessageHandler {
    private static String tag4 = RevokeMessageHandler.class.getSimpleName();

    /**
     * 插入一条提示消息,标注撤回的密讯
     */
    private void insertRevokeTip(Contact contact, String time, JSONObject jsonObject) {

        // The peer's conversation is refreshed before the tip is stored. The tip reuses the outer
        // message id, carries the outer revoke time and is saved as already read.
        Conversation recentConversation = DatabaseManager.getSessionStore().findByPeer(contact.peerId);
        DatabaseManager.getMessageStore().refreshSession(recentConversation, null);

        ChatMessage revokeTip = new ChatMessage();
        revokeTip.direction = "center";
        revokeTip.msgType = 100000;
        revokeTip.msgId = MessageUtils.getMsgId(jsonObject);
        revokeTip.msg = String.format(getStringById(R.string.chat_message_revoke_tip), StringUtils.getDisplayName(contact));
        revokeTip.status = 200005;
        revokeTip.peerId = contact.peerId;
        revokeTip.time = time;
        revokeTip.unread = false;

        DatabaseManager.getMessageStore().saveAndNotify(revokeTip);
    }

    /**
     * Uses the same decrypt-and-retry-once scheme as the other handlers. A RuntimeException
     * triggers a fresh fetch of the peer key and one more attempt, and null means both attempts
     * failed.
     */
    private byte[] decryptMessage(String peerId, String nonce, String key, String data) {
        byte[] clearTextBlock = null;
        ApiClient client = AppController.getServiceManager();
        try {
            clearTextBlock = client.decryptFromPeer(peerId, nonce.getBytes(), key, data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.e(tag4, "decryptFile message failed, maybe getting the keys failed...");
            client.putPeerKey(peerId, client.fetchPeerKey(peerId));
            try {
                clearTextBlock = client.decryptFromPeer(peerId, nonce.getBytes(), key, data);
            } catch (RuntimeException e1) {
                e1.printStackTrace();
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
        try {
            String peerId = jsonObject.getString("from");
            String userid = DatabaseManager.getUserId();
             /*
             * 过滤掉自己的撤回消息
             */
            if (TextUtils.equals(userid, peerId))
            {
                return false;
            }

            ensurePeerExists(peerId);

            String time = jsonObject.getString("time");
            String nonce = jsonObject.getString("msg.nonce");
            String key = jsonObject.getString("msg.key");
            String data = jsonObject.getString("msg");
            byte[] clearTextBlock = decryptMessage(peerId, nonce, key, data);
            if (clearTextBlock == null) {
                return false;
            }
            String msg = new String(clearTextBlock);
            JSONObject jsonMessage = new JSONObject(msg);

            // The inner type picks the stored message type. text maps to 100000 with
            // Base64-decoded content. file, voice and image map to 100001, 100002 and 100004 and
            // take their fileid. An unknown type keeps 100000 with empty content, so it is looked
            // up as a text message.
            int msgType = 100000;
            String typeInner = jsonMessage.getString("type");
            String content = "";
            String fileId = "";
            switch (typeInner) {
                case "text":
                    msgType = 100000;
                    String base64Content = jsonMessage.getString("content");
                    content = new String(Base64.decode(base64Content.getBytes(), Base64.DEFAULT));
                    break;
                case "file":
                    msgType = 100001;
                    fileId = jsonMessage.getString("fileid");
                    break;
                case "voice":
                    msgType = 100002;
                    fileId = jsonMessage.getString("fileid");
                    break;
                case "image":
                    msgType = 100004;
                    fileId = jsonMessage.getString("fileid");
                    break;
            }

            // The inner time is the original message's time and is used to find that message; the
            // outer time stamps the tip.
            String timeInner = jsonMessage.getString("time");
            Contact contact = DatabaseManager.getContactStore().getByPeerId(peerId);
            /* 1.1 找出并删除被撤回的消息 */
            if (msgType == 100000) {
                // A text message is matched by peer, original time and exact decoded content. No
                // match returns true with nothing changed.
                ChatMessage chatMessage = DatabaseManager.getMessageStore().findByPeerTimeMsg(peerId, timeInner, content);
                if (chatMessage == null) {
                    return true;
                }
                DatabaseManager.getMessageStore().removeAndNotify(chatMessage);
                /* 1.2 插入撤回消息标记 */
                insertRevokeTip(contact, time, jsonObject);

            } else {
                ChatMessage chatMessage = DatabaseManager.getMessageStore().findByPeerTypeExtra(peerId, fileId, msgType);
                if (chatMessage == null) {
                    return true;
                }
                // The linked ExtraRecord, found by the entry's extraId, is removed before the chat
                // entry itself.
                DatabaseManager.getFileExtraStore().removeAndNotify(DatabaseManager.getFileExtraStore().findByFileId(chatMessage.extraId));
                DatabaseManager.getMessageStore().removeAndNotify(chatMessage);
                insertRevokeTip(contact, time, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
