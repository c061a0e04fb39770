/*
 * OSS save callback for the original image of a RoomMediaUploadTask. It writes upload states to
 * the session's content through the file extra store. It calls release on uploadSignal when the
 * upload fails or succeeds.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

/**
 * 原图上传任务的回调
 *
 */
class ImageUploadCallback extends SaveCallback {
	
	final RoomMediaUploadTask session; 
	
	ImageUploadCallback(RoomMediaUploadTask upload) {
		this.session = upload;
	}

	@Override
	public void onFailure(String objectKey, OSSException exception) {
		Logger.error(RoomMediaUploadTask.TAG, "onFailure, arg0 = " + objectKey);
		if (exception != null) {
			exception.printStackTrace();
		}
		this.session.content.state = 300006;
		DatabaseManager.getFileExtraStore().saveAndNotify(session.content);
		this.session.uploadSignal.release();
	}

	@Override
	public void onProgress(String objectKey, int completed, int total) {
		Logger.debug(RoomMediaUploadTask.TAG, "onProgress, complete = " + completed + ", total = " + total);
		// Saves only on the first progress event, so later events do not repeat the save and
		// notify.
		if (this.session.content.state != 300003) {
			session.content.state = 300003;
			DatabaseManager.getFileExtraStore().saveAndNotify(session.content);
		}
	}

	@Override
	public void onSuccess(String objectKey) {
		// Success leaves the state unchanged here and only signals.
		Logger.info(RoomMediaUploadTask.TAG, "upload real image success, arg0 = " + objectKey);
		this.session.uploadSignal.release();
	}
}
