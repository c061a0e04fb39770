/*
 * Processes room file pushes of three kinds, chosen in handle by the "type" field: a cloud file,
 * voice clip or image posted to a room, a room cloud file being deleted, and a cloud file
 * forwarded into a room. The posting paths first make sure the room and its key pair are stored
 * locally through ensureRoomLoaded. They then decrypt the encrypted fields with the room's Base64
 * public and private keys. The decrypted details are kept in an ExtraRecord keyed by file id, and
 * a MessageEntity is saved for the chat. After that, MessageSender is handed the record or told to
 * refresh the room. The posting paths catch any exception, print it and send a report carrying the
 * server message id.
 */
package org.rennenix.mixun.message2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 密讯群文件/图片消息
 */
public class RoomFileHandler extends RoomMessageBase{
	
	/**
	 * Log tag for this handler, separate from the base class's private logTag.
	 */
	protected final static String logTag2 = RoomFileHandler.class.getSimpleName();
		
	/**
	 * 用对应的密钥，解密推送过来的字符串
	 * @param room 密讯群
	 * @param nonce 随机数
	 * @param crtKey 密钥
	 * @param cipherText 密文
	 * @return 解密后的字符串
	 */
	private String decryptString(RoomEntity room, String nonce, String crtKey, String cipherText) {
		// Both room keys are stored Base64 encoded, so they are decoded on every call, then passed
		// with the nonce's raw bytes, the per-message key string and the ciphertext to
		// decryptRoomMsg.
		byte[] data = AppController.getServiceManager().getCrypto()
				.decryptRoomMsg(nonce.getBytes(),
						Base64.decode(room.publicKey, Base64.DEFAULT),
						Base64.decode(room.privateKey, Base64.DEFAULT),
						crtKey, cipherText);
		// The plaintext bytes become text through the platform default charset.
		return new String(data);
	}
	
