/*
 * Handles system messages as an EventHandler. transform returns its input unchanged. handle
 * decodes the Base64 "content" field and inserts it into a string resource. It then saves the
 * result as an unread SysMessage with peer "1" and type 1012, and shows a notification. The
 * notification appears only when the profile allows message tips and the app is not locked. handle
 * returns false on both success and JSONException.
 */
package org.rennenix.mixun.message2;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.ui.session.SysInfoActivity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.Notifier;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息处理器
 */
public class SystemMessageHandler implements EventHandler {

	protected static final String tag = SystemMessageHandler.class
			.getSimpleName();

	/**
	 * Set on every notification and passed to Notifier. It is true when the last recorded action
	 * was at most 5 s ago.
	 */
	private boolean isRecent;

	private String getString4(int resourceId) {
		return getContext().getString(resourceId);
	}

	private void showNotification() {
		Long time = System.currentTimeMillis();
		// For example, with lastActionTime 10000 and now 14000, the 4000 ms gap makes isRecent
		// true; a 5001 ms gap makes it false.
		if (time - AppController.lastActionTime > 5000)
			isRecent = false;
		else
			isRecent = true;

		Intent intent = new Intent();
		intent.setClass(getContext(), SysInfoActivity.class);
		// These flags let a notification tap reuse an existing SysInfoActivity, bringing it to the
		// front instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		if (DatabaseManager.getProfile().isMsgTipStatus() && !AppController.isAppLocked())
			Notifier.show("密讯消息", "密讯小助手",
					"1", intent, isRecent);
	}

	private Context getContext() {
		return AppState.getInstance().getContext();
	}

	@Override
	public JSONObject transform(JSONObject jsonObject) {
		return jsonObject;
	}

	@Override
	public boolean handle(JSONObject jsonObject) {
		try {
			Logger.debug(tag, "jsonObject = " + jsonObject);
			SysMessage msg = new SysMessage();
			// The field still holds Base64 text; it is decoded and turned into a String with the
			// default charset below.
			String content_decoded = jsonObject.getString("content");
			msg.msgTime = jsonObject.getString("time");
			msg.msg = String.format(getString4(R.string.system_server_message),
					new String(Base64.decode(content_decoded, Base64.DEFAULT)));
			msg.peerId = "1";
			msg.unread = true;
			msg.msgType = 1012;
			// The id comes from MessageUtils, the same class that NettyResponseHandler wraps
			// incoming messages in.
			msg.msgId = MessageUtils.getMsgId(jsonObject);
			DatabaseManager.getSysMessageStore().saveAndNotify(msg);
			showNotification();
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

}
