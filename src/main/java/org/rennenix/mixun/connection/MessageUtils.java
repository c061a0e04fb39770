/*
 * Decrypts incoming server messages and routes each one to a handler chosen by the "type" field
 * inside the decrypted payload. A static table maps type strings to handler instances and is
 * filled once, when the class loads. dispatch calls decryptMessage first. If that returns null,
 * dispatch sends a report through DatabaseManager. Otherwise it looks up the handler, runs
 * transform and then handle, and sets AppState.counter. Each instance is a ListenableJob that
 * holds one message, and compute runs dispatch on it.
 */
package org.rennenix.mixun.connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.MessageClient;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.message2.EventHandler;
import org.rennenix.mixun.message2.FileMessageHandler;
import org.rennenix.mixun.message2.FriendEventHandler;
import org.rennenix.mixun.message2.NoticeHandler;
import org.rennenix.mixun.message2.PlatformEventHandler;
import org.rennenix.mixun.message2.QuestionHandler;
import org.rennenix.mixun.message2.RevokeMessageHandler;
import org.rennenix.mixun.message2.RoomFileHandler;
import org.rennenix.mixun.message2.RoomKeyHandler;
import org.rennenix.mixun.message2.RoomMessageHandler;
import org.rennenix.mixun.message2.RoomRevokeHandler;
import org.rennenix.mixun.message2.RoomTextHandler;
import org.rennenix.mixun.message2.SystemMessageHandler;
import org.rennenix.mixun.message2.TextMessageHandler;
import org.rennenix.mixun.task.dispatch.ListenableJob;
import org.rennenix.mixun.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils extends ListenableJob {
    
    protected static final String tag = MessageUtils.class.getSimpleName();
    
    /**
     * Incremented each time decryptMessage catches a RuntimeException; nothing in this class
     * resets it.
     */
    public static int decryptFailures = 0;
    
    /**
     * Keys are matched exactly, case included, so "MaskRoomResponse" and "MaskroomKick" must
     * arrive spelled just as registered. Each put creates its own handler instance, even where
     * several keys use the same handler class.
     */
    private static final HashMap handlers = new HashMap();
    
    static {
        // Runs once at class load, so the table is full before any dispatch can run; the returned
        // map is ignored.
        registerHandlers();
    }
    
    /**
     * Envelope this job passes to dispatch when compute runs.
     */
    private JSONObject message;
    
    public MessageUtils(JSONObject message) {
        this.message = message;
    }
    
    public static Object dispatch(JSONObject message) {
        String msgid;
        String type;
        // The handler type comes from the decrypted payload, not the outer envelope, so decryption
        // must come first.
        JSONObject decrypted = decryptMessage(message);
        if (null == decrypted) {
            // Read from the undecrypted envelope; the report is still sent with a null id if msgid
            // is absent.
            msgid = MessageUtils.getMsgId(message);
            DatabaseManager.sendReport("Decrypt message error:\n" + "msgid = " + msgid +
                    "\nmsg = " + message.toString(), msgid);
        } else {
            type = null;
            try {
                // If the payload lacks "type", the exception is printed and type stays null; no
                // handler is registered under null, so nothing handles the message, but the
                // counter below is still set.
                type = decrypted.getString("type");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            Logger.d(tag, "type = " + type);
            EventHandler handler = (EventHandler) handlers.get(type);
            if (handler != null) {
                // transform reshapes the decrypted object before the same handler's handle
                // receives it.
                handler.handle(handler.transform(decrypted));
            }
            // Set after every message that decrypted, whether or not a handler matched.
            AppState.counter = 2;
        }
        // Always null, which is also what compute returns.
        return null;
    }
    
    private static HashMap registerHandlers() {
        handlers.put( "Forwarded", new TextMessageHandler());
        handlers.put( "Revoke", new RevokeMessageHandler());
        handlers.put( "InviteFriend", new FriendEventHandler());
        handlers.put( "FriendResponse", new FriendEventHandler());
        handlers.put( "FriendDelete", new FriendEventHandler());
        handlers.put( "SendFile", new FileMessageHandler());
        handlers.put( "SendRoomFile", new RoomFileHandler());
        handlers.put( "RoomFile", new RoomFileHandler());
        handlers.put( "RoomFileDelete", new RoomFileHandler());
        handlers.put( "RoomForwarded", new RoomTextHandler());
        handlers.put( "MaskroomForwarded", new RoomTextHandler());
        handlers.put( "RoomRevoke", new RoomRevokeHandler());
        handlers.put( "MaskroomRevoke", new RoomRevokeHandler());
        handlers.put( "InviteNormalRoom", new RoomMessageHandler());
        handlers.put( "InviteMaskRoom", new RoomMessageHandler());
        handlers.put( "RoomAddOne", new RoomMessageHandler());
        handlers.put( "MaskroomAddOne", new RoomMessageHandler());
        handlers.put( "RoomResponse", new RoomMessageHandler());
        handlers.put( "MaskRoomResponse", new RoomMessageHandler());
        handlers.put( "RoomDismissed", new RoomMessageHandler());
        handlers.put( "MaskroomDismissed", new RoomMessageHandler());
        handlers.put( "RoomLogout", new RoomMessageHandler());
        handlers.put( "MaskroomLogout", new RoomMessageHandler());
        handlers.put( "RoomManager", new RoomMessageHandler());
        handlers.put( "MaskroomManager", new RoomMessageHandler());
        handlers.put( "RoomOwnerChange", new RoomMessageHandler());
        handlers.put( "MaskroomOwner", new RoomMessageHandler());
        handlers.put( "RoomKick", new RoomMessageHandler());
        handlers.put( "MaskroomKick", new RoomMessageHandler());
        handlers.put( "RoomKicked", new RoomMessageHandler());
        handlers.put( "MaskroomKicked", new RoomMessageHandler());
        handlers.put( "RoomRequestKey", new RoomKeyHandler());
        handlers.put( "MaskroomRequestKey", new RoomKeyHandler());
        handlers.put( "RoomResponseKey", new RoomKeyHandler());
        handlers.put( "MaskroomResponseKey", new RoomKeyHandler());
        handlers.put( "MaskroomChangeRole", new RoomMessageHandler());
        // 公告消息
        handlers.put( "AddNotice", new NoticeHandler());
        handlers.put( "DeleteNotice", new NoticeHandler());
        handlers.put( "EditNotice", new NoticeHandler());
        // 问卷消息
        handlers.put( "AddQuestion", new QuestionHandler());
        handlers.put( "EditQuestion", new QuestionHandler());
        handlers.put( "DeleteQuestion", new QuestionHandler());
        handlers.put( "QuestionRestart", new QuestionHandler());
        handlers.put( "QuestionClose", new QuestionHandler());
        handlers.put( "AnswerAdd", new QuestionHandler());
        handlers.put( "AnswerUpdate", new QuestionHandler());
        handlers.put( "AnswerDelete", new QuestionHandler());
        
        // 平台消息
        handlers.put( "PlatformConfirm", new PlatformEventHandler());
        handlers.put( "PlatformDeny", new PlatformEventHandler());
        
        // 修改群名称
        handlers.put( "RoomRename", new RoomMessageHandler());
        handlers.put( "MaskroomRename", new RoomMessageHandler());
        
        handlers.put( "JoinMaskroomInfo", new RoomMessageHandler());
        handlers.put( "RefuseJoinMaskroom", new RoomMessageHandler());
        handlers.put( "AgreeJoinMaskroom", new RoomMessageHandler());
        
        handlers.put( "SystemServerMessage", new SystemMessageHandler());
        // VPN SYSTEM MESSAGE
        handlers.put( "SystemVpnMessage", new SystemMessageHandler());
        return handlers;
    }
    
    /**
     * Returns null unless the envelope's outer type is "SystemMessage". For that type, it puts
     * server.msg into a one-element list, opens it with the nonce bytes and server.key, and parses
     * the first result as JSON. A missing field or a crypto error also ends in null.
     */
    public static JSONObject decryptMessage(JSONObject message) {
        try {
            MessageClient conn = AppController.getConnectionManager();
            // getBytes and the new String below use the platform default charset.
            String nonce = message.getString("server.nonce");
            String key = message.getString("server.key");
            String type = message.getString("type");
            MessageCrypto crypto = conn.getCrypto();
            List<String> msgList = new ArrayList();
            JSONObject ret = null;
            if ("SystemMessage".equals(type)) {
                msgList.add(message.getString("server.msg"));
                // openForRecipients works on a list, so only element 0 of its result is read here.
                List decryptedMsgList = crypto.openForRecipients(nonce.getBytes(), key, msgList);
                String s = new String((byte [])decryptedMsgList.get(0));
                ret = new JSONObject(s);
                try{
                    // Copies the envelope's msgid into the decrypted object, so the handler sees
                    // it too. If the copy fails, it is only logged and the object is still
                    // returned.
                    ret.put("msgid", message.getString("msgid"));
                }catch(JSONException e){
                    Logger.e(tag, "get msgid failed...");
                }
                return ret;
            }
        } catch (RuntimeException ex) {
            Logger.w(tag, "offline message decryptFile failed...");
            decryptFailures++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Null-safe: returns null for a null message or one without msgid, logging the latter.
     */
    public static String getMsgId(JSONObject message) {
        String msgid = null;
        if (message != null)
            try {
                msgid = message.getString("msgid");
            } catch (JSONException ex) {
                Logger.d(tag, "not include msgid column...");
            }
        return msgid;
    }
    
    @Override
    public Object compute() {
        Logger.d(tag, "doTask, tid = " + Thread.currentThread().getId());
        return MessageUtils.dispatch(message);
    }
}
