/*
 * Uploads a chat attachment and, for images, also sends it to the peer. Progress is kept in an
 * ExtraRecord and a ChatMessage so an interrupted transfer can resume. compute() routes file and
 * voice items to uploadFile, which starts one asynchronous upload, and image items to uploadImage
 * or uploadImageRecord. Both image paths secure a fileId and then call continueUpload. It runs two
 * uploads in turn, blocking on uploadSignal until each callback fires, and then sends through the
 * connection manager.
 */
package org.rennenix.mixun.transfer;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Semaphore;

import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.crypto.Random;
import org.abstractj.kalium.encoders.Encoder;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.task.dispatch.ListenableJob;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;

public class ChatMediaUploadTask extends ListenableJob {

	protected static final String logTag = ChatMediaUploadTask.class.getSimpleName();

	/**
	 * Starts with zero permits, so each acquire() in continueUpload blocks until
	 * ChatImageUploadCallback or ChatThumbUploadCallback releases one in onSuccess or onFailure.
	 * Each stage consumes one permit.
	 */
	volatile Semaphore uploadSignal = new Semaphore(0);
	
	private TaskHandler taskHandler;
	
	// 当message不为null的时候，说明是从入库开始上传的，否则是断点续传
	private ChatMessage message;
	
	ExtraRecord item;
	/**
	 * When true, image items go to uploadImageRecord, which skips bitmap loading and encryption
	 * and uses the record's stored hashes, key and nonce.
	 */
	private boolean skipPrepare;
	
	public ChatMediaUploadTask(ChatMessage message, ExtraRecord item) {
		this(message, item, false);
	}
	
	public ChatMediaUploadTask(ChatMessage message, ExtraRecord item, boolean skipPrepare) {
		this.message = message;
		this.item = item;
		this.skipPrepare = skipPrepare;
	}
	
	/**
	 * Copies the item into a FileRecord with status 300005 and the current user's id as peerId,
	 * then stores it.
	 */
	void postRecord(ExtraRecord item) {
		FileRecord filehistory = new FileRecord();
		filehistory.comeTime = String.valueOf(AppState.now());
		filehistory.fileName = item.fileName;
		filehistory.fileSize = item.fullSize;
		filehistory.fileType = "file"; 
		filehistory.fileId = item.fileId;
		filehistory.fileHash = item.fileHash;
		filehistory.fileKey = item.fileKey;
		filehistory.fileNonce = item.fileNonce;
		filehistory.peerId = DatabaseManager.getUserId();
		filehistory.filePath = item.filePath;
		filehistory.encryptFilePath = item.encryptFilePath;
		
		// 表示文件存储成功(纯粹本地文件的身份)
		filehistory.status = 300005;

		DatabaseManager.getCloudFileStore().saveAndNotify(filehistory);
	}
	
