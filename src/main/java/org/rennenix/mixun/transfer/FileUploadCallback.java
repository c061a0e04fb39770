/*
 * Handles the OSS SDK's events for a room file upload started by FileUploadTask, writing status
 * and progress into the task's request and saving it to the room cloud file store. On success it
 * removes the local files and then asks the server to confirm the upload for the room. Only a
 * confirmed upload ends with 300005 and an unregistered task.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class FileUploadCallback extends SaveCallback {
	
	final FileUploadTask uploadTask;
	
	FileUploadCallback(FileUploadTask task) {
		uploadTask = task;
	}
	
	@Override
	public void onFailure(String arg0, OSSException arg1) {
		Logger.error(FileUploadTask.logTag, "onFailure, arg0 = " + arg0);
		if (arg1 != null) {
			arg1.printStackTrace();
		}
		uploadTask.request.status = 300006;
		MessageSender.removeTaskHandler(uploadTask.request.fileId);
		DatabaseManager.getRoomCloudFileStore().saveAndNotify(uploadTask.request);
		
		Logger.debug(FileUploadTask.logTag, "onFailue,current thread" + Thread.currentThread().getId());
	}

	@Override
	public void onProgress(String arg0, int arg1, int arg2) {
		uploadTask.request.status = 300003;
		Logger.debug(FileUploadTask.logTag, "onProgress,current thread" + Thread.currentThread().getId());
		Logger.verbose(FileUploadTask.logTag, "onProgress, complete = " + arg1 + ", total = " + arg2);
		// 更新一下之前上传的进度
		uploadTask.request.completeSize = (long) (arg1 * 0.9);
		DatabaseManager.getRoomCloudFileStore().saveAndNotify(uploadTask.request);
	}

	@Override
	public void onSuccess(String arg0) {
		if(uploadTask.request.deleted) {
			new File(uploadTask.request.filePath).delete();
		}

		// 无论任何情况，必须删除加密文件
		File file = new File(uploadTask.request.encryptFilePath);
		if(file.exists()) {
			file.delete();
		}
		
		// The room type read here becomes the last argument of the confirmation report.
		int id = DatabaseManager.getRoomStore().getRoomType(uploadTask.request.roomId);

		boolean confirmSuccess = AppController
				.getServiceManager().reportRoomFileUploadResult(uploadTask.request.roomId, uploadTask.request.fileId, "true",
						uploadTask.request.extra, id);
		if(confirmSuccess) {
			Logger.info(FileUploadTask.logTag, "cloud file upload finish...");
			uploadTask.request.status = 300005;
			// 注销任务句柄
			MessageSender.removeTaskHandler(uploadTask.request.fileId);
			Logger.debug(FileUploadTask.logTag, "extra" + uploadTask.request.toString());
		} else {
			Logger.warn(FileUploadTask.logTag, "file upload success, but send confirm post to server failed...");
			// The task handler stays registered here; only the confirmed branch and onFailure
			// remove it.
			uploadTask.request.status = 300050;
		}
		
		DatabaseManager.getRoomCloudFileStore().saveAndNotify(uploadTask.request);
	}
}
