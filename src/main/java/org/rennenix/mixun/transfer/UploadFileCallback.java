/*
 * Handles the OSS SDK's events for a chat media upload by ChatMediaUploadTask, writing state and
 * progress into the task's item and saving it to the file extra store. Success runs three steps in
 * order: delete the encrypted copy, confirm the upload with the server, then send the file's
 * metadata and keys to the peer. A failed step stops the chain and sets its own state.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class UploadFileCallback extends SaveCallback {
	
	final ChatMediaUploadTask uploadTask;
	
	UploadFileCallback(ChatMediaUploadTask task) {
		uploadTask = task;
	}

	@Override
	public void onFailure(String arg0, OSSException arg1) {
		uploadTask.item.state = 300006;
		DatabaseManager.getFileExtraStore().saveAndNotify(uploadTask.item);
	}

	@Override
	public void onProgress(String arg0, int arg1, int arg2) {
		uploadTask.item.state = 300003;
		
		Logger.debug(ChatMediaUploadTask.logTag, "onProgress, complete = " + arg1 + ", total = " + arg2);
		
		// 更新一下之前上传的进度
		uploadTask.item.completeSize = (long)(arg1 * 0.9);
		
		DatabaseManager.getFileExtraStore().saveAndNotify(uploadTask.item);
	}

	@Override
	public void onSuccess(String arg0) {
		// 无论任何情况，必须删除加密文件
		File newFile = new File(uploadTask.item.encryptFilePath);
		if(newFile.exists()) {
			newFile.delete();
		}
		
		// 确认，只有在确认发完后才删除原始文件
		boolean confirmSuccess = AppController
				.getServiceManager().reportUploadResult(uploadTask.item.fileId, "true");
		
		if (confirmSuccess) {
			// send message to server
			Logger.info(ChatMediaUploadTask.logTag, "cloud file upload finish...");
			int ret = AppController.getServiceManager().sendFileToPeer(uploadTask.item.peerId, uploadTask.item.fileName,
					String.valueOf(uploadTask.item.fullSize), uploadTask.item.fileHash, uploadTask.item.fileId,
					uploadTask.item.fileKey, uploadTask.item.fileNonce,
					uploadTask.item.fileType, uploadTask.item.content);
			
			// Only return codes 1 and 3 count as delivered. Any other value leaves the source file
			// and records untouched and sets 300051.
			if(ret == 1 || ret == 3) {
				// 如果需要删除原始文件
				if(uploadTask.item.deleteSource) {
					new File(uploadTask.item.filePath).delete();
				}
				
				// save record
				if ("file".equals(uploadTask.item.fileType)) {
					uploadTask.postRecord(uploadTask.item);
				}
				
				// 记录文件记录后，发送成功
				uploadTask.item.state = 300005;
			} else {
				Logger.warn(ChatMediaUploadTask.logTag, "file post to server success but send to peer failed.");
				uploadTask.item.state = 300051;
			}
		} else {
			Logger.warn(ChatMediaUploadTask.logTag, "file upload success, but send confirm post to server failed and now need to save and send to peer.");
			uploadTask.item.state = 300050;
		}
		
		DatabaseManager.getFileExtraStore().saveAndNotify(uploadTask.item);
	}

}
