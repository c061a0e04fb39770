/*
 * Shared base for the room message handlers. It builds the intent that opens the room chat screen
 * and decides whether to show a notification. It also makes sure the room named in a push is
 * stored locally before a subclass decrypts with that room's keys. When the room is missing,
 * ensureRoomLoaded asks the service whether the user belongs to it as a 300000 or 300001 room and
 * fetches its info. It then decrypts the key pair with the user's password, decrypts the room name
 * and saves a RoomEntity. Lookups and saves go through DatabaseManager, and app-wide state comes
 * from AppState and AppController.
 */
package org.rennenix.mixun.message2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.Notifier;
import org.json.JSONObject;

/**
 * 密讯群消息处理基类
 */
public abstract class RoomMessageBase implements EventHandler {

	private static final String logTag = RoomMessageBase.class
			.getSimpleName();
	/**
	 * Rewritten by each postNotification call: true when the last user action was within 5
	 * seconds, and passed on to Notifier.show. Shared across calls on one handler instance.
	 */
	protected boolean recentMessage;
	
	/**
	 * 创建密讯群聊天页的Intent
	 */
	protected Intent createChatIntent() {
		// Uses the application context from AppState, so FLAG_ACTIVITY_NEW_TASK is set. Callers
		// add the room id extra themselves.
		Intent intent = new Intent();
		Context context = AppState.getInstance().getContext();
		intent.setClass(context, RoomChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
	

	/**
	 * 获取资源字符串
	 * @param noType 字符串资源ID
	 */
	protected String getString(int noType) {
		// Resolves a string resource through the application context.
		return getContext().getString(noType);
	}
	
	/**
	 * 密讯群消息发送通知
	 * @param intent
	 * @param roomtId
	 */
	protected void notifyRoom(Intent intent, String roomtId) {
		// Every notification sent through here has this fixed title and an empty body.
		String title = "\u5bc6\u8baf\u7fa4\u6d88\u606f";
		String contentText = "";
		postNotification(intent, roomtId, title, contentText);
		return;
	}
	
	/**
	 * 密讯群消息发送通知
	 * @param intent
	 * @param roomId
	 * @param title
	 * @param contentText
	 */
	protected void postNotification(Intent intent, String roomId, String title, String contentText) {
		long time = System.currentTimeMillis();
		// Example: a last action 3000 ms ago gives true, while 6000 ms ago gives false.
		if (time - AppController.lastActionTime > 5 * 1000) {
			recentMessage = false;
		} else {
			recentMessage = true;
		}
		// A tip status of 0 silences this room before the global setting is checked.
		int option = DatabaseManager.getRoomStore().getTipStatus(roomId);
		if (option == 0) {
			return;
		}

		// The profile's global tip setting must also be on. While the token is valid, the room
		// whose chat is open gets no notification; without a valid token every room is notified.
		if (DatabaseManager.getProfile().isMsgTipStatus()) {
			if (AppController.isTokenValid()) {
				if (!roomId.equals(RoomChatActivity.currentRoomId)) {
					Notifier.show(title, contentText, roomId, intent, recentMessage);
				}
			} else {
				Notifier.show(title, contentText, roomId, intent, recentMessage);
			}
		}
	}


	/**
	 * 确认本地已缓存用户所在的密讯群信息，若没有则从服务端获取并保存到本地
	 * @param extraId 密讯群ID
	 */
	protected boolean ensureRoomLoaded(String extraId) {

		// An empty or null id is reported and rejected without touching the store.
		if (TextUtils.isEmpty(extraId)) {
			DatabaseManager.sendReport("verifyRoomInfo, extraId = " + extraId);
			return false;
		} 
		
		//此时房间还未本地缓存成功，会执行下面录入数据临界区代码段
		if (DatabaseManager.getRoomStore().getRoom(extraId) == null) {
			//若本地数据库没有，则先从服务端同步到本地
			synchronized (RoomMessageBase.class) {
				//获取锁后再判断一遍，确保本地没有该密讯群
				if (DatabaseManager.getRoomStore().getRoom(extraId) == null) {
					// The room is looked up once without the lock and again inside it, so
					// concurrent pushes for the same new room fetch and save it once. The lock is
					// on the class, so fetches for different rooms also wait on each other.
					DatabaseManager.sendReport("local db not exist this room, extraId = " + extraId);
					Logger.debug(logTag, "room is not exist...");
					// Membership is tried as 300000 first, then 300001, and each type has its own
					// info call and field mapping.
					if (AppController.getServiceManager().isRoomMember(extraId, 300000)) {
						DatabaseManager.sendReport("the current user is a member of normal room, extraId = " + extraId);
						Logger.info(logTag, "the current user is a member of normal room.");

						//现将该普通密讯群信息缓存至本地数据库
						try {
							//通过密讯群ID获取群主ID、秘钥等
							JSONObject roomObject = AppController.getServiceManager().getRoomInfo(extraId);
							
							//转换并保存
							if (roomObject == null) {
								DatabaseManager.sendReport("get normal room info failed, extraId = " + extraId + "\nnormal room info = null");
								return false;
							}

							RoomEntity roomEntity = new RoomEntity();
							roomEntity.roomId = roomObject.getString("room.id");
							roomEntity.ownerId = roomObject.getString("room.owner");
							roomEntity.pinyin = "";
							roomEntity.updateTime = roomObject.getString("room.createtime");
							//刚加入的普通密讯群，是首次进入聊天页面的，暂没有聊天消息
							roomEntity.recentMsg = "";
							roomEntity.roomType = 300000;
							roomEntity.advance = false;
							//普通密讯群就不设置maskId
							roomEntity.maskId = String.valueOf(-1);
							// The room nonce is needed below to decrypt the key pair.
							roomEntity.nonce = roomObject.getString("room.nonce");
							//是否允许改变别名
							roomEntity.allowChange = false;
							//状态提示, 默认为1
							roomEntity.tipStatus = 1;
							//未读消息数量
							roomEntity.unreadCount = 0;
							
							// A failure is logged and leaves keyPair null, which the next check
							// reports.
							KeyPair keyPair = null;
							String pubkey = roomObject.getString("room.public");
							String prikey = roomObject.getString("room.private");
							try {
								String decryptedPassword = Preferences.getInstance()
										.getDecryptedPassword();
								keyPair = AppController.getServiceManager().decryptKeyPair(
										roomEntity.nonce, decryptedPassword, pubkey,
										prikey);
							} catch (RuntimeException e) {
								// this capture this key can't decrypt by this
								// password!
								e.printStackTrace();
								Logger.error(logTag, "get room keypair failed...");
							}
							if (keyPair == null) {
								//密讯群私钥解密失败..
								DatabaseManager.sendReport("decryptFile normal room keypair failed, extraId = " + extraId + "\nnormal room info = " + roomObject.toString());
								return false;
							}

							// Keys are stored Base64 encoded with commons-codec. Every reader
							// decodes them with the Android Base64 before use.
							roomEntity.privateKey = new String(org.apache.commons.codec.binary.Base64.encodeBase64(keyPair.getPrivateKey().toBytes()));

							roomEntity.publicKey = new String(org.apache.commons.codec.binary.Base64.encodeBase64(keyPair.getPublicKey().toBytes()));

							String subject = roomObject.getString("room.subject");
							String subjectNonce = roomObject.getString("subject.nonce");
							String subjectKey = roomObject.getString("subject.key");

							// The room name is decrypted like any room message, with the freshly
							// encoded keys decoded again. A failure throws into the catch and
							// nothing is saved.
							byte[] data = AppController
									.getServiceManager()
									.getCrypto()
									.decryptRoomMsg(subjectNonce.getBytes(),
											Base64.decode(roomEntity.publicKey, Base64.DEFAULT),
											Base64.decode(roomEntity.privateKey, Base64.DEFAULT),
											subjectKey, subject);

							roomEntity.roomName = new String(data);

							//将密讯群信息保存至本地
							DatabaseManager.getRoomStore().saveAndNotify(roomEntity);
						} catch (Exception e) {
							DatabaseManager.sendReport("save normal room info failed, extraId = " + extraId + "\nexception = "
									+ (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
							e.printStackTrace();
							return false;
						}
					} else if (AppController.getServiceManager().isRoomMember(extraId, 300001)) {
						DatabaseManager.sendReport("the current user is a member of mask room, extraId = " + extraId);
						Logger.info(logTag, "the current user is a member of mask room.");

						//获取密讯群信息
						try {
							//通过密讯群ID获取群主ID、秘钥等
							JSONObject roomObject = AppController.getServiceManager().getMaskroomInfo(extraId);
							Logger.debug(logTag, "mask room info = " + roomObject);
							if (roomObject == null) {
								DatabaseManager.sendReport("get mask room info failed, extraId = " + extraId + "\nmask room info = null");
								return false;
							}

							RoomEntity roomEntity = new RoomEntity();
							roomEntity.roomId = roomObject.getString("room.id");
							roomEntity.ownerId = roomObject.getString("room.owner");
							roomEntity.pinyin = "";
							roomEntity.updateTime = roomObject.getString("room.createtime");
							//刚加入的密讯群，是首次进入聊天页面的，暂没有聊天消息
							roomEntity.recentMsg = "";
							roomEntity.roomType = 300001;
							// Mask rooms take advance from room.level being "advanced", their own
							// maskid, and allowchange from "true". RoomFileHandler uses advance to
							// attribute senders by mask id.
							roomEntity.advance = "advanced".equals(roomObject.getString("room.level"));
							roomEntity.maskId = roomObject.getString("room.maskid");
							roomEntity.nonce = roomObject.getString("room.nonce");
							//是否允许改变别名
							roomEntity.allowChange = "true".equals(roomObject.getString("room.allowchange"));
							//状态提示, 默认为1
							roomEntity.tipStatus = 1;
							//未读消息数量
							roomEntity.unreadCount = 0;
							
							KeyPair keyPair = null;
							String pubkey = roomObject.getString("room.public");
							String prikey = roomObject.getString("room.private");
							try {
								String decryptedPassword = Preferences.getInstance()
										.getDecryptedPassword();
								keyPair = AppController.getServiceManager().decryptKeyPair(
										roomEntity.nonce, decryptedPassword, pubkey,
										prikey);
							} catch (RuntimeException e) {
								// this capture this key can't decrypt by this
								// password!
								e.printStackTrace();
								Logger.error(logTag, "get room keypair failed...");
							}
							if (keyPair == null) {
								//密讯群私钥解密失败..
								DatabaseManager.sendReport("decryptFile mask room keypair failed, extraId = " + extraId + "\nmask room info = " + roomObject.toString());
								return false;
							}

							roomEntity.privateKey = new String(org.apache.commons.codec.binary.Base64.encodeBase64(keyPair.getPrivateKey().toBytes()));

							roomEntity.publicKey = new String(org.apache.commons.codec.binary.Base64.encodeBase64(keyPair.getPublicKey().toBytes()));

							String subject = roomObject.getString("room.subject");
							String subjectNonce = roomObject.getString("subject.nonce");
							String subjectKey = roomObject.getString("subject.key");

							byte[] data = AppController
									.getServiceManager()
									.getCrypto()
									.decryptRoomMsg(subjectNonce.getBytes(),
											Base64.decode(roomEntity.publicKey, Base64.DEFAULT),
											Base64.decode(roomEntity.privateKey, Base64.DEFAULT),
											subjectKey, subject);

							roomEntity.roomName = new String(data);
							//将密讯群信息保存至本地
							DatabaseManager.getRoomStore().saveAndNotify(roomEntity);
						} catch (Exception e) {
							DatabaseManager.sendReport("save mask room info failed, extraId = " + extraId + "\nexception = "
									+ (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
							e.printStackTrace();
							return false;
						}
					} else {
						//这种情况，就属于本地数据库不存在该密讯群信息，但服务端中该用户已不是该密讯群成员了。
						DatabaseManager.sendReport("the current user is not a member of this room, extraId = " + extraId);
						// The user is not a member under either type, so this is reported and
						// rejected.
						return false;
					}
				}
			}//end-synchronized
		}
		// Reached when the room was already stored or has just been saved.
		return true;
	}
	
	/**
	 * 获取Context
	 */
	protected Context getContext(){
		Context context = AppState.getInstance().getContext();
		return context;
	}
	
}
