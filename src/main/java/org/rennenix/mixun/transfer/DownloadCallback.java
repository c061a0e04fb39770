/*
 * Receives the OSS SDK's download events for one RoomFileDownloadTask and copies each into the
 * task's request record, saving it through the room cloud file store so listeners are notified.
 * Failure sets only the status, and progress sets status and completeSize. Success decrypts the
 * downloaded file into request.filePath with the request's room id, nonce and file key. Every
 * success branch then sets a final status, unregisters the task from MessageSender and saves.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class DownloadCallback extends GetFileCallback {
	
	final RoomFileDownloadTask downloadTask;
	
	DownloadCallback(RoomFileDownloadTask task) {
		downloadTask = task;
	}

	@Override
	public void onFailure(String arg0, OSSException arg1) {
		Logger.verbose(RoomFileDownloadTask.logTag, "onFailure, arg0 = " + arg0);
		if (arg1 != null) {
			arg1.printStackTrace();
		}
		downloadTask.request.status = 300012;
		DatabaseManager.getRoomCloudFileStore().saveAndNotify(downloadTask.request);
	}

	@Override
	public void onProgress(String arg0, int arg1, int arg2) {
		Logger.debug(RoomFileDownloadTask.logTag, "onProgress, byteCount = " + arg1 + ", totalSize = " + arg2);
		downloadTask.request.status = 300008;
		// Stores the SDK's byte count unscaled, while both upload callbacks store 90 percent of
		// it.
		downloadTask.request.completeSize = arg1;
		DatabaseManager.getRoomCloudFileStore().saveAndNotify(downloadTask.request);
	}

	@Override
	public void onSuccess(String arg0, String arg1) {
		// 解密成功后，将相应的记录改成成功
		
		String plainFilePath = downloadTask.request.filePath;
		// If the first decrypt fails, it is tried once more on the same downloaded file. Only a
		// second failure gives 300014; a second success ends with 300011, like the first.
		if(OssFileManager.decryptFile(downloadTask.request.roomId, new File(arg1), plainFilePath,
				downloadTask.request.nonce, downloadTask.request.fileKey)) {
		
			downloadTask.request.status = 300011;
			// 从正在执行的任务列表中，删除这条记录
			MessageSender.removeTaskHandler(downloadTask.request.fileId);
			DatabaseManager.getRoomCloudFileStore().saveAndNotify(downloadTask.request);
		} else if(!OssFileManager.decryptFile(downloadTask.request.roomId, new File(arg1), plainFilePath, 
				downloadTask.request.nonce, downloadTask.request.fileKey)) {
			// 重试一次，仍然失败
			downloadTask.request.status = 300014;
			MessageSender.removeTaskHandler(downloadTask.request.fileId);
			
			DatabaseManager.getRoomCloudFileStore().saveAndNotify(downloadTask.request);
		} else {
			// 重试一次，解密成功
			downloadTask.request.status = 300011;
			MessageSender.removeTaskHandler(downloadTask.request.fileId);
			DatabaseManager.getRoomCloudFileStore().saveAndNotify(downloadTask.request);
		}
	}

}
