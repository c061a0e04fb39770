/*
 * Dispatches group (room) notification messages, received as JSON, by their "type" field to one
 * handler per event, and stores the results locally. Some handlers decrypt a payload first.
 * Invites and responses are decrypted with the sender's peer key through decryptFile, and join
 * requests and refusals with the room's own key pair through decryptRoomText. Most events about a
 * known room first require ensureRoomLoaded; when that fails, a report is sent and the event is
 * dropped. Notices inside a room go to the room message store and raise a room notification
 * through openRoom. Account-level notices go to the system message store and raise a notification
 * through notifyUser.
 */
package org.rennenix.mixun.message2;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.ContactManager;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.ui.session.SysInfoActivity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.Notifier;
import org.rennenix.mixun.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是群提示消息的接受处理类
 *
 */
public class RoomMessageHandler extends RoomMessageBase {

    /**
     * Log tag used by every Logger call in this handler. It is taken from the class's simple name.
     */
    protected static final String TAG = RoomMessageHandler.class.getSimpleName();

    /**
     * Decrypts a payload encrypted for a room, using the room's stored key pair. The publicKey and
     * privateKey fields are held as Base64 (handleRoomInvite stores them that way), so they are
     * decoded before being passed on with the nonce, key name and ciphertext. Any RuntimeException
     * gives null instead of an exception, and handleJoinRequest and handleRefuseJoin treat null as
     * a decryption failure.
     */
    private String decryptRoomText(RoomEntity roomEntity, String nonce, String key, String text) {
        ApiClient api = AppController.getServiceManager();
        try {
            // The nonce string is converted to bytes with the platform default charset, the same
            // conversion used in decryptFile and handleRoomRename.
            byte[] msgContent = api.getCrypto().decryptRoomMsg(nonce.getBytes(),
                    Base64.decode(roomEntity.publicKey, Base64.DEFAULT), Base64.decode(
                            roomEntity.privateKey, Base64.DEFAULT), key,
                    text);
            // The plaintext bytes become a String with the default charset. Both callers parse
            // this string as JSON.
            return new String(msgContent);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 用发送方的密钥解密，失败时重新获取密钥后再试一次
    private byte[] decryptFile(String from, String nonce, String keyName, String msg) {
        // Stays null when both attempts below fail. handleRoomInvite and handleRoomResponse check
        // for null and then save a "decryption failed" system message instead of processing the
        // payload.
        byte[] msgContent = null;
        ApiClient api = AppController.getServiceManager();

        try {
            // First attempt uses whatever key is already cached for the sender.
            msgContent = api.decryptFromPeer(from, nonce.getBytes(), keyName, msg);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.w(TAG, "decryptFile message failed, maybe getting the other's keys failed...");
            // A failure is treated as a missing or stale key for the sender. The key is fetched
            // again and stored with putPeerKey before the retry, so later messages from the same
            // sender also use the new key.
            api.putPeerKey(from, api.fetchPeerKey(from));

            // 重新获取该好友的密钥后再次解密
            try {
                // Second and final attempt. A failure here is only printed and null is returned,
                // so there is never more than one retry.
                msgContent = api.decryptFromPeer(from, nonce.getBytes(),
                        keyName, msg);
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            }
        }
        return msgContent;
    }

    /**
     * Builds the base class's chat intent and tags it with the room id under the "roomid" extra,
     * so the notification raised by notifyRoom leads to that room. It is called after each notice
     * written to a room's timeline.
     */
    private void openRoom(String roomId) {
        Intent roomIntent = createChatIntent();
        roomIntent.putExtra("roomid", roomId);
        notifyRoom(roomIntent, roomId);
    }

    /**
     * Uses the stored contact's display name when StringUtils gives a non-empty one. Otherwise it
     * falls back to the raw peer id, for example for a member not yet in the contact store, so
     * notice texts never contain an empty name.
     */
    private String getDisplayName(String peerid) {
        String title = StringUtils.getDisplayName(DatabaseManager
                .getContactStore().getByPeerId(peerid));
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return peerid;
    }

    /**
     * Shows the notification for system messages. The notification leads to SysInfoActivity under
     * peer id "1", and the room-level handlers use openRoom instead.
     */
    private void notifyUser() {
        Long now = Long.valueOf(System.currentTimeMillis());
        // recentMessage is true when the last user action was at most 5000 ms ago. For example,
        // now = 10,000 and lastActionTime = 6,000 give a gap of 4,000, so the flag is true. The
        // flag is passed to Notifier.show.
        if (now - AppController.lastActionTime > 5000) {
            recentMessage = false;
        } else {
            recentMessage = true;
        }
        Intent infoIntent = new Intent();
        infoIntent.setClass(getContext(), SysInfoActivity.class);
        // NEW_TASK allows starting the activity from a non-activity context. CLEAR_TOP, SINGLE_TOP
        // and REORDER_TO_FRONT bring an existing SysInfoActivity forward instead of stacking a new
        // one.
        infoIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The notification appears only when message tips are on in the profile and the app is not
        // locked. The system message has already been saved by the caller, so skipping the
        // notification loses nothing.
        if (DatabaseManager.getProfile().isMsgTipStatus() && !AppController.isAppLocked()) {
            Notifier.show("密讯消息", "密讯小助手", "1", infoIntent,
                    recentMessage);
        }
    }

    /**
     * Handles a rename. Unlike most events here, the room id is under "roomid" rather than
     * "room.id". The new name arrives encrypted with the room key, with its nonce and key name in
     * "subject.nonce" and "subject.key".
     */
    private void handleRoomRename(JSONObject msgObject) throws JSONException {

        String roomId = msgObject.getString("roomid");
        // This check must pass before getRoom below is dereferenced. On failure, the whole raw
        // message is sent as a report keyed by its message id, and nothing else happens.
        if (!ensureRoomLoaded(roomId)) {

            String msgId = MessageUtils.getMsgId(msgObject);
            DatabaseManager.sendReport("Verify room info failed:\nhandleRoomRename, msgid = " + msgId + "\nmsg = " + msgObject.toString(),
                    msgId);

            return;
        }

        String time = msgObject.getString("time");
        String nonce = msgObject.getString("subject.nonce");
        String nonceKey = msgObject.getString("subject.key");
        String subject = msgObject.getString("subject");

        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
        String userId = DatabaseManager.getUserId();
        // The owner's copy is skipped entirely. Only members other than the owner decrypt the
        // name, get a system notice and update the stored room name.
        if (!userId.equals(roomEntity.ownerId)) {
            ApiClient api = AppController.getServiceManager();
            // This is the same decryption as decryptRoomText but without its catch. A
            // RuntimeException here reaches handle(), which prints it, and nothing is saved for
            // that event.
            byte[] roommcontent = api.getCrypto()
                    .decryptRoomMsg(nonce.getBytes(),
                            Base64.decode(roomEntity.publicKey, Base64.DEFAULT),
                            Base64.decode(roomEntity.privateKey, Base64.DEFAULT),
                            nonceKey, subject);
            String roomName = new String(roommcontent);
            Logger.d(TAG, "roomName = " + roomName);

            SysMessage message = new SysMessage();
            message.peerId = "1";
            message.unread = true;
            // The old name is read from the entity before it is overwritten below, so the notice
            // can show both the old and the new name.
            message.msg = "你所在的群<" + roomEntity.roomName + ">已被改名为<" + roomName + ">";
            message.msgType = 1011;
            message.msgTime = time;
            message.msgId = MessageUtils.getMsgId(msgObject);
            DatabaseManager.getSysMessageStore().saveAndNotify(message);
            notifyUser();

            // The stored room name changes only after the notice has been saved.
            roomEntity.roomName = roomName;
            DatabaseManager.getRoomStore().saveAndNotify(roomEntity);
        }
    }

    /**
     * Handles the current user being removed from a room. There is no ensureRoomLoaded check: if
     * the room is not stored locally, there is nothing to clean up and the event is silently
     * ignored.
     */
    private void handleRoomKicked(JSONObject msgObject) throws JSONException {

        String roomId = msgObject.getString("room.id");
        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
        if (roomEntity != null) {
            // The name is captured before the room row is removed, so the notice can still use it.
            String roomname = roomEntity.roomName;
            // Messages and file extras keyed by the room id are deleted before the room itself is
            // removed.
            DatabaseManager.getRoomMessageStore().deleteByRoom(roomEntity.roomId);
            DatabaseManager.getFileExtraStore().deleteByExtraId(roomEntity.roomId);
            DatabaseManager.getRoomStore().removeAndNotify(roomEntity);

            SysMessage message = new SysMessage();
            // The notice is filed under the assistant's id "1", the same id that notifyUser uses
            // for its notification.
            message.peerId = "1"; // 小助手的标识
            message.unread = true;
            message.msg = "你已经被踢出了 <" + roomname + ">";
            // The time comes from the local clock (AppState.now), not from the message's "time"
            // field.
            message.msgTime = String.valueOf(AppState.now());
            message.msgType = 1000;
            message.msgId = MessageUtils.getMsgId(msgObject);

            DatabaseManager.getSysMessageStore().saveAndNotify(message);
            notifyUser();

        }
    }

    /**
     * Handles another member being kicked. It writes a centered notice into that room's timeline
     * and raises the room notification. The kicked member is named through getDisplayName, so an
     * unknown peer shows as its id.
     */
    private void handleRoomKick(JSONObject msgObject) throws JSONException {
        String roomid = msgObject.getString("room.id");
        if (!ensureRoomLoaded(roomid)) {

            String msgId = MessageUtils.getMsgId(msgObject);
            DatabaseManager.sendReport("Verify room info failed:\nhandleRoomKicking, msgid = " + msgId + "\nmsg = " + msgObject.toString(),
                    msgId);

            return;
        }
        String peerid = msgObject.getString("uid");
        MessageEntity msg = new MessageEntity();

        // Type 100000 with direction "center" is the pairing every in-room notice in this class
        // uses (kick, join, leave, manager, owner change).
        msg.msgType = 100000;
        msg.direction = "center";
        msg.msg = getDisplayName(peerid) + "被踢出了本群";
        msg.status = 200005;
        msg.roomId = roomid;
        msg.msgTime = String.valueOf(AppState.now());
        // Room messages keep the server id in serverMsgId, while SysMessage uses msgId.
        msg.serverMsgId = MessageUtils.getMsgId(msgObject);
        DatabaseManager.getRoomMessageStore().saveAndNotify(msg);

        openRoom(roomid);
    }

    /**
     * Handles an invitation to a normal or mask room. The payload is decrypted with the inviter's
     * peer key and holds JSON with the room name in "subject" and the room key pair in "private"
     * and "public". After the server confirms membership, room details are fetched for the room's
     * type, a RoomEntity is stored, and a system message announces the join.
     */
    private void handleRoomInvite(JSONObject msgObject) throws JSONException {

        String nonce = msgObject.getString("msg.nonce");
        String from = msgObject.getString("from");
        String nonceKey = msgObject.getString("msg.key");
        String text = msgObject.getString("msg");// json
        String time = msgObject.getString("time");

        // Null means both attempts in decryptFile failed. The user gets a failure notice naming
        // the sender, and no room is created.
        byte[] msgContent = decryptFile(from, nonce, nonceKey, text);
        if (msgContent == null) {

            SysMessage message = new SysMessage();
            message.peerId = from;
            message.msgTime = time;
            message.unread = true;
            message.msg = "消息解密失败，来自：" + getDisplayName(from);
            message.msgType = 1000;
            message.status = 200004;
            message.msgId = MessageUtils.getMsgId(msgObject);

            DatabaseManager.getSysMessageStore().saveAndNotify(message);
            notifyUser();

        } else {
            String textMsg = new String(msgContent);
            JSONObject messageObject = new JSONObject(textMsg);
            String roomName = messageObject.getString("subject");
            String privateKey = messageObject.getString("private");
            String publicKey = messageObject.getString("public");

            String roomId = msgObject.getString("room.id");
            // The outer message's type, not the decrypted JSON, decides whether this is a normal
            // or a mask room.
            String type = msgObject.getString("type");

            // The user's decrypted password is passed to confirmRoom together with the room keys
            // from the invite.
            String password = Preferences.getInstance().getDecryptedPassword();

            // The room name may be hex or Base64. Hex decoding is tried first, and any
            // RuntimeException from it falls back to Base64, for example for a name containing
            // characters outside the hex range.
            try {
                roomName = new String(Encoder.HEX.decode(roomName));
            } catch (RuntimeException e) {
                roomName = new String(Base64.decode(roomName, Base64.DEFAULT));
            }

            Logger.w(TAG, "roomName = " + roomName);

            // 300000 普通群，300001 马赛克群
            int roomType = type
                    .equals("InviteNormalRoom") ? 300000
                    : 300001;

            // The room is stored and the user notified only when confirmRoom returns true. On
            // false, the invite ends without any message.
            if (AppController.getServiceManager().confirmRoom(roomId, roomType,
                    password, publicKey, privateKey)) {

                // The join text comes from the room_agree_join resource, with the name in angle
                // brackets. It is used both as the room's recentMsg and as the system message
                // body.
                String msg = String.format(getString(R.string.room_agree_join),
                        "<" + roomName + ">");

                if (roomType == 300000)// 普通群
                {

                    JSONObject normalRoomInfo = AppController
                            .getServiceManager().getRoomInfo(roomId);
                    Logger.d(TAG, "normal room info = " + normalRoomInfo);

                    // Exactly one retry. If the second fetch is also null, no RoomEntity is
                    // stored, but the system message below is still saved.
                    if (normalRoomInfo == null) {
                        Logger.w(TAG,
                                "first get room info failed, try again...");
                        normalRoomInfo = AppController.getServiceManager()
                                .getRoomInfo(roomId);
                        Logger.d(TAG, "normal room info = " + normalRoomInfo);
                    }

                    if (normalRoomInfo != null) {
                        String normalRoomNonce = normalRoomInfo
                                .getString("room.nonce");
                        String normalRoomCreateTime = normalRoomInfo
                                .getString("room.createtime");
                        String normalRoomOwnerId = normalRoomInfo
                                .getString("room.owner");

                        // A normal room stores fixed defaults: not advanced, maskId "-1", no role
                        // change allowed, tipStatus 1 and zero unread. Only the id, owner, nonce
                        // and creation time come from the server.
                        RoomEntity entity = new RoomEntity();
                        entity.roomId = roomId;
                        entity.ownerId = normalRoomOwnerId;
                        entity.roomName = roomName;
                        entity.pinyin = "";
                        entity.updateTime = normalRoomCreateTime;
                        entity.recentMsg = msg;
                        entity.roomType = roomType;
                        entity.advance = false;
                        entity.maskId = "-1";
                        entity.nonce = normalRoomNonce;
                        entity.allowChange = false;
                        entity.tipStatus = 1;
                        entity.unreadCount = 0;

                        // The invite's private key is hex. The KeyPair built from it supplies both
                        // halves, which are re-encoded as Base64 because decryptRoomText and
                        // handleRoomRename Base64-decode these fields. The stored public key is
                        // the one derived here, not the "public" value from the invite.
                        KeyPair old_key = new KeyPair(
                                Encoder.HEX
                                        .decode(privateKey));
                        entity.privateKey = new String(org.apache.commons.codec.binary.Base64.encodeBase64(old_key.getPrivateKey().toBytes()));
                        entity.publicKey = new String(org.apache.commons.codec.binary.Base64.encodeBase64(old_key.getPublicKey().toBytes()));
                        DatabaseManager.getRoomStore().saveAndNotify(entity);
                    }
                }

                else if (roomType == 300001)// 马赛克群
                {
                    // Mask rooms use their own info call, and there is no retry. A null result
                    // stores no room, but the system message below is still saved.
                    JSONObject maskRoomInfo = AppController
                            .getServiceManager().getMaskroomInfo(roomId);
                    Logger.d(TAG, "mask room info = " + maskRoomInfo);

                    if (maskRoomInfo != null) {
                        String normalRoomNonce = maskRoomInfo
                                .getString("room.nonce");
                        String normalRoomCreateTime = maskRoomInfo
                                .getString("room.createtime");
                        String normalRoomOwnerId = maskRoomInfo
                                .getString("room.owner");
                        String maskId = maskRoomInfo.getString("room.maskid");
                        String level = maskRoomInfo.getString("room.level");
                        String allowChange = maskRoomInfo
                                .getString("room.allowchange");

                        // Only the exact level "advanced" marks the room as advanced.
                        boolean adv = level.equals("advanced");
                        // allowChange becomes true only for the exact string "true". "false" and
                        // any other value leave it false.
                        boolean change = false;
                        if (allowChange.equals("true")) {
                            change = true;
                        }
                        if (allowChange.equals("false")) {
                            change = false;
                        }

                        RoomEntity entity = new RoomEntity();
                        entity.roomId = roomId;
                        entity.ownerId = normalRoomOwnerId;
                        entity.roomName = roomName;
                        entity.pinyin = "";
                        entity.updateTime = normalRoomCreateTime;
                        entity.recentMsg = msg;
                        entity.roomType = roomType;
                        entity.advance = adv;
                        entity.maskId = maskId;
                        entity.nonce = normalRoomNonce;
                        entity.allowChange = change;
                        entity.tipStatus = 1;
                        entity.unreadCount = 0;

                        // Same key handling as the normal-room branch: hex private key in, Base64
                        // halves stored.
                        KeyPair old_key = new KeyPair(
                                Encoder.HEX
                                        .decode(privateKey));
                        entity.privateKey = new String(org.apache.commons.codec.binary.Base64.encodeBase64(old_key.getPrivateKey().toBytes()));
                        entity.publicKey = new String(org.apache.commons.codec.binary.Base64.encodeBase64(old_key.getPublicKey().toBytes()));
                        DatabaseManager.getRoomStore().saveAndNotify(entity);
                    }
                }

                // This notice is saved for both room types, whether or not the room details could
                // be fetched, as long as confirmRoom succeeded.
                SysMessage message = new SysMessage();
                message.peerId = from;
                message.msgTime = time;
                message.msg = msg;
                message.status = 200005;
                message.msgId = MessageUtils.getMsgId(msgObject);

                DatabaseManager.getSysMessageStore().saveAndNotify(message);
                notifyUser();

            }

        }
    }

    /**
     * Handles a member joining. The join notice is written to the timeline only when the current
     * user is the owner or a manager. In mask rooms the joiner is identified by mask id through
     * the head store. In normal rooms the joiner is identified by user id through the contacts.
     */
    private void handleRoomAddOne(JSONObject msgObject) throws JSONException {
        String roomid = msgObject.getString("room.id");
        if (!ensureRoomLoaded(roomid)) {

            String msgId = MessageUtils.getMsgId(msgObject);
            DatabaseManager.sendReport("Verify room info failed:\nhandleRoomAddOne, msgid = " + msgId + "\nmsg = " + msgObject.toString(),
                    msgId);

            return;
        }

        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomid);
        // 300001 is the mask room type, as assigned in handleRoomInvite.
        if (300001 == roomEntity.roomType) {

            String maskUid = msgObject.getString("maskid");
            // An empty mask id ends handling without a notice.
            if (!TextUtils.isEmpty(maskUid)) // maskUid不为空
            {
                String userId = DatabaseManager.getUserId();
                String owner = roomEntity.ownerId;
                // The owner check is local. Only when it fails is isRoomManager asked, with the
                // mask room type.
                if (userId.equals(owner) || AppController.getServiceManager().isRoomManager(roomid, 300001)) {

                    MessageEntity msg = new MessageEntity();
                    msg.direction = "center";
                    msg.msgType = 100000;

                    // The name shown is looked up by mask id in the head store, so the member's
                    // contact identity is not used in a mask room.
                    String title = DatabaseManager.getHeadStore().getNameByUuid(maskUid);
                    msg.msg = title + "加入了本群";

                    msg.roomId = roomid;
                    msg.msgTime = String.valueOf(AppState.now());
                    msg.serverMsgId = MessageUtils.getMsgId(msgObject);

                    DatabaseManager.getRoomMessageStore().saveAndNotify(msg);
                    openRoom(roomid);
                }

            }
        } else {
            String userid = msgObject.getString("uid");
            // An empty uid ends handling without a notice.
            if (TextUtils.isEmpty(userid)) {
                return;
            }

            String ownId = DatabaseManager.getUserId();
            // The current user's own join produces no notice; the invite flow has already recorded
            // it.
            if (ownId.equals(userid)) // 加入者是本人的，不特殊处理
            {
                return;
            }

            Contact contact = DatabaseManager.getContactStore().getByPeerId(userid);
            // An unknown joiner triggers a peer refresh. The name below still falls back to the
            // raw id while the contact is not yet stored.
            if (contact == null) {
                AppController.getNetworkManager().refreshPeer(userid);
            }

            String userId = DatabaseManager.getUserId();
            String owner = roomEntity.ownerId;
            // Same owner-or-manager rule as the mask branch, but checked with the normal room
            // type.
            if (userId.equals(owner) || AppController.getServiceManager().isRoomManager(roomid, 300000)) {
                MessageEntity msg = new MessageEntity();
                msg.msg = getDisplayName(userid) + "加入了本群";
                msg.roomId = roomid;
                msg.direction = "center";
                msg.msgType = 100000;
                msg.msgTime = String.valueOf(AppState.now());
                msg.serverMsgId = MessageUtils.getMsgId(msgObject);

                DatabaseManager.getRoomMessageStore().saveAndNotify(msg);
                openRoom(roomid);
            }
        }
    }

    /**
     * Handles a member leaving. When the leaver is the current user, nothing is written. Otherwise
     * a centered "left the group" notice is saved and the room notification is raised.
     */
    private void handleRoomLogout(JSONObject msgObject) throws JSONException {
        String roomid = msgObject.getString("room.id");
        if (!ensureRoomLoaded(roomid)) {

            String msgId = MessageUtils.getMsgId(msgObject);
            DatabaseManager.sendReport("Verify room info failed:\nhandleRoomLogout, msgid = " + msgId + "\nmsg = " + msgObject.toString(),
                    msgId);

            return;
        }
        String peerId = msgObject.getString("uid");
        String ownId = DatabaseManager.getUserId();
        if (ownId.equals(peerId)) {
            return;
        }

        MessageEntity message = new MessageEntity();
        message.msg = getDisplayName(peerId) + "退出了本群";
        message.roomId = roomid;
        message.msgType = 100000;
        message.direction = "center";
        message.msgTime = String.valueOf(AppState.now());
        message.serverMsgId = MessageUtils.getMsgId(msgObject);

        DatabaseManager.getRoomMessageStore().saveAndNotify(message);
        openRoom(message.roomId);
    }

    /**
     * 群主解散群
     */
    private void handleRoomDismissed(JSONObject msgObject) throws JSONException {
        // There is no ensureRoomLoaded here: a room missing locally has nothing to remove, so the
        // event is ignored.
        String roomid = msgObject.getString("room.id");
        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomid);
        if (roomEntity != null) {
            // The entity fetched above keeps the room name available for the notice after the row
            // is removed.
            DatabaseManager.getRoomStore().removeAndNotify(roomEntity);
            DatabaseManager.getRoomMessageStore().deleteByRoom(roomEntity.roomId);

            SysMessage message = new SysMessage();
            message.unread = true;
            message.status = 200005;
            message.msg = "群主解散了群 <" + roomEntity.roomName + ">";
            message.msgTime = String.valueOf(AppState.now());
            message.msgType = 1008;
            message.msgId = MessageUtils.getMsgId(msgObject);
            DatabaseManager.getSysMessageStore().saveAndNotify(message);
            notifyUser();
        }
    }

