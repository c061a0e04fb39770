/*
 * OSS save callback for a RoomMediaUploadTask's thumbnail: failure writes state 300050, success
 * 300005, and progress 300003 once, each saved and notified through the file extra store; both
 * failure and success then call release on uploadSignal.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

/**
 * 缩略图上传回调
 *
 */
class ThumbUploadCallback extends SaveCallback {

	final RoomMediaUploadTask session;
	
	ThumbUploadCallback(RoomMediaUploadTask task) {
		session = task;
	}
	
	@Override
	public void onFailure(String objectKey, OSSException exception) {
		Logger.error(RoomMediaUploadTask.TAG, "onFailure, upload thumb image failed...");
		// The state is saved before uploadSignal is released, so the store is updated first.
		this.session.content.state = 300050;
		DatabaseManager.getFileExtraStore().saveAndNotify(session.content);
		
		if (exception != null) {
			exception.printStackTrace();
		}
		
		session.uploadSignal.release();
	}

	@Override
	public void onProgress(String objectKey, int completed, int total) {
		Logger.debug(RoomMediaUploadTask.TAG, "onProgress, uploading thumb image...");
		// Guards against saving on every progress event; only the first one changes the state.
		if (this.session.content.state != 300003) {
			this.session.content.state = 300003;
			DatabaseManager.getFileExtraStore().saveAndNotify(session.content);
		}
	}

	@Override
	public void onSuccess(String objectKey) {
		Logger.info(RoomMediaUploadTask.TAG, "onSuccess, upload thumb image success...");
		this.session.content.state = 300005;
		DatabaseManager.getFileExtraStore().saveAndNotify(session.content);
		
		session.uploadSignal.release();
	}
}