	private Object uploadFile() {
		Object object = null;
		// 对于断点续传，消息一定是不为null的
		if(message == null) {
			// A new outgoing message is built here. msgType is 100001 for file and 100002 for
			// voice, and is not set for any other type.
			message = new ChatMessage();
			message.direction = "out";
			message.time = String.valueOf(AppState.now());
			message.msg = item.fileName;
			message.peerId = item.peerId;
			message.unread = false;
			
			if ("file".equals(item.fileType)) {
				message.msgType = 100001;
			} else if ("voice".equals(item.fileType)) {
				message.msgType = 100002;
			}
		}
		
		File encryptedFile = null;
		CloudStorage storageTask = new CloudStorage(false);
		// A first attempt asks CloudStorage.uploadMediaItem to fill the item. Encryption runs only
		// if fileId, fileKey and fileNonce are then all non-empty; otherwise encryptedFile stays
		// null and the failure branch below runs.
		if(item.first) {
			// 首先获取fileId
			storageTask.uploadMediaItem(item);
			
			// 记录fileId到数据库，准备断点续传
			message.extraId = item.fileId;
			DatabaseManager.getMessageStore().saveAndNotify(message);
			
			// 如果是第一次，则需要加密文件，以备后续使用
			if(!TextUtils.isEmpty(item.fileId)
					&& !TextUtils.isEmpty(item.fileKey)
					&& !TextUtils.isEmpty(item.fileNonce)) {
				encryptedFile = CloudStorage.encryptFile(item.filePath, item.fileKey, 
						item.fileNonce);
				if (encryptedFile != null) {
					item.encryptFilePath = encryptedFile.getPath();
				}
			}
		} else {
			// 不是第一次，就直接加载本地的“encrypted file”，增加容错性
			encryptedFile = new File(item.encryptFilePath);
			if(!encryptedFile.exists()) {
				encryptedFile = CloudStorage.encryptFile(item.filePath, item.fileKey, item.fileNonce);
			}
		}
		
		// 每次进来加密的文件可能会为null，说明加密失败了
		if(encryptedFile == null) {
			// Setting first back to true makes the next attempt call uploadMediaItem again instead
			// of reusing the stored fields.
			item.first = true;
			Logger.error(logTag, "encodeFile is null...");
			item.state = 300006;
			DatabaseManager.getFileExtraStore().saveAndNotify(item);
			
			// 保存失败消息
			message.status = 200001;
			DatabaseManager.getMessageStore().saveAndNotify(message);
		} else if (!FileCipher.isPersistentName(item.fileId)) {
			Logger.error(logTag, "fileId is null...");
			item.first = true;
			item.state = 300006;
			DatabaseManager.getFileExtraStore().saveAndNotify(item);
			
			// 保存失败消息
			message.status = 200001;
			DatabaseManager.getMessageStore().saveAndNotify(message);
		} else {
			// 更新消息的extraId为最新的
			message.extraId = item.fileId;
			DatabaseManager.getMessageStore().saveAndNotify(message);
			
			storageTask.initFileBucket(item.fileId);
			UploadFileCallback callback = new UploadFileCallback(this);
			try {
				// Returns at once with a handle, and completion goes to UploadFileCallback.
				// compute() hands this handle back as the job result for file and voice items.
				Object uploadTask = storageTask.uploadFile(item.fileId, item.encryptFilePath, callback);
				object = uploadTask;
			} catch (Exception e) {
				e.printStackTrace();
				item.state = 300006;
				DatabaseManager.getFileExtraStore().saveAndNotify(item);
				message.status = 200001;
				DatabaseManager.getMessageStore().saveAndNotify(message);
			}
		}
		
		return object;
	}
	
	private Object uploadVoice() {
		return uploadFile();
	}
	
	private Object uploadImage() {
		Object ret = null;
		
		boolean preOK = false;
		if(message == null) {
			Logger.verbose(logTag, "new upload image process");
			preOK = encryptAndPrepareImage();
		} else {
			// 断点续传
			Logger.verbose(logTag, "re-upload image process");
			
			// 判断缩略图和原图文件是否存在
			File thumbImg = new File(item.getThumbPath());
			File realImg = new File(item.getFileDirPath());
			// Checks the files at getThumbPath and getFileDirPath against the stored hashes. On a
			// mismatch, the user gets a notice and both the message and the record are deleted, so
			// nothing resumes from them.
			preOK = FileCipher.verifyChecksums(thumbImg, item.fileHash, 
					realImg, item.thumbHash);
			
			if(!preOK) {
				// 提示用户图片文件被删除或修改了
				ChatMessage alertMsg = new ChatMessage();
				alertMsg.direction = "center";
				alertMsg.msg = "图片文件可能已被删除或修改，请重新上传！";
				alertMsg.time = String.valueOf(AppState.now());
				alertMsg.unread = false;
				alertMsg.msgType = 100009;
				alertMsg.peerId = "-1";
				alertMsg.status = 200005;
				
				DatabaseManager.getMessageStore().saveAndNotify(alertMsg);
				
				// 删除新创建的消息项和图片接头记录
				if(message != null) {
					DatabaseManager.getMessageStore().removeAndNotify(message);
				}
				item.delete();
			}
		}
		
		if(preOK) {
			if(!FileCipher.isPersistentName(item.fileId)) {
				// 说明是第一次启动图片上传，需要申请文件操作权
				String userPwd = Preferences.getInstance().getDecryptedPassword();
				String newFileId = AppController.getServiceManager().getFileId(
					"image", item.fileHash, String.valueOf(item.fullSize),
					item.fileHash, item.fileKey, item.fileNonce, userPwd);
				if(!FileCipher.isPersistentName(newFileId)) {
					item.state = 300006;
					DatabaseManager.getFileExtraStore().saveAndNotify(item);
					Logger.error(logTag, "get fileId failed...");
					return false;
				}
				// 标记此条记录已经启动上传
				item.fileId = newFileId;
				// Saving the new fileId lets a resumed run skip this request, because the
				// isPersistentName check above then passes.
				item.first = false;
				DatabaseManager.getFileExtraStore().saveAndNotify(item);

				// 记录fileId到数据库，准备断点续传
				message.extraId = item.fileId;
				DatabaseManager.getMessageStore().saveAndNotify(message);
			}
			
			continueUpload();
		}
		
		return ret;
	}
	
