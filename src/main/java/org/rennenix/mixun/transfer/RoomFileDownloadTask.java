/*
 * Job that downloads a room file. compute() sets up an OssFileManager for the room and the fileId,
 * then downloads to encryptFilePath with a DownloadCallback bound to this task. It returns the
 * handle, or null if the call threw.
 */
package org.rennenix.mixun.transfer;

import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.task.dispatch.ListenableJob;

public class RoomFileDownloadTask extends ListenableJob {

	protected static final String logTag = RoomFileDownloadTask.class.getSimpleName();

	FileEntity request;
	
	public RoomFileDownloadTask(FileEntity request) {
		this.request = request;
	}

	@Override
	public Object compute() {
		Object object = null;
		DownloadCallback callback = new DownloadCallback(this);
		OssFileManager fm = new OssFileManager(false, request.roomId);
		fm.initOss(request.fileId);
		try {
			Object downloadTask = fm.downloadOssFile(request.fileId,
					request.encryptFilePath, callback);
			
			object = downloadTask;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return object;
	}
}
