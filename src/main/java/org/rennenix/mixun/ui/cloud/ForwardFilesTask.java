/*
 * Sends the file to each ticked contact on a background thread and counts successes and failures.
 * Each successful send is recorded locally as an ExtraRecord plus an outgoing ChatMessage. The
 * String arguments go straight to forwardFile, while the stored records take their values from the
 * activity's fields. Back on the main thread the summary is shown as a toast and the activity
 * finishes, whatever the outcome.
 */
package org.rennenix.mixun.ui.cloud;

import android.os.AsyncTask;

import java.io.File;
import java.util.Iterator;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.ToastUtils;

class ForwardFilesTask extends AsyncTask<String, Void, String> {
	final CloudFileForwardActivity activity;

	ForwardFilesTask(CloudFileForwardActivity activityVar) {
		super();
		this.activity = activityVar;
	}

	/**
	 * Returns the no-receiver text when the snapshot is null or empty. Otherwise only status 1
	 * counts as sent, and every other status adds the contact to the failure names.
	 */
	protected String forwardFiles(String... arrayOfString) {
		String result = null;
		if (activity.selectedReceivers == null
				|| activity.selectedReceivers.size() == 0) {
			return activity.getString(R.string.cloudfile_forward_no_receiver);
		} else {
			// 失败和成功的数量
			int error = 0, success = 0;
			StringBuilder sb = new StringBuilder();
			for (Iterator iterator = activity.selectedReceivers.iterator(); iterator
					.hasNext();) {
				Contact contact = (Contact) iterator.next();
				// 发送后将日志(ExtraRecords)插入数据库
				int status = AppController.getServiceManager().sendFileToPeer(
						contact.peerId, arrayOfString[1], arrayOfString[2],
						arrayOfString[3], arrayOfString[0], arrayOfString[4],
						arrayOfString[5], activity.fileType, null);
				switch (status) {
				case 1:
					success++;
					// 插入数据库
					ExtraRecord extra = new ExtraRecord();
					extra.fileId = activity.fileId;
					extra.fileName = activity.fileName;
					extra.fileType = activity.fileType;
					extra.peerId = DatabaseManager.getUserId();
					extra.fileHash = activity.fileHash;
					extra.unread = true; // unread
					// fileLength must parse as a long; otherwise Long.valueOf throws inside
					// doInBackground.
					extra.fullSize = Long.valueOf(activity.fileLength);
					extra.fileKey = activity.encryptKey;
					extra.fileNonce = activity.encryptNonce;
					extra.filePath = activity.filePath;
					// Images get state 300007 when no file exists at filePath and 300005 when one
					// does; every other type gets 300005.
					if (activity.fileType.equals("image")) {
						// 文件路径是否存在
						File desFile = new File(extra.filePath);
						if (!desFile.exists()) {
							extra.state = 300007;
						} else {
							extra.state = 300005;
						}
					} else {
						extra.state = 300005;
					}
					DatabaseManager.getFileExtraStore().saveAndNotify(extra);
					// 把该文件插入到对话列表
					ChatMessage msg = new ChatMessage();
					msg.direction = "out";
					msg.time = String.valueOf(AppState.now());
					msg.peerId = contact.peerId;
					msg.unread = true;
					msg.status = 200003;
					msg.extraId = activity.fileId;
					if (activity.fileType.equals("image")) {
						// 图片
						msg.msgType = 100004;
					} else {
						// 文件
						msg.msgType = 100001;
					}
					DatabaseManager.getMessageStore().saveAndNotify(msg);
					break;
				default:
					error++;
					sb.append(StringUtils.getDisplayName(contact) + "、");
					break;
				}
			}
			String errorNames = "";
			if (sb.length() > 0) {
				// The trailing 、 is trimmed only when at least one failure was recorded, since
				// substring on an empty builder would throw.
				errorNames = sb.substring(0, sb.length() - 1);
			}
			// 无论何种情况，均返回结果提示
			result = String
					.format(activity.getString(R.string.cloudfile_forward_result),
							success, error);
			// 如果有错误，则直接添加上错误名单
			if (error > 0) {
				// Example: three receivers with one failure give the result text for 2 sent and 1
				// failed, followed by the failure text holding that contact's display name.
				result += String.format(
						activity.getString(R.string.cloudfile_forward_failed),
						errorNames);
			}
			return result;
		}
	}

	/**
	 * Runs on the main thread through onPostExecute and finishes the activity in every case,
	 * including the no-receiver result.
	 */
	protected void showResult(String result) {
		super.onPostExecute(result);
		ToastUtils.showToast(activity, result);
		activity.finish();
	}

	@Override
	protected String doInBackground(String... arrayOfString) {
		return forwardFiles(arrayOfString);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}
}
