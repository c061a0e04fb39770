/*
 * Receives room text pushes, decrypts the body with the room's stored keys, and saves it as an
 * incoming MessageEntity before posting a room notification. "RoomForwarded" carries a peer id in
 * uid, while "MaskroomForwarded" carries a mask id in uid and the peer id separately. handle
 * returns true only when a message was saved and the notification step ran.
 */
package org.rennenix.mixun.message2;

import android.content.Intent;
import android.util.Base64;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.util.Logger;
import org.json.JSONObject;

public class RoomTextHandler extends RoomMessageBase{

	protected static String logTag3 = RoomTextHandler.class.getSimpleName();
	
	@Override
	public JSONObject transform(JSONObject jsonObject) {
		return jsonObject;
	}
	
	@Override
	public boolean handle(JSONObject jsonObject) {
		Logger.debug(logTag3, "jsonObject = " + jsonObject);
		try{
				String roomId = jsonObject.getString("room.id");
				// A room that cannot be loaded is reported and the push returns false.
				if(!ensureRoomLoaded(roomId)) {
					String serverMsgId = MessageUtils.getMsgId(jsonObject);
					DatabaseManager.sendReport("Verify room info failed:\ntext message, msgid = " + serverMsgId + "\nmsg = " + jsonObject.toString(), serverMsgId);
					return false;
				}
				String type = jsonObject.getString("type");
				String timestamp = jsonObject.getString("time");
				RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
				
				String nonce = jsonObject.getString("msg.nonce");
				String key = jsonObject.getString("msg.key");
				String msg = jsonObject.getString("msg");

				// Same Base64 key handling as RoomFileHandler.decryptString.
				byte[] plain = AppController.getServiceManager().getCrypto().decryptRoomMsg(
						nonce.getBytes(),
						Base64.decode(room.publicKey, Base64.DEFAULT),
						Base64.decode(room.privateKey, Base64.DEFAULT),
						key, msg);
	
				String message = new String(plain);
				Logger.verbose(logTag3, "room message received");
				
				MessageEntity messageEntity = null;
				//text消息转发
				if("RoomForwarded".equals(type)){
					//普通密讯群下为peerId, 密讯群时为maskId, 两个意思
					String uid = jsonObject.getString("uid");
					// Ordinary rooms detect the echo by comparing uid with the profile's peer id.
					// The mask branch compares it with the room's maskId.
					if(uid.equals(DatabaseManager.getProfile().peerId)){
						/*
						 * 自己发的这条text消息服务器会转发回来, 这里不做二次处理
						 */
						return false;
					}
					// An unknown sender triggers refreshPeer before the message is built.
					if (!DatabaseManager.getContactStore().exists(uid)) {
						AppController.getNetworkManager().refreshPeer(uid);
					}
					messageEntity = new MessageEntity();
					messageEntity.peerId = uid;
					messageEntity.msg = message;
					messageEntity.status = 200005;
					messageEntity.roomId = roomId;
					messageEntity.direction = "in";
					messageEntity.msgTime = timestamp;
					messageEntity.maskId = -1;
					
				}else if("MaskroomForwarded".equals(type)){
					String uid = jsonObject.getString("uid");
					String peerId = jsonObject.getString("peerid");
					if(uid.equals(room.maskId)){
						/*
						 * 自己发的这条text消息服务器会转发回来, 这里不做二次处理
						 */
						return false;
					}
					messageEntity = new MessageEntity();
					// A peerid of "-1" leaves peerId unset, so the mask id alone identifies the
					// sender. parseInt fails the push when uid is not numeric.
					if(!peerId.equals("-1")){
						messageEntity.peerId = peerId;
					}
					messageEntity.maskId = Integer.parseInt(uid);
					messageEntity.direction = "in";
					messageEntity.msgTime = timestamp;
					messageEntity.msg = message;
					messageEntity.roomId = roomId;
					messageEntity.status = 200005;
				}
	
				// Stored as read only while the token is valid and this room's chat is open.
				if (AppController.isTokenValid()&& roomId.equals(RoomChatActivity.currentRoomId)) {
					messageEntity.unread = false;
				} else {
					messageEntity.unread = true;
				}
				messageEntity.serverMsgId = MessageUtils.getMsgId(jsonObject);
				DatabaseManager.getRoomMessageStore().saveAndNotify(messageEntity);
				//密讯群消息通知
				Intent intent = createChatIntent();
				intent.putExtra("roomid", roomId);
				notifyRoom(intent, roomId);//只要密讯群消息，无论是普通密讯群还是密讯群消息
					
				return true;
		}catch(Exception e){
			e.printStackTrace();
			// The report prefers the cause's message when there is one.
			String serverMsgId = MessageUtils.getMsgId(jsonObject);
			String errorMsg = "Handle room message failed:\nmsgid = " + serverMsgId + "\nmsg = " + jsonObject.toString() + "\nexception = "
					+ (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
			DatabaseManager.sendReport(errorMsg, serverMsgId);
		}
		// Reached only after a failure.
		return false;
	}
	
}