    /**
     * Handles a response to a room request, decrypted with the sender's peer key. The decrypted
     * bytes are Base64 text, which is decoded once more to get the reply. The reply is put into
     * the room_deny_response template along with the sender's name and the room name.
     */
    private void handleRoomResponse(JSONObject msgObject) throws JSONException {

        String msgNonce = msgObject.getString("msg.nonce");
        String from = msgObject.getString("from");
        String nonceKey = msgObject.getString("msg.key");
        String msg = msgObject.getString("msg");
        String time = msgObject.getString("time");

        byte[] msgContent = decryptFile(from, msgNonce, nonceKey, msg);
        if (msgContent == null) {

            SysMessage message = new SysMessage();
            message.unread = true;
            message.peerId = from;
            message.msgTime = time;
            message.msg = "消息解密失败，来自：" + getDisplayName(from);
            message.msgType = 1000;
            message.status = 200004;
            message.msgId = MessageUtils.getMsgId(msgObject);

            DatabaseManager.getSysMessageStore().saveAndNotify(message);
            notifyUser();

        } else {
            // Second decoding layer: decryptFile returns Base64 bytes, and this decode gives the
            // readable reply text.
            String response = new String(Base64.decode(msgContent,
                    Base64.DEFAULT));
            String roomid = msgObject.getString("room.id");

            // When the room cannot be loaded, nothing is saved and no report is sent, unlike the
            // handlers that report on failure.
            if (ensureRoomLoaded(roomid)) // 确保群存在才采取下面动作
            {
                RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomid);

                SysMessage message = new SysMessage();
                message.unread = true;
                message.status = 0;
                message.msgTime = msgObject.getString("time");
                message.msgType = 1007;
                message.peerId = from;
                message.status = 200005;
                message.msg = String.format(
                        getString(R.string.room_deny_response),
                        getDisplayName(message.peerId), roomEntity.roomName,
                        response);
                message.msgId = MessageUtils.getMsgId(msgObject);
                DatabaseManager.getSysMessageStore().saveAndNotify(message);

                notifyUser();
            }
        }
    }

    /**
     * Handles promotion to or removal from manager, given as "add" or "del" in "action". When the
     * target is the current user, the notice speaks to them, and a bus event carrying the user id
     * is posted: 27 for add and 28 for del. For another user, a notice naming them is chosen only
     * in normal rooms.
     */
    private void handleRoomManager(JSONObject msgObject) throws JSONException {

        String userId = msgObject.getString("uid");
        String action = msgObject.getString("action"); // add/del（添加/删除）
        String roomId = msgObject.getString("room.id");
        msgObject.getString("type");

        // The room must be loaded before roomEntity is read below. On failure the raw message is
        // reported and handling stops.
        if (!ensureRoomLoaded(roomId)) {

            String msgId = MessageUtils.getMsgId(msgObject);
            DatabaseManager.sendReport("Verify room info failed:\nhandleRoomManager, msgid = " + msgId + "\nmsg = " + msgObject.toString(),
                    msgId);

            return;
        }

        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);

        MessageEntity message = new MessageEntity();
        message.roomId = roomId;
        message.msgTime = String.valueOf(AppState.now());
        message.direction = "center";
        message.msgType = 100000;
        message.unread = true;
        // Shares the same server id rule as the other timeline notices, so the store can match
        // this notice to its source message.
        message.serverMsgId = MessageUtils.getMsgId(msgObject);

        String userid = DatabaseManager.getUserId();
        if (userid.equals(userId)) {
            if ("add".equals(action)) {// 提升管理员（设置管理员）
                message.msg = "您已被群主提升为管理员";
                MessageBus.post3(new org.rennenix.mixun.message.BusMessage(27, userId));
            } else if ("del".equals(action)) {// 取消管理员（解除管理员）
                message.msg = "您已被群主取消管理员权限";
                MessageBus.post3(new org.rennenix.mixun.message.BusMessage(28, userId));
            }
        } else// 当不是你的时候
        {
            // The name is resolved before the room-type check, through getDisplayName with its id
            // fallback.
            String title = getDisplayName(userId);

            // 普通群
            if (roomEntity.roomType == 300000) {
                if ("add".equals(action)) {// 提升管理员（设置管理员）
                    message.msg = title + "已被群主提升为管理员";

                } else if ("del".equals(action)) {// 取消管理员（解除管理员）
                    message.msg = title + "已被群主取消管理员权限";
                }
            }
        }
        // Saving and the room notification happen after all branches, once for each manager event
        // that passed the room check.
        DatabaseManager.getRoomMessageStore().saveAndNotify(message);
        openRoom(roomId);

    }

    /**
     * Handles a transfer of ownership. The stored room's ownerId is set to the new owner in every
     * case that passes the room check, and a centered notice is written. If the new owner is the
     * current user, bus event 32 is posted with their id. For another user, the notice names them
     * only in normal rooms.
     */
    private void handleRoomOwnerChange(JSONObject msgObject)
            throws JSONException {

        String userId = msgObject.getString("uid");
        String roomId = msgObject.getString("room.id");
        msgObject.getString("type");

        if (!ensureRoomLoaded(roomId)) {

            String msgId = MessageUtils.getMsgId(msgObject);
            DatabaseManager.sendReport("Verify room info failed:\nhandleRoomOwnerChange, msgid = " + msgId + "\nmsg = " + msgObject.toString(),
                    msgId);

            return;
        }

        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);

        MessageEntity message = new MessageEntity();
        message.roomId = roomId;
        message.msgTime = String.valueOf(AppState.now());
        message.direction = "center";
        message.msgType = 100000;
        message.unread = true;
        message.serverMsgId = MessageUtils.getMsgId(msgObject);

        String id = DatabaseManager.getUserId();
        if (id.equals(userId)) {
            message.msg = "您被委任为本群的群主了";
            MessageBus.post3(new org.rennenix.mixun.message.BusMessage(32,
                    userId));
        } else if (roomEntity.roomType == 300000) {
            message.msg = getDisplayName(userId) + "已被委任为本群的群主了";
        }
        // ownerId must be kept current because handleRoomRename and handleRoomAddOne compare the
        // current user against it.
        roomEntity.ownerId = userId;
        // The room is saved before the notice, so the room store already shows the new owner when
        // the timeline notice is published.
        DatabaseManager.getRoomStore().saveAndNotify(roomEntity);
        DatabaseManager.getRoomMessageStore().saveAndNotify(message);
        openRoom(roomId);
    }

    /**
     * Handles a mask id change. Once the room is confirmed loaded, "newmaskid" replaces the stored
     * maskId. The report text names verifyRoomInfo rather than this handler.
     */
    private void handleMaskChange(JSONObject msgObject) throws JSONException {

        String roomid = msgObject.getString("roomid");
        if (!ensureRoomLoaded(roomid)) {

            String msgId = MessageUtils.getMsgId(msgObject);
            DatabaseManager.sendReport("Verify room info failed:\nverifyRoomInfo, msgid = " + msgId + "\nmsg = " + msgObject.toString(),
                    msgId);

            return;
        }
        String newmaskid = msgObject.getString("newmaskid");
        Logger.v(TAG, "new maskid = " + newmaskid);

        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomid);
        roomEntity.maskId = newmaskid;
        // The change is persisted with the entity's own save(), not with the store's saveAndNotify
        // used elsewhere.
        roomEntity.save();
    }

    /**
     * Handles a request to join a room. The payload is decrypted with the room's key through
     * decryptRoomText and holds JSON with the applicant's nickname in "name" and message in
     * "message", each hex- or Base64-encoded. The result is a SysMessage of type 1013 whose extra
     * field packs the identifiers and whose text comes from manager_room_agree_join.
     */
    private void handleJoinRequest(JSONObject msgObject) throws JSONException {
        String roomId = msgObject.getString("room.id");
        String msgNonce = msgObject
                .getString("msg.nonce");
        String nonceKey = msgObject.getString("msg.key");
        String msg = msgObject.getString("msg");
        String from = msgObject.getString("from");
        String peerId = msgObject.getString("peerid");
        String time = msgObject.getString("time");

        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
        String roomName = roomEntity.roomName;

        String messageJson = decryptRoomText(roomEntity, msgNonce, nonceKey,
                msg);
        // Null from decryptRoomText means the room-key decryption threw. A failure notice naming
        // the sender is saved instead.
        if (messageJson == null) {
            SysMessage message = new SysMessage();
            message.peerId = from;
            message.msgTime = time;
            message.unread = true;
            message.msg = "消息解密失败，来自：" + getDisplayName(from);
            message.msgType = 1000;
            message.status = 200004;
            message.msgId = MessageUtils.getMsgId(msgObject);

            DatabaseManager.getSysMessageStore().saveAndNotify(message);
            notifyUser();

        } else {
            JSONObject requestJson = new JSONObject(messageJson);
            String nickName = requestJson.getString("name");
            // Same hex-then-Base64 fallback as the invite's room name.
            try {
                nickName = new String(Encoder.HEX.decode(nickName));
            } catch (RuntimeException e) {
                nickName = new String(Base64.decode(nickName,
                        Base64.DEFAULT));
            }

            String content = requestJson.getString("message");
            try {
                content = new String(
                        Encoder.HEX.decode(content));
            } catch (RuntimeException e) {
                content = new String(
                        Base64.decode(content, Base64.DEFAULT));
            }
            // Packs the room id, room name, sender id and nickname, joined by "|||". For example,
            // "r1", "Team", "u2" and "Ann" give "r1|||Team|||u2|||Ann". An empty part is left out
            // together with its separator, so the positions of later parts shift.
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(roomId))
                sb.append(roomId);
            if (!TextUtils.isEmpty(roomName))
                sb.append("|||" + roomName);
            if (!TextUtils.isEmpty(from))
                sb.append("|||" + from);
            if (!TextUtils.isEmpty(nickName))
                sb.append("|||" + nickName);
            Contact contact = DatabaseManager.getContactStore().getByPeerId(from);
            // The sender's title comes from the stored contact when present. Otherwise it is
            // fetched through ContactManager and its subtitle is used.
            String title = contact == null ? ContactManager.getInstance().fetchPeerInfo(from).getSubtitle() : StringUtils.getDisplayName(contact);

            SysMessage message = new SysMessage();
            // The message is filed under the "peerid" field, not under the sender in "from".
            message.peerId = peerId;
            message.extra = sb.toString();
            message.msgTime = time;
            message.msg = String.format(
                    getString(R.string.manager_room_agree_join),
                    "[" + title + "]", "[" + nickName + "]", "<" + roomName
                            + ">", content);
            message.msgType = 1013;
            message.status = 200005;
            message.msgId = MessageUtils.getMsgId(msgObject);

            DatabaseManager.getSysMessageStore().saveAndNotify(message);
            notifyUser();
        }
    }

    /**
     * 管理员拒绝入群请求所接收的信息
     */
    private void handleRefuseJoin(JSONObject msgObject) throws JSONException {

        // Handles a manager's refusal of a join request. Refusals sent by the current user are
        // ignored. The nickname and reason are decoded as hex only, with no Base64 fallback, so a
        // value that fails hex decoding throws out to handle() and nothing is saved.
        String roomId = msgObject.getString("room.id");
        String msgNonce = msgObject
                .getString("msg.nonce");
        String nonceKey = msgObject.getString("msg.key");
        String msg = msgObject.getString("msg");
        String from = msgObject.getString("from");
        String peerId = msgObject.getString("peerid");
        String time = msgObject.getString("time");

        // The current user's own refusals produce no notice.
        if (from.equals(DatabaseManager.getUserId())) {
            return;
        }

        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
        String roomName = roomEntity.roomName;

        String messageJson = decryptRoomText(roomEntity, msgNonce, nonceKey,
                msg);
        // Same failure notice as handleJoinRequest when the room-key decryption yields null.
        if (messageJson == null) {
            SysMessage message = new SysMessage();
            message.peerId = from;
            message.msgTime = time;
            message.unread = true;
            message.msg = "消息解密失败，来自：" + getDisplayName(from);
            message.msgType = 1000;
            message.status = 200004;
            message.msgId = MessageUtils.getMsgId(msgObject);

            DatabaseManager.getSysMessageStore().saveAndNotify(message);
            notifyUser();

        } else {
            JSONObject requestJson = new JSONObject(messageJson);

            String nickName = requestJson.getString("name");
            nickName = new String(Encoder.HEX
                    .decode(nickName));

            String reason = requestJson.getString("message");
            reason = new String(Encoder.HEX
                    .decode(reason));

            SysMessage message = new SysMessage();
            message.peerId = peerId;
            message.msgTime = time;
            // The text comes from other_manager_room_deny_request, filled with the nickname in
            // brackets, the room name in angle brackets and the reason.
            message.msg = String.format(
                    getString(R.string.other_manager_room_deny_request),
                    "[" + nickName + "]", "<" + roomName + ">", reason);
            message.msgType = 1000;
            message.status = 200005;
            message.msgId = MessageUtils.getMsgId(msgObject);

            DatabaseManager.getSysMessageStore().saveAndNotify(message);
            notifyUser();
        }

    }

    /**
     * Handles another manager's approval of a join request. Nothing is decrypted: the approved
     * user's name comes from ContactManager.fetchPeerInfo and falls back to the raw peer id when
     * the subtitle is empty.
     */
    private void handleAgreeJoin(JSONObject msgObject) throws JSONException {

        String roomId = msgObject.getString("room.id");
        String from = msgObject.getString("from");
        String peerId = msgObject.getString("peerid");
        String time = msgObject.getString("time");

        // The current user's own approvals produce no notice.
        if (from.equals(DatabaseManager.getUserId())) {
            return;
        }

        String title = ContactManager.getInstance().fetchPeerInfo(peerId).getSubtitle();
        if (TextUtils.isEmpty(title)) {
            title = peerId;
        }

        RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);

        SysMessage message = new SysMessage();
        message.peerId = peerId;
        message.msgTime = time;
        // The text comes from other_manager_room_agree_request, filled with the approved user's
        // name and the room name.
        message.msg = String.format(
                getString(R.string.other_manager_room_agree_request),
                "[" + title + "]", "<" + roomEntity.roomName + ">");
        message.msgType = 1000;
        message.status = 200005;
        message.msgId = MessageUtils.getMsgId(msgObject);

        DatabaseManager.getSysMessageStore().saveAndNotify(message);
        notifyUser();

    }

    /**
     * 消息转换
     */
    @Override
    public JSONObject transform(JSONObject jsonmsg) {
        // Returns the input unchanged; every field is read as received in handle().
        return jsonmsg;
    }

    /**
     * Normal and mask variants of each event share one handler, and unknown types fall through
     * without effect. Any Exception from a handler, including JSONException for a missing field,
     * is printed and swallowed, so records a handler saved before the failure stay in place. A
     * null message is skipped, and false is returned in every case, handled or not.
     */
    @Override
    public boolean handle(JSONObject msgObject) {
        if (msgObject != null) {
            Logger.i(TAG, "jsonObject = " + msgObject);
            try {
                // A message without "type" throws here and is caught below, so nothing is
                // dispatched.
                String type = msgObject.getString("type");
                if ("InviteNormalRoom".equals(type)
                        || "InviteMaskRoom".equals(type)) {
                    handleRoomInvite(msgObject);
                } else if ("RoomAddOne".equals(type)
                        || "MaskroomAddOne"
                        .equals(type)) {
                    handleRoomAddOne(msgObject);
                } else if ("RoomLogout".equals(type)
                        || "MaskroomLogout"
                        .equals(type)) {
                    handleRoomLogout(msgObject);
                } else if ("RoomDismissed".equals(type)
                        || "MaskroomDismissed"
                        .equals(type)) {
                    handleRoomDismissed(msgObject);
                } else if ("RoomResponse".equals(type)
                        || "MaskRoomResponse"
                        .equals(type)) {
                    handleRoomResponse(msgObject);
                } else if ("RoomManager".equals(type)
                        || "MaskroomManager"
                        .equals(type)) {
                    handleRoomManager(msgObject);
                } else if ("RoomKick".equals(type)
                        || "MaskroomKick".equals(type)) {
                    handleRoomKick(msgObject);
                } else if ("RoomKicked".equals(type)
                        || "MaskroomKicked"
                        .equals(type)) {
                    handleRoomKicked(msgObject);

                } else if ("MaskroomChangeRole".equals(type)) {
                    handleMaskChange(msgObject);
                } else if ("RoomRename".equals(type)
                        || "MaskroomRename"
                        .equals(type)) {
                    handleRoomRename(msgObject);
                } else if ("RoomOwnerChange".equals(type)
                        || "MaskroomOwner"
                        .equals(type)) {
                    handleRoomOwnerChange(msgObject);
                }

                // 入群请求
                else if ("JoinMaskroomInfo".equals(type)) {
                    handleJoinRequest(msgObject);
                }

                // 管理员拒绝入群请求
                else if ("RefuseJoinMaskroom"
                        .equals(type)) {
                    handleRefuseJoin(msgObject);
                }

                // 管理员同意入群请求
                else if ("AgreeJoinMaskroom"
                        .equals(type)) {
                    handleAgreeJoin(msgObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns false for every input, including null and successfully handled messages.
        return false;
    }
}
