/*
 * Runs one encrypted upload of a room file as a ListenableJob. On the first attempt compute calls
 * uploadFileEntity, which must leave fileId, fileKey and nonce set, and then encrypts the
 * plaintext file. It passes the encrypted copy to OSS with a FileUploadCallback bound to this
 * task, and that callback updates and saves the same request as events arrive. Each failure path
 * here saves status 300006.
 */
package org.rennenix.mixun.transfer;

import android.text.TextUtils;

import java.io.File;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.task.dispatch.ListenableJob;
import org.rennenix.mixun.util.Logger;

public class FileUploadTask extends ListenableJob {

	protected static final String logTag = FileUploadTask.class.getSimpleName();

	FileEntity request;
	
	public FileUploadTask(FileEntity request) {
		this.request = request;
	}
	
	/**
	 * Returns true only for a non-empty value that Long.parseLong rejects. Null, empty and numeric
	 * values such as "12345" give false.
	 */
	private boolean isNotNumeric(String value) {
		boolean result = false;
		if (!TextUtils.isEmpty(value)) {
			try {
				Long.parseLong(value);
			} catch (NumberFormatException e) {
				result = true;
			}
		}
		return result;
	}
	
	private Object encryptAndUpload() {
		Object object = null;
		OssFileManager fm = new OssFileManager(false, request.roomId);
		File encodeFileRaw = null;
		if(request.first) {
			// Clearing the id first means an empty fileId after uploadFileEntity skips encryption
			// and leads to the failure path.
			request.fileId = "";
			fm.uploadFileEntity(request);
			
			// 如果是第一次，则需要加密文件，以备后续使用
			if(!TextUtils.isEmpty(request.fileId)
					&& !TextUtils.isEmpty(request.fileKey)
					&& !TextUtils.isEmpty(request.nonce)) {
				encodeFileRaw = OssFileManager.encryptFile(request.roomId, request.filePath, 
						request.fileKey, request.nonce);
				if (encodeFileRaw != null) {
					request.encryptFilePath = encodeFileRaw.getPath();
				}
			}
		} else {
			// 不是第一次，就直接加载本地的“encrypted file”，增加容错性
			encodeFileRaw = new File(request.encryptFilePath);
			if(!encodeFileRaw.exists()) {
				encodeFileRaw = OssFileManager.encryptFile(request.roomId, request.filePath, 
						request.fileKey, request.nonce);
			}
		}
		
		// 每次进来加密的文件可能会为null，说明加密失败了
		if(encodeFileRaw == null) {
			Logger.error(logTag, "encodeFile is null...");
			
			// Resetting first makes the next run fetch new keys and encrypt again instead of
			// reusing the stored encrypted path.
			request.first = true;
			request.status = 300006;
			DatabaseManager.getRoomCloudFileStore().saveAndNotify(request);
		} else {
			Logger.debug(logTag, "encrypted file size = " + encodeFileRaw.length());
			// The upload goes ahead only with a non-empty, non-numeric fileId, so an empty or
			// all-digit id lands here.
			if (!isNotNumeric(request.fileId)) {
				request.first = true;
				request.status = 300006;
				DatabaseManager.getRoomCloudFileStore().saveAndNotify(request);
			} else {
				fm.initOss(request.fileId);
				FileUploadCallback callback = new FileUploadCallback(this);
				try {
					Object downloadTask = fm.uploadOssFile(request.fileId,
							request.encryptFilePath, callback);
					object = downloadTask;
				} catch (Exception e) {
					e.printStackTrace();
					request.status = 300006;
					DatabaseManager.getRoomCloudFileStore().saveAndNotify(request);
				}
			}
		}
		
		return object;
	}

	@Override
	public Object compute() {
		return encryptAndUpload();
	}

}