	private Object uploadImageRecord() {
		// for multi-upload
		// skip encrypt and generate image process, just upload it
		
		if(message == null) {
			// 强制把消息入库
			message = new ChatMessage();
			message.direction = "out";
			message.time = String.valueOf(AppState.now());
			message.msg = "";
			message.peerId = item.peerId;
			message.unread = false;
			message.extraId = item.fileId;
			message.msgType = 100004;
			
			DatabaseManager.getMessageStore().saveAndNotify(message);
		}
		
		// 启动第一次上传
		if(!FileCipher.isPersistentName(item.fileId)) {
			// 说明是第一次启动图片上传，需要申请文件操作权
			String userPwd = Preferences.getInstance().getDecryptedPassword();
			String newFileId = AppController.getServiceManager().getFileId(
				"image", item.fileHash, String.valueOf(item.fullSize),
				item.fileHash, item.fileKey, item.fileNonce, userPwd);
			if(!FileCipher.isPersistentName(newFileId)) {
				item.state = 300006;
				DatabaseManager.getFileExtraStore().saveAndNotify(item);
				Logger.error(logTag, "get fileId failed...");
				return false;
			}
			// 标记此条记录已经启动上传
			item.fileId = newFileId;
			item.first = false;
			DatabaseManager.getFileExtraStore().saveAndNotify(item);

			// 记录fileId到数据库，准备断点续传
			message.extraId = item.fileId;
			
			// 入库消息
			DatabaseManager.getMessageStore().saveAndNotify(message);
		}
		
		// 如果是断点续传，则直接进入上传流程
		continueUpload();
		
		return null;
	}

