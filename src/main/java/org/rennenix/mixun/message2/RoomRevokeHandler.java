/*
 * Handles a revoke notice pushed for a room. It checks that the room is loaded and decrypts the
 * inner payload with the room's key pair. It drops revokes made by this user, by peer id for
 * RoomRevoke and by the room's mask id for MaskroomRevoke. It then finds the revoked local message
 * and removes it, together with its file extra record for non-text types, and saves a centred tip
 * naming who revoked. handle returns false on a failed room check, an own revoke, or any
 * exception, which also sends a report. It returns true otherwise, including when no local message
 * matches.
 */
package org.rennenix.mixun.message2;

import android.util.Base64;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.json.JSONObject;

/**
 * Description: 秘圈撤回消息的处理分发
 */
public class RoomRevokeHandler extends RoomMessageBase {
    protected static String logTag4 = RoomRevokeHandler.class.getSimpleName();

    /**
     * 插入一条秘圈中,群组撤回的消息
     */
    private void showRoomRevokeTip(String roomId, String peerId, String time, JSONObject jsonObject)
    {
        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
        DatabaseManager.getRoomMessageStore().updateRoomLastMessage(roomEntity ,null);

        MessageEntity revokeTip = new MessageEntity();
        revokeTip.msgType = 100000;
        revokeTip.status = 200005;
        revokeTip.roomId = roomId;
        revokeTip.direction = "center";
        // The tip carries the revoke notice's own server msgid.
        revokeTip.serverMsgId = MessageUtils.getMsgId(jsonObject);
        Contact mContact = DatabaseManager.getContactStore().getByPeerId(peerId);
        // An unknown peer is refreshed and looked up once more; if it is still absent, the raw
        // peerId is shown.
        if (mContact == null) {
            AppController.getNetworkManager().refreshPeer(peerId);
            mContact = DatabaseManager.getContactStore().getByPeerId(peerId);
        }
        String displayName = peerId;
        if (mContact != null)
        {
            displayName = StringUtils.getDisplayName(mContact);
        }
        revokeTip.msg = String.format(getString(R.string.chat_message_revoke_tip), displayName);
        revokeTip.msgTime = time;
        // -1 marks a tip without a mask, unlike the mask variant below.
        revokeTip.maskId = -1;
        revokeTip.unread = false;

        DatabaseManager.getRoomMessageStore().saveAndNotify(revokeTip);
    }

    private void showMaskRoomRevokeTip(String roomId, String maskId, String time, JSONObject jsonObject)
    {
        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
        DatabaseManager.getRoomMessageStore().updateRoomLastMessage(roomEntity ,null);

        MessageEntity revokeTip = new MessageEntity();
        revokeTip.msgType = 100000;
        revokeTip.status = 200005;
        revokeTip.roomId = roomId;
        revokeTip.direction = "center";
        revokeTip.serverMsgId = MessageUtils.getMsgId(jsonObject);
        // A non-numeric maskid throws NumberFormatException, which reaches the catch in handle and
        // makes it return false.
        revokeTip.maskId =Integer.parseInt(maskId);
        MaskInfo maskEntity = DatabaseManager.getHeadStore().findByUuid(maskId);
        // Without a stored mask, the tip shows the mask id itself.
        String displayName = maskEntity != null ? maskEntity.maskName : maskId;
        revokeTip.msg = String.format(getString(R.string.chat_message_revoke_tip), displayName);
        revokeTip.msgTime = time;
        revokeTip.unread = false;

        DatabaseManager.getRoomMessageStore().saveAndNotify(revokeTip);
    }

    @Override
    public JSONObject transform(JSONObject jsonObject) {
        // Passes the notice through unchanged.
        return jsonObject;
    }

