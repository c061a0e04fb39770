/*
 * Job that starts an encrypted cloud download for a FileRecord. compute() points a CloudStorage at
 * the record's fileId and downloads the object to encryptFilePath, with a DecryptFileCallback
 * bound to this task.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.task.dispatch.ListenableJob;

/**
 * 云存储异步传输任务
 *
 */
public class AttachmentDownloadTask extends ListenableJob {
	
	protected final static String TAG = AttachmentDownloadTask.class.getSimpleName();
	
	FileRecord request;
	
	public AttachmentDownloadTask(FileRecord request) {
		this.request = request;
	}
	
	/**
	 * 实现抽象方法，通过CloudStorage发起异步传输，返回其TaskHandler
	 * @see org.rennenix.mixun.task.dispatch.Job#compute()
	 */
	@Override
	public Object compute() {
		DecryptFileCallback listener = new DecryptFileCallback(this);
		CloudStorage storage = new CloudStorage(false);
		
		storage.initFileBucket(request.fileId);
		TaskHandler handle = null;
		try {
			handle = storage.downloadFile(request.fileId, request.encryptFilePath, listener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// The handle is null when downloadFile threw; the exception is only printed.
		return handle;
	}

}
