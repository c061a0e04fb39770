/*
 * Forwards the file to one room on a background thread. When forwardRoomFile succeeds, it stores
 * an ExtraRecord and an outgoing room MessageEntity. The positional arguments carry fileId,
 * fileName, fileLength, fileHash, encryptKey and encryptNonce at 0–5, roomJid at 6, an int at 7,
 * encryptFlag at 8, a Base64 value at 9 and fileType at 10. A toast then reports the outcome and
 * the activity finishes.
 */
package org.rennenix.mixun.ui.cloud;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.File;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.util.ToastUtils;

class ForwardToRoomTask extends AsyncTask<String, Void, Boolean> {
	final CloudFileForwardRoomActivity activity;

	ForwardToRoomTask(CloudFileForwardRoomActivity activityVar) {
		super();
		this.activity = activityVar;
	}

	protected Boolean forwardToRoom(String... strings) {
		Boolean isSuccess;

		// strings[9] is Base64-decoded, and the bytes build the object passed to forwardRoomFile.
		byte[] keyBytes = Base64
				.decode(strings[9], Base64.DEFAULT);
		KeyPair secretBox = new KeyPair(
				keyBytes);

		String mySelfPeerId = DatabaseManager.getUserId();

		// strings[7] must parse as an int here, as must strings[8] below, or Integer.valueOf
		// throws.
		isSuccess = AppController.getConnectionManager().sendToRoom(
				strings[6], strings[1], strings[2], strings[3], strings[0],
				strings[4], strings[5], secretBox,
				Integer.valueOf(strings[7]).intValue(), strings[10], mySelfPeerId,
				strings[8], null);

		if (isSuccess) {
			// 插入extrarecord
			ExtraRecord extra = new ExtraRecord();
			extra.fileId = strings[0];
			extra.fileName = strings[1];
			extra.fileType = strings[10];
			extra.peerId = mySelfPeerId;
			extra.fileHash = strings[3];
			extra.unread = true; // unread
			extra.fullSize = Long.valueOf(strings[2]);
			extra.fileKey = strings[4];
			extra.fileNonce = strings[5];
			extra.filePath = activity.filePath;
			// The file state follows the activity's fileType and filePath: an image with no file
			// at filePath gets 300007, and everything else gets 300005.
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
			MessageEntity msg = new MessageEntity();
			msg.extra = extra.fileId;
			// The message is stored under the user's own peerId plus the room's jid, as an
			// outgoing message in that room.
			msg.peerId = mySelfPeerId;
			msg.direction = "out";
			msg.msgTime = String.valueOf(AppState.now());
			msg.unread = true;
			msg.status = 200003;
			msg.roomId = strings[6];
			msg.msg = extra.fileName;
			msg.maskId = Integer.valueOf(strings[8]);

			if (strings[10].equals("image")) {
				// 图片
				msg.msgType = 100004;
			} else {
				// 文件
				msg.msgType = 100001;
			}
			DatabaseManager.getRoomMessageStore().saveAndNotify(msg);
		}
		return isSuccess;
	}

	/**
	 * On the main thread, shows a fixed success or failure toast, then finishes the activity
	 * either way.
	 */
	protected void showResult(Boolean isSuccess) {
		super.onPostExecute(isSuccess);
		if (isSuccess) {
			ToastUtils.showToast(activity, "转发成功！");
		} else {
			ToastUtils.showToast(activity, "转发失败！");
		}
		activity.finish();
	}

	@Override
	protected Boolean doInBackground(String... strings) {
		return forwardToRoom(strings);
	}

	@Override
	protected void onPostExecute(Boolean isSuccess) {
		showResult(isSuccess);
	}

}