	/**
	 * 拼接目录与文件名，并确认结果仍位于该目录之内
	 * @param baseDir 目录
	 * @param fileName 文件名
	 * @return 拼接后的路径
	 */
	private static String resolveInDir(String baseDir, String fileName) throws IOException {
		// The file name comes from a decrypted message, so the joined path is canonicalised and
		// checked. A name like "../x" resolves outside baseDir and is rejected with IOException.
		// baseDir is concatenated as is, so it must already end with a separator: "/data/cloud/"
		// plus "a.txt" gives "/data/cloud/a.txt".
		String path = baseDir + fileName;
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		// The separator is appended before the prefix test so that a sibling such as
		// "/data/cloud2/x" does not pass as lying inside "/data/cloud".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.startsWith(prefix)) {
			throw new IOException("invalid file name: " + fileName);
		}
		// Returns the joined path as built, not the canonical one.
		return path;
	}
	
	/**
	 * 保存下载文件信息
	 * @param meta
	 * @param fileHash
	 * @param roomId
	 */
	private void saveFileTransfer(ExtraRecord meta, String fileHash,
			String roomId) {
		// Builds the room cloud-file row from an already filled ExtraRecord, stamping the arrival
		// time from AppState.now().
		FileEntity file = new FileEntity();
		file.comeTime = String.valueOf(AppState.now());
		file.fileName = meta.fileName;
		file.fileSize = meta.fullSize;
		file.fileType = "file";
		file.fileId = meta.fileId;
		file.roomId = roomId;
		file.hash = fileHash;
		file.fileKey = meta.fileKey;
		file.nonce = meta.fileNonce;
		file.peerId = meta.peerId;
		file.filePath = meta.filePath;
		file.encryptFilePath = meta.encryptFilePath;
		// 300007 is the same value the voice and image paths put in meta.state before handing the
		// record to MessageSender.
		file.status = 300007;
		DatabaseManager.getRoomCloudFileStore().saveAndNotify(file);
	}

	/**
	 * 密讯群文件处理
	 * @param jsonObject
	 */
	private void handleRoomFile(JSONObject jsonObject) {
		// Expects roomid, peerid, time and the file.* fields. file.name, file.hash and file.length
		// are encrypted with the room keys under file.nonce and file.key. A missing field or a
		// decryption error goes to the catch below, which reports instead of rethrowing.
		Logger.debug(logTag2, "jsonObject = " + jsonObject);
		try{
				String roomId = jsonObject.getString("roomid");
				
				//验证用户所在的密讯群信息, 如密讯群ID所关联的群名称、群公私钥、群类型等
				if(!ensureRoomLoaded(roomId)) {
					// The room could not be found or fetched, so the raw message is reported and
					// dropped.
					String serverMsgId = MessageUtils.getMsgId(jsonObject);
					DatabaseManager.sendReport("Verify room info failed:\nfile message, msgid = " + serverMsgId + "\nmsg = " + jsonObject.toString(), serverMsgId);
					return;
				}
				//此刻说明用户所在的密讯群，已同步至本地数据库。
				
				//消息来自谁
				String peerId = jsonObject.getString("peerid");
				//自己发出的消息默认为已处理有此不再二次处理...
				if(DatabaseManager.getUserId().equals(peerId)){
					return;
				}
				
				// The row exists here because ensureRoomLoaded returned true.
				RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
				// Stays "-1" for rooms other than 300001. It is later parsed with Integer.valueOf
				// into message.maskId, so a non-numeric maskid fails the whole message.
				String masterId = "-1";
				String createTime = jsonObject.getString("time");
				String fileNonce = jsonObject.getString("file.nonce");
				String fileKey = jsonObject.getString("file.key");
				String fileId = jsonObject.getString("file.uuid");
				String fileType = jsonObject.getString("file.type");//cloud, voice 或 image
				String fileNameString = jsonObject.getString("file.name");
				String fileHashIdString = jsonObject.getString("file.hash");
				String fileLengths = jsonObject.getString("file.length");
	
				// All three fields share one nonce and key. The decrypted name is itself Base64
				// and is decoded next. The hash and length stay as decrypted text.
				String fileName = decryptString(room, fileNonce, fileKey, fileNameString);
				String fileHash = decryptString(room, fileNonce, fileKey, fileHashIdString);
				String fileLength = decryptString(room, fileNonce, fileKey, fileLengths);
				
				//解码
				fileName = new String(
						Base64.decode(fileName, Base64.DEFAULT));
				
				// In 300001 rooms, a message whose maskid equals this user's own room.maskId is
				// the user's own and is dropped.
				if (room.roomType == 300001) {
					masterId = jsonObject.getString("maskid");
					if(room.maskId.equals(masterId)) {
						return;
					}
				}

			// Looked up once for all three branches. An existing record is reused, so a repeated
			// file id does not create a second record.
			ExtraRecord meta = DatabaseManager.getFileExtraStore().findByFileId(fileId);
				// Cloud files are placed under StoragePaths.cloudFileDir. A room cloud-file row is
				// added only when none exists for this file id.
				if("cloud".equals(fileType)){
					FileEntity fileRecord = DatabaseManager.getRoomCloudFileStore().getFile(fileId);
					
					if(meta == null){
						meta = new ExtraRecord();
						meta.fileId = fileId;
						meta.fileName = fileName;
						meta.fileType = fileType;
						meta.extraId = roomId;
						meta.fileHash = fileHash;
						meta.unread = true;
						// Long.valueOf throws on a non-numeric decrypted length, which aborts the
						// message through the catch.
						meta.fullSize = Long.valueOf(fileLength);
						meta.fileKey = fileKey;
						meta.fileNonce = fileNonce;
						meta.filePath = resolveInDir(StoragePaths.cloudFileDir, fileName);
						meta.encryptFilePath = FileUtils.cacheFilePath(meta.filePath);
						// Sender attribution, repeated in the voice and image branches: 300000
						// rooms use the peer id. Other rooms use the mask id when the room is
						// advanced or the peer id is "-1", else the peer id. Example: an advanced
						// 300001 room with peerid "42" and maskid "7" gives peerId "7".
						if(room.roomType == 300000){
							meta.peerId = peerId;
						}else{
							if(room.advance || "-1".equals(peerId)){
								meta.peerId = masterId;
							}else{
								meta.peerId = peerId;
							}
						}
						
						DatabaseManager.getFileExtraStore().saveAndNotify(meta);
					}else{
						// On a known record only the name is refreshed, and it is saved only when
						// it differs.
						if(!meta.fileName.equals(fileName)){
							meta.fileName = fileName;
							DatabaseManager.getFileExtraStore().saveAndNotify(meta);
						}
					}
					
					// A message row is written for every delivery, even when the record already
					// existed. Its peerId is the raw sender, not the attributed meta.peerId.
					MessageEntity message = new MessageEntity();
					message.extra = meta.fileId;
					message.peerId = peerId;
					message.direction = "in";
					message.msgTime = createTime;
					message.unread = true;
					message.msgType = 100001;
					message.roomId = roomId;
					message.msg = meta.fileName;
					message.maskId = Integer.valueOf(masterId);
					message.serverMsgId = MessageUtils.getMsgId(jsonObject);
					DatabaseManager.getRoomMessageStore().saveAndNotify(message);
					
					// fileRecord was read before anything was saved, so the transfer row is
					// written only for file ids that had no row.
					if(fileRecord == null){
						saveFileTransfer(meta, fileHash, roomId);
					}
					MessageSender.notifyRoomMessage(roomId);
				}else if("voice".equals(fileType)){
					
					// Unlike the cloud branch, the path, transcript and state below are set even
					// on an existing record, which is then saved again.
					if(meta == null){
						meta = new ExtraRecord();
						meta.fileId = fileId;
						meta.fileName = fileName;
						meta.fileType = fileType;
						meta.extraId = roomId;
						if(room.roomType == 300000){
							meta.peerId = peerId;
						}else{
							if(room.advance || "-1".equals(peerId)){
								meta.peerId = masterId;
							}else{
								meta.peerId = peerId;
							}
						}
						meta.fileHash = fileHash;
						meta.unread = true;
						meta.fullSize = Long.valueOf(fileLength);
						meta.fileKey = fileKey;
						meta.fileNonce = fileNonce;
					}
					// file.content is optional. A missing key is printed and content stays null,
					// which leaves meta.content unchanged.
					String content = null;
					try{
						content = jsonObject.getString("file.content");
					}catch(JSONException e){
						e.printStackTrace();
					}
					// The voice file goes under the user's voice directory, again confined by
					// resolveInDir.
					meta.filePath = resolveInDir(Preferences.getUserVoiceDir(), fileName);
					meta.encryptFilePath = FileUtils.cacheFilePath(meta.filePath);
					//语音文字
					if(!TextUtils.isEmpty(content)){
						// The transcript arrives hex encoded.
						meta.content = new String(Encoder.HEX.decode(content));
					}
					
					
					MessageEntity message = new MessageEntity();
					message.direction = "in";
					message.msgTime = createTime;
					message.unread = true;
					message.msgType = 100002;
					message.roomId = roomId;
					// Uses the attributed meta.peerId, which may be the mask id.
					message.peerId = meta.peerId;
					message.extra = meta.fileId;
					message.maskId = Integer.valueOf(masterId);
					message.serverMsgId = MessageUtils.getMsgId(jsonObject);
					DatabaseManager.getRoomMessageStore().saveAndNotify(message);
					
					Logger.debug(logTag2, "voice message::" + message.toString());
					
					// State is set and saved before the record is queued with enqueueMessageTask.
					meta.state = 300007;
					DatabaseManager.getFileExtraStore().saveAndNotify(meta);
					
					MessageSender.enqueueMessageTask(roomId, meta);
					MessageSender.notifyRoomMessage(roomId);
				}else if("image".equals(fileType)){

					Logger.verbose(logTag2, "receive a room image message...");
					if (meta == null) {
						// The decrypted hash is expected as "full|thumb": "abc|def" gives fileHash
						// "abc" and thumbHash "def". Any other number of parts makes both hashes
						// the same "temp@" value with the current time in milliseconds.
						String[] fileHashArray = fileHash.split("\\|");
						if (fileHashArray == null) {
							return;
						}
						String thumbHashString;
						if (fileHashArray.length == 2) {
							fileHash = fileHashArray[0];
							thumbHashString = fileHashArray[1];
						} else {
							long currentTime = System.currentTimeMillis();
							thumbHashString = "temp@" + currentTime;
							fileHash = "temp@" + currentTime;
						}
		
						meta = new ExtraRecord();
						meta.fileId = fileId;
						meta.fileName = fileName;
						meta.fileType = fileType;
						meta.extraId = roomId;
						if (room.roomType == 300000) {
							meta.peerId = peerId;
						} else {
							if (room.advance || "-1".equals(peerId)) {
								meta.peerId = masterId;
							} else {
								meta.peerId = peerId;
							}
						}
		
						// Unlike the other branches, file.key is decrypted here with the room's
						// curve keys. The result and the nonce are stored hex encoded.
						byte[] nonce = fileNonce.getBytes();
						byte[] crt = Base64.decode(fileKey, Base64.DEFAULT);
		
						RoomEntity crtRoom = DatabaseManager.getRoomStore().getRoom(roomId);
						// The key pair is rebuilt from the stored private key alone, reading the
						// room from the store again.
						KeyPair kp = new KeyPair(Base64.decode(crtRoom.privateKey, Base64.DEFAULT));
						byte[] decrypted = AppController.getServiceManager().getCrypto()
								.decryptWithCurveKeys(nonce, kp.getPublicKey().toBytes(), kp.getPrivateKey().toBytes(), crt);
		
						meta.fileHash = fileHash;
						meta.thumbHash = thumbHashString;
						meta.fullSize = Long.valueOf(fileLength);
						meta.unread = true;
						meta.fileKey = Encoder.HEX.encode(decrypted);
						meta.fileNonce = Encoder.HEX.encode(nonce);
						// Set to the value returned by createTodayImageDir rather than to a
						// per-file path.
						meta.encryptFilePath = Preferences.createTodayImageDir();
					}
					
					// If another record already has the same thumb and full hash, its encrypted
					// file is reused. The record is marked 300011 with first false, and
					// MessageSender is not called.
					if(!TextUtils.isEmpty(meta.fileHash) && !TextUtils.isEmpty(meta.thumbHash)) {
						String fileHash_ = meta.fileHash;
						String thumbHash_ = meta.thumbHash;
						//客户端是否存在该文件
						ExtraRecord meta_ = DatabaseManager.getFileExtraStore().findByHash(thumbHash_, fileHash_);
						if (meta_ != null) {
							Logger.verbose(logTag2, "local sdcard exists this file...");
							//是否是当前聊天页面并且程序未退出(在前台显示)
							if (AppController.isTokenValid()&& RoomChatActivity.currentRoomId.equals(roomId)) {
								// 是, 缓存缩略图
								byte[] thumbBytes = FileCipher.decryptFileToBytes(meta_.getFileDirPath(), meta_.fileNonce, meta_.fileKey);
								if (thumbBytes != null) {
									Bitmap bitmap = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length);
									BitmapCache.getInstance().put(meta_.getFileDirPath(), bitmap);
								}
							}
		
							// The new record points at the existing record's encrypted file.
							meta.encryptFilePath = meta_.encryptFilePath;
		
							meta.first = false;
							meta.state = 300011;
							DatabaseManager.getFileExtraStore().saveAndNotify(meta);
							//存在则无需重复下载
							MessageEntity message = new MessageEntity();
							message.direction = "in";
							message.peerId = meta.peerId;
							message.msgTime = createTime;
							message.msgType = 100004;
							message.roomId = roomId;
							message.extra = meta.fileId;
							message.maskId = Integer.valueOf(masterId);
							message.unread = true;
							message.serverMsgId = MessageUtils.getMsgId(jsonObject);
							DatabaseManager.getRoomMessageStore().saveAndNotify(message);
							// Returning here skips notifyRoomMessage as well.
							return;
						}
					}
					
					Logger.verbose(logTag2, "start to download thumb image...");
					
					// New or unmatched images get state 300007 and first true, then go to
					// sendMessageToPeer with true and null.
					meta.state = 300007;
					meta.first = true;
					DatabaseManager.getFileExtraStore().saveAndNotify(meta);
		
					MessageEntity message = new MessageEntity();
					message.direction = "in";
					message.msgTime = createTime;
					message.peerId = meta.peerId;
					message.msgType = 100004;
					message.roomId = roomId;
					message.extra = meta.fileId;
					message.maskId = Integer.valueOf(masterId);
					message.unread = true;
					message.serverMsgId = MessageUtils.getMsgId(jsonObject);
					DatabaseManager.getRoomMessageStore().saveAndNotify(message);
		
					MessageSender.sendMessageToPeer(roomId, meta, true, null);
					MessageSender.notifyRoomMessage(roomId);
				}
		}catch(Exception e){
			// The report prefers the cause's message when there is one.
			e.printStackTrace();
			String serverMsgId = MessageUtils.getMsgId(jsonObject);
			String errorMsg = "Handle room file failed:\nmsgid = " + serverMsgId + "\nmsg = " + jsonObject.toString() + "\nexception = "
					+ (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
			DatabaseManager.sendReport(errorMsg, serverMsgId);
		}
	}

	/**
	 * 转发到密讯群的云盘文件: 用群密钥解开消息, 收进自己的云盘
	 * @param jsonObject
	 */
	private void handleSendRoomFile(JSONObject jsonObject) throws Exception {
		// Throws instead of reporting, and handle catches and reports. A room that cannot be
		// loaded drops the message without a report.
		String roomId = jsonObject.getString("room.id");
		if(!ensureRoomLoaded(roomId)) {
			return;
		}
		RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
		// The whole payload is one JSON object encrypted with the room keys. Inside it, name and
		// length are hex encoded, while hash, key and nonce are used as they come.
		JSONObject fileInfo = new JSONObject(decryptString(room, jsonObject.getString("msg.nonce"),
				jsonObject.getString("msg.key"), jsonObject.getString("msg")));
		String fromId = fileInfo.getString("file.fromId");
		String maskId = fileInfo.getString("file.maskId");
		String fileId = fileInfo.getString("file.uuid");
		String fileName = new String(Encoder.HEX.decode(fileInfo.getString("file.name")));
		String fileLength = new String(Encoder.HEX.decode(fileInfo.getString("file.length")));
		String fileHash = fileInfo.getString("file.hash");
		String fileKey = fileInfo.getString("file.key");
		String fileNonce = fileInfo.getString("file.nonce");

		ExtraRecord meta = DatabaseManager.getFileExtraStore().findByFileId(fileId);
		if(meta == null){
			meta = new ExtraRecord();
			meta.fileId = fileId;
			meta.fileName = fileName;
			meta.fileType = fileInfo.getString("file.type");
			meta.extraId = roomId;
			// 300001 rooms attribute the file to the sender's mask id, other rooms to fromId.
			meta.peerId = room.roomType == 300001 ? maskId : fromId;
			meta.fileHash = fileHash;
			meta.unread = true;
			meta.fullSize = Long.valueOf(fileLength);
			meta.fileKey = fileKey;
			meta.fileNonce = fileNonce;
			meta.filePath = resolveInDir(StoragePaths.cloudFileDir, fileName);
			meta.encryptFilePath = FileUtils.cacheFilePath(meta.filePath);
			// acceptFile runs only for a new file id, with the user's decrypted password. Its
			// result picks state 300007 on success or 300015 on failure, and the record is saved
			// either way.
			boolean success = AppController.getServiceManager().acceptFile(fromId, fileId, fileName, fileLength, fileHash,
					fileKey, fileNonce, Preferences.getInstance().getDecryptedPassword());
			meta.state = success ? 300007 : 300015;
			DatabaseManager.getFileExtraStore().saveAndNotify(meta);
			FileMessageHandler.saveCloudFileRecord(meta, fileHash);
		}

		// The message row is written even when the file id was already known.
		MessageEntity message = new MessageEntity();
		message.extra = meta.fileId;
		message.peerId = meta.peerId;
		message.direction = "in";
		message.msgTime = jsonObject.getString("time");
		message.unread = true;
		message.msgType = 100001;
		message.roomId = roomId;
		message.msg = meta.fileName;
		// file.maskId is parsed for every room type, so a non-numeric value fails the whole
		// message.
		message.maskId = Integer.valueOf(maskId);
		message.serverMsgId = MessageUtils.getMsgId(jsonObject);
		DatabaseManager.getRoomMessageStore().saveAndNotify(message);
		MessageSender.notifyRoomMessage(roomId);
	}

	/**
	 * 删除roomfile在database中对应的数据
	 * @param jsonObject
	 */
	private void handleRoomFileDelete(JSONObject jsonObject) {
		// Only JSONException is caught here; anything else propagates to handle.
		Logger.debug(logTag2, "json:" + jsonObject);
		try {
			String fileIdString = jsonObject.getString("file.uuid");
			FileEntity fileEntity = DatabaseManager.getRoomCloudFileStore().getFile(fileIdString);
			if (fileEntity == null) {
				DatabaseManager.getRoomCloudFileStore().deleteFile(fileIdString);
			} else {
				// An existing row is removed with a notification.
				DatabaseManager.getRoomCloudFileStore().removeAndNotify(fileEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public JSONObject transform(JSONObject jsonObject) {
		// Passes the message through unchanged.
		return jsonObject;
	}

	/**
	 * Dispatches on "type" and ignores unknown types. It returns true even after a failure.
	 */
	@Override
	public boolean handle(JSONObject jsonObject) {
		try{
			String type = jsonObject.getString("type");
			if("RoomFile".equals(type)) {
				handleRoomFile(jsonObject);
			} else if("RoomFileDelete".equals(type)) {
				handleRoomFileDelete(jsonObject);
			} else if("SendRoomFile".equals(type)) {
				handleSendRoomFile(jsonObject);
			}
		}catch(Exception e){
			e.printStackTrace();
			String serverMsgId = MessageUtils.getMsgId(jsonObject);
			DatabaseManager.sendReport("Handle room file message failed:\nmsgid = " + serverMsgId + "\nmsg = " + jsonObject.toString() + "\nexception = "
					+ (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), serverMsgId);
		}
		return true;
	}
	
}