	// 按记录状态继续上传：原图 -> 缩略图 -> 发送给对方，各阶段依次向下执行
	private void continueUpload() {
		// There is no break between successful stages, so one call runs every remaining stage.
		// Trace for a fresh image: state 300002 uploads the getThumbPath file. If the state is
		// anything but 300006 after the wait, the result is reported, the state becomes 300050 and
		// control drops into the next case, which uploads the getFileDirPath file.
		// ChatThumbUploadCallback.onSuccess sets 300051, so control drops into the send. A send
		// result of 1 or 3 then sets 300005 and message status 200003. Any unlisted state does
		// nothing.
		switch (item.state) {
			case 300002:
			case 300006: {
				// A fresh record and one that failed earlier enter here alike, so state 300006 is
				// retried from this first stage.
				CloudStorage storageTask = new CloudStorage(false);
				storageTask.initFileBucket(item.fileId);
				
				ChatImageUploadCallback callback = new ChatImageUploadCallback(this);
				try {
					taskHandler = storageTask.uploadFile(item.fileId, item.getThumbPath(), 
							callback);
					
					// 注册这个任务句柄，在没有结束上传任务之前，不论成功还是失败，都一定要注销它！
					MessageSender.registerTaskHandler(item.fileId, taskHandler);
					
					// wait for upload callback
					uploadSignal.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupted wait and an exception from uploadFile both mark the record
					// failed, so the check below ends the call.
					item.state = 300006;
					DatabaseManager.getFileExtraStore().saveAndNotify(item);
				} catch (Exception e1) {
					e1.printStackTrace();
					item.state = 300006;
					DatabaseManager.getFileExtraStore().saveAndNotify(item);
				}
				
				// 如果是失败数据，则直接返回，不操作后续
				if(item.state == 300006) {
					// 注销任务句柄
					MessageSender.removeTaskHandler(item.fileId);
					// The break stops the fall-through. A later run re-enters at case 300006 and
					// repeats this stage.
					break;
				} else {
					// 第一阶段完成，开始传缩略图
					AppController.getServiceManager().reportUploadResult(item.fileId, "true");
					// The state is recorded before moving on, so a resume after this point starts
					// at the second upload.
					item.state = 300050;
					item.save();
				}
			}
			case 300050: {
				Logger.debug(logTag, "start to upload thumb image...");
				CloudStorage storageTask = new CloudStorage(true);
				storageTask.initFileBucket(item.fileId);
				
				ChatThumbUploadCallback callback = new ChatThumbUploadCallback(this);
				try {
					taskHandler = storageTask.uploadFile(item.fileId, item.getFileDirPath(), 
							callback);
					
					// wait for upload callback
					MessageSender.registerTaskHandler(item.fileId, taskHandler);
					uploadSignal.acquire();
					// The handle is removed once the wait returns normally, whatever the upload
					// outcome; an interrupted wait skips the removal.
					MessageSender.removeTaskHandler(item.fileId);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				// 缩略图上传失败，停在缩略图阶段，不发送给对方
				if(item.state == 300050) {
					// ChatThumbUploadCallback.onFailure resets the state to 300050, which ends the
					// call here and keeps the record at this stage for a resume.
					break;
				}
			}
			case 300051: {
				// Both hashes are joined by a pipe: fileHash ab12 and thumbHash cd34 give
				// "ab12|cd34".
				String fileHash = item.fileHash + "|" + item.thumbHash;
				int sendResult = AppController.getConnectionManager().sendFile(
						message.peerId, item.fileName, 
						String.valueOf(item.fullSize),
						fileHash, item.fileId, 
						item.fileKey, item.fileNonce,
						item.fileType, null);
				
				// Results 1 and 3 both count as delivered. Any other value parks the record at
				// 300051, so a resume retries only the send.
				if(sendResult == 1
						|| sendResult == 3) {
					Logger.info(logTag, "send image file success...");
					item.state = 300005;
					message.status = 200003;
				} else {
					item.state = 300051;
				}
				
				DatabaseManager.getFileExtraStore().saveAndNotify(item);
				
				// 保存消息状态
				DatabaseManager.getMessageStore().saveAndNotify(message);
			}
			default: {}
		}
	}
	
	// 如果上传出错或者取消上传，不管怎样。这些都是原始相册的图片文件。务必不能删除它们！
	// 同时记录上传状态，利于断点续传
	private boolean encryptAndPrepareImage() {
		// Returns true only when the bitmap loaded, both encryptions completed and the server
		// issued a persistent fileId. The state is 300001 while encrypting and 300002 once
		// encrypted, and it becomes 300006 if no fileId comes back.
		boolean preOK = false;
		
		// 一般本地图片是不会变化的，加载bitmap肯定不能出问题。
		// 但是如果内存不足OOM、或者文件被其他地方删除了，需要处理一下
		Bitmap bm = FileCipher.loadBitmap(item.filePath);
		// A null bitmap posts a notice into the conversation and deletes both the message and the
		// record, so there is nothing left to resume.
		if(bm == null) {
			ChatMessage alertMsg = new ChatMessage();
			alertMsg.direction = "center";
			alertMsg.msg = "生成缩略图失败，请检查图片文件是否存在";
			alertMsg.time = String.valueOf(AppState.now());
			alertMsg.peerId = message != null ? message.peerId : item.peerId;
			alertMsg.unread = false;
			alertMsg.msgType = 100009;
			
			DatabaseManager.getMessageStore().saveAndNotify(alertMsg);
			
			if(message != null) {
				DatabaseManager.getMessageStore().removeAndNotify(message);
			}
			item.delete();
			
			preOK = false;
		} else {
			BitmapCache.getInstance().put(item.filePath, bm);
			preOK = true;
		}
		
		if(!preOK) {
			return preOK;
		}
		
		// The message is stored with the item's current fileId. That value is replaced once the
		// server issues a new one at the end of this method.
		if(message == null) {
			// 强制把消息入库
			message = new ChatMessage();
			message.direction = "out";
			message.time = String.valueOf(AppState.now());
			message.msg = "";
			message.peerId = item.peerId;
			message.unread = false;
			message.extraId = item.fileId;
			message.msgType = 100004;
			
			DatabaseManager.getMessageStore().saveAndNotify(message);
		}
		
		// 加密这个原图文件，使用libsodium的安全算法
		String plaintextFilepath = item.filePath;
		// A fresh nonce, plus a key made by hashing random bytes with SHA-256. Both are stored
		// hex-encoded, so the 32-byte key becomes a 64-character string.
		byte[] nonce = MessageCrypto.nextNonce();
		byte[] keyBinaryData = new Hash().sha256(new Random().randomBytes());
		String key = Encoder.HEX.encode(keyBinaryData);
		String nonceStr = Encoder.HEX.encode(nonce);
		// first record 
		item.state = 300001;
		DatabaseManager.getFileExtraStore().saveAndNotify(item);
		
		// 创建目录
		item.encryptFilePath = Preferences.createTodayImageDir();
		try {
			File file = new File(plaintextFilepath);
			FileInputStream fips = new FileInputStream(file);
			// Encrypts the original file with the new key and nonce into the encryptFilePath
			// directory; the returned hash becomes fileHash. The last argument is false here and
			// true for the bitmap bytes below.
			String fileHash = FileCipher.decryptAndSave(fips, nonceStr, key, 
					item.encryptFilePath, false);
			
			// 生成缩略图
			byte[] rawBytes = BitmapUtils.bitmapToBytes(bm, 100);
			ByteArrayInputStream bais = new ByteArrayInputStream(rawBytes);
			String thumbHash = FileCipher.decryptAndSave(bais, nonceStr, key, 
					item.encryptFilePath, true);
			
			item.fileHash = fileHash;
			item.thumbHash = thumbHash;
			
			// 获取全尺寸大小
			File thumb = new File(item.getThumbPath());
			// fullSize is taken from the length of the file at getThumbPath, and it is the size
			// later sent to the server and the peer.
			item.fullSize = thumb.length();
		} catch(Exception ex) {
			ex.printStackTrace();
			
			// If any step throws, both output files are removed if present, and item.state stays
			// at 300001.
			File thumbDir = new File(item.getThumbPath());
			if(thumbDir.exists()) {
				thumbDir.delete();
			}
			
			File realDir = new File(item.getFileDirPath());
			if(realDir.exists()) {
				realDir.delete();
			}
			
			return false;
		}
		
		item.fileKey = key;
		item.fileNonce = nonceStr;
		// first stage finished
		item.state = 300002;
		DatabaseManager.getFileExtraStore().saveAndNotify(item);
		
		// save in the cache with new file path
		BitmapCache.getInstance().put(item.getFileDirPath(), bm);
		// remove old cache data (NOT REMOVE THE FILE)
		BitmapCache.getInstance().remove(item.filePath);
		
		// Requests a fileId with the user's decrypted password; fileHash is passed both as the
		// name and as the hash.
		String userPwd = Preferences.getInstance().getDecryptedPassword();
		String newFileId = AppController.getServiceManager().getFileId("image", item.fileHash,
				String.valueOf(item.fullSize), item.fileHash, item.fileKey, 
				item.fileNonce, userPwd);
		if(!FileCipher.isPersistentName(newFileId)) {
			item.state = 300006;
			DatabaseManager.getFileExtraStore().saveAndNotify(item);
			Logger.error(logTag, "get fileId failed...");
			return false;
		}
		
		item.first = false;
		item.state = 300002;
		item.fileName = item.fileHash;
		item.fileId = newFileId;
		DatabaseManager.getFileExtraStore().saveAndNotify(item);
		
		// 记录fileId到数据库，准备断点续传
		message.extraId = newFileId;
		DatabaseManager.getMessageStore().saveAndNotify(message);
		
		return true;
	}
	
	@Override
	public Object compute() {
		Object object = null;
		// Only file and voice return the upload handle. The image paths block until their stages
		// end and leave the result null, as does any other fileType.
		if ("file".equals(item.fileType)) {
			object = uploadFile();
		} else if ("voice".equals(item.fileType)) {
			object = uploadVoice();
		} else if ("image".equals(item.fileType)) {
			if(skipPrepare) {
				uploadImageRecord();
			} else {
				uploadImage();
			}
		}
		
		return object;
	}

}
