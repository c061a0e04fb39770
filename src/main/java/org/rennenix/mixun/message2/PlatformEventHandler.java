/*
 * Turns platform application results for a group into unread system messages. handle reads the
 * type field and routes PlatformConfirm and PlatformDeny to their handlers. Each handler looks up
 * the room by roomid, fills a SysMessage, saves it through the system message store and calls
 * notifyPlatformSysInfo. That method sets the inherited recentMessage flag and shows a
 * notification that opens SysInfoActivity.
 */
package org.rennenix.mixun.message2;

import android.content.Intent;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.session.SysInfoActivity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.Notifier;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformEventHandler extends RoomMessageBase {

	protected static final String tag = PlatformEventHandler.class.getSimpleName();

	/**
	 * recentMessage becomes true when the last user action was within 5000 ms. The notification
	 * shows only if message tips are on and the app is not locked.
	 */
	private void notifyPlatformSysInfo() {
		// sets the inherited foreground flag
		if (Long.valueOf(System.currentTimeMillis()) - AppController.lastActionTime > 5000L) {
			recentMessage = false;
		} else {
			recentMessage = true;
		}

		Intent intent = new Intent();
		intent.setClass(getContext(), SysInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (DatabaseManager.getProfile().isMsgTipStatus() && !AppController.isAppLocked()) {
			Notifier.show("密讯消息", "密讯小助手", "1", intent, recentMessage);
		}
	}

	private void handlePlatformDeny(JSONObject jsonObject) {
		String extraId = "";
		try {
			// A missing roomid is logged, and the room lookup still runs with the initial extraId.
			extraId = jsonObject.getString("roomid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug(tag, "platform regiest deny, extraId, extraId = " + extraId);
		RoomEntity noticeBean = DatabaseManager.getRoomStore().getRoom(extraId);
		SysMessage bean = new SysMessage();
		bean.unread = true;
		bean.status = 0;
		// With no matching room the message text stays unset, but the record is still saved.
		if (noticeBean != null) {
			bean.msg = "群" + noticeBean.roomName + "的平台申请未通过." + "\n";
			Logger.debug(tag, "bean.msg is " + bean.msg);
		}
		// The time comes from the local AppState.now(), not from a server time plus an offset as
		// in the friend handler.
		bean.msgTime = String.valueOf(AppState.now());
		bean.msgType = 1010;
		DatabaseManager.getSysMessageStore().saveAndNotify(bean);
		notifyPlatformSysInfo();
	}

	private void handlePlatformConfirm(JSONObject jsonObject) {
		String extraId = "";
		String authKey = "";
		try {
			// authkey is read first, so if it is missing, roomid is never read either.
			authKey = jsonObject.getString("authkey");
			extraId = jsonObject.getString("roomid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.debug(tag, "platform regiest confirm, extraId, extraId = " + extraId);
		RoomEntity noticeBean = DatabaseManager.getRoomStore().getRoom(extraId);
		SysMessage bean = new SysMessage();
		bean.unread = true;
		bean.status = 0;
		if (noticeBean != null) {
			bean.msg = "群" + noticeBean.roomName + "的平台申请已通过." + "\n" + "群ID为: " + extraId + "\n" + "authKey为: " + authKey + "\n" + "群聊私钥为: " + noticeBean.privateKey;
		}
		bean.msgTime = String.valueOf(AppState.now());
		bean.msgType = 1009;
		DatabaseManager.getSysMessageStore().saveAndNotify(bean);
		notifyPlatformSysInfo();
	}

	@Override
	public JSONObject transform(JSONObject jsonObject) {
		return jsonObject;
	}

	@Override
	public boolean handle(JSONObject jsonObject) {
		try {
			String type = jsonObject.getString("type");
			if ("PlatformConfirm".equals(type)) {
				handlePlatformConfirm(jsonObject);

			} else if ("PlatformDeny".equals(type)) {
				handlePlatformDeny(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns false whichever branch runs, including when the type is unknown.
		return false;
	}
}
