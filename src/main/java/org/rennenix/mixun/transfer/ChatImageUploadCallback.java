/*
 * Callback for the first upload stage of ChatMediaUploadTask.continueUpload. onSuccess and
 * onFailure each release one permit on the task's uploadSignal, which wakes the thread blocked in
 * acquire(). continueUpload then reads item.state to judge the outcome.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class ChatImageUploadCallback extends SaveCallback {
	
	final ChatMediaUploadTask uploadTask;
	
	ChatImageUploadCallback(ChatMediaUploadTask task) {
		uploadTask = task;
	}

	@Override
	public void onFailure(String arg0, OSSException arg1) {
		// The failure state is set and saved before release(), so the woken thread already sees
		// 300006.
		uploadTask.item.state = 300006;
		DatabaseManager.getFileExtraStore().saveAndNotify(uploadTask.item);
		
		Logger.error(ChatMediaUploadTask.logTag, "onFailure, arg0 = " + arg0);
		if (arg1 != null) {
			Logger.error(ChatMediaUploadTask.logTag, "exception = " + arg1.getMessage());
		}
		
		// 唤醒等待上传结果的线程
		uploadTask.uploadSignal.release();
	}

	@Override
	public void onProgress(String arg0, int arg1, int arg2) {
		Logger.debug(ChatMediaUploadTask.logTag, "onProgress, complete = " + arg1 + ", total = " + arg2);
		
		// 数据驱动变化，否则频繁修改影响性能
		if(uploadTask.item.state != 300003) {
			uploadTask.item.state = 300003;
			DatabaseManager.getFileExtraStore().saveAndNotify(uploadTask.item);
		}
	}

	@Override
	public void onSuccess(String arg0) {
		// item.state is left as it is here; continueUpload counts any state other than 300006 as
		// success.
		Logger.info(ChatMediaUploadTask.logTag, "upload real image success, arg0 = " + arg0);
		
		// 唤醒等待上传结果的线程
		uploadTask.uploadSignal.release();
	}
	
}