    @Override
    public boolean handle(JSONObject jsonObject)
    {
        Logger.d(logTag4, "jsonObject = " + jsonObject);
        try
        {
            // getString throws JSONException for any missing key, so a malformed notice ends in
            // the catch below.
            String roomId = jsonObject.getString("room.id");
            // ensureRoomLoaded comes from RoomMessageBase. When it returns false, a report with
            // the msgid is sent and handle returns before any decryption.
            if (ensureRoomLoaded(roomId) == false)
            {
                // room info could not be verified
                String msgid = MessageUtils.getMsgId(jsonObject);
                DatabaseManager.sendReport("Verify room info failed:\ntext message, msgid = " + msgid + "\nmsg = "
                        + jsonObject.toString(), msgid);
                return false;
            }
            RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);

            String type = jsonObject.getString("type");
            String time = jsonObject.getString("time");
            String nonce = jsonObject.getString("msg.nonce");
            String key = jsonObject.getString("msg.key");
            String data = jsonObject.getString("msg");

            ApiClient client = AppController.getServiceManager();
            // The nonce is passed as the bytes of its string in the default charset. The room's
            // public and private keys are Base64-decoded first, while key and data are passed on
            // as strings.
            byte[] message = client.getCrypto().decryptRoomMsg(nonce.getBytes(), Base64.decode(roomEntity.publicKey, Base64.DEFAULT),
                    Base64.decode(roomEntity.privateKey, Base64.DEFAULT), key, data);

            String msg = new String(message);
            Logger.i(logTag4, "revoke message received");
            JSONObject jsonMessage = new JSONObject(msg);

            //过滤掉自己的撤回消息
            if("RoomRevoke".equals(type))
            {
                String peerid = jsonMessage.getString("peerid");
                String userid = DatabaseManager.getProfile().peerId;
                if(peerid.equals(userid))
                {
                    return false;
                }
            }
            //过滤掉自己的撤回消息
            if("MaskroomRevoke".equals(type))
            {
                String rmMaskId = jsonMessage.getString("maskid");
                // For mask rooms, this user's identity is the room's own maskId, compared as a
                // string.
                String maskId = roomEntity.maskId;
                if(rmMaskId.equals(maskId))
                {
                    return false;
                }
            }

            // An inner type not listed below keeps msgType 100000 and empty content, so it is
            // matched as text. Example: its lookup becomes findByRoomTimeMsg(roomId, timeInner,
            // "").
            int msgType = 100000;
            String typeInner = jsonMessage.getString("type");
            String content = "";
            String fileId = "";
            switch (typeInner) {
                case "text":
                    msgType = 100000;
                    String base64Content = jsonMessage.getString("content");
                    // Text content arrives Base64-encoded and is decoded before it is used in the
                    // lookup.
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

            // The inner time is the original message's time and is used for the lookup; the outer
            // time becomes the tip's time.
            String timeInner = jsonMessage.getString("time");
            if (msgType == 100000)
            {
                MessageEntity locateBean = DatabaseManager.getRoomMessageStore().findByRoomTimeMsg(roomId, timeInner, content);
                Logger.d(logTag4, "locateBean = " + locateBean);
                // No local match still counts as handled: handle returns true with nothing removed
                // and no tip.
                if (locateBean == null) return true;
                DatabaseManager.getRoomMessageStore().removeAndNotify(locateBean);
                // 重新显示一条撤回的“提示”消息
                if("RoomRevoke".equals(type))
                {
                    showRoomRevokeTip(roomId, jsonMessage.getString("peerid"), time, jsonObject);
                }
                else if("MaskroomRevoke".equals(type))
                {
                    showMaskRoomRevokeTip(roomId, jsonMessage.getString("maskid"), time, jsonObject);
                }
            }
            else
            {
                // Non-text messages are found by fileId and msgType. The found message's extra is
                // then used as the file id for the extra record.
                MessageEntity locateBean = DatabaseManager.getRoomMessageStore().findByRoomTypeExtra(roomId, fileId, msgType);
                Logger.d(logTag4, "locateBean = " + locateBean);
                if (locateBean == null) return true;

                // remove the attached file record
                DatabaseManager.getFileExtraStore().removeAndNotify(DatabaseManager.getFileExtraStore().findByFileId(locateBean.extra));
                // remove the message itself
                DatabaseManager.getRoomMessageStore().removeAndNotify(locateBean);
                // 重新显示一条撤回的“提示”消息
                if("RoomRevoke".equals(type))
                {
                    showRoomRevokeTip(roomId, jsonMessage.getString("peerid"), time, jsonObject);
                }
                else if("MaskroomRevoke".equals(type))
                {
                    showMaskRoomRevokeTip(roomId, jsonMessage.getString("maskid"), time, jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msgid = MessageUtils.getMsgId(jsonObject);
            // The cause's message is preferred over the exception's own message for the report.
            String cause = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();

            DatabaseManager.sendReport("Handle room message failed:\nmsgid = " + msgid + "\nmsg = " + jsonObject.toString()
                    + "\nexception = " + cause, msgid);

            return false;
        }
        return true;
    }


}
