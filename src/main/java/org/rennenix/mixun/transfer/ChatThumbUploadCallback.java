/*
 * Callback for the second upload stage of ChatMediaUploadTask.continueUpload. That method blocks
 * on uploadSignal until onSuccess or onFailure releases it, then reads item.state: 300051 lets it
 * go on to the send step, and 300050 stops it at this stage.
 */
package org.rennenix.mixun.transfer;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class ChatThumbUploadCallback extends SaveCallback {

	final ChatMediaUploadTask uploadTask;
	
	ChatThumbUploadCallback(ChatMediaUploadTask task) {
		uploadTask = task;
	}

	@Override
	public void onFailure(String arg0, OSSException arg1) {
		// 如果缩略图上传失败，回到缩略图上传阶段
		Logger.error(ChatMediaUploadTask.logTag, "onFailure, upload thumb image failed...");
		uploadTask.item.state = 300050;
		DatabaseManager.getFileExtraStore().saveAndNotify(uploadTask.item);
		
		if(arg1 != null) {
			arg1.printStackTrace();
		}
		
		// 唤醒等待上传结果的线程
		uploadTask.uploadSignal.release();
	}

	@Override
	public void onProgress(String arg0, int arg1, int arg2) {
		Logger.debug(ChatMediaUploadTask.logTag, "onProgress, uploading thumb image...");
		// Writes only on the first progress call, so repeated progress events cause a single save.
		if(uploadTask.item.state != 300003) {
			uploadTask.item.state = 300003;
			DatabaseManager.getFileExtraStore().saveAndNotify(uploadTask.item);
		}
	}

	@Override
	public void onSuccess(String arg0) {
		Logger.info(ChatMediaUploadTask.logTag, "onSuccess, upload thumb image success...");
		// 缩略图上传成功了，等待上层控制发送
		uploadTask.item.state = 300051;
		uploadTask.item.save();
		
		// 唤醒等待上传结果的线程
		uploadTask.uploadSignal.release();
	}

}
