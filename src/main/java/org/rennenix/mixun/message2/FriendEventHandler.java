/*
 * Handles friend-related server events. handle reads the type field and routes InviteFriend,
 * FriendResponse and FriendDelete objects to their handlers. Each handler builds a record, saves
 * it through a DatabaseManager store and may raise a notification. Encrypted payloads go through
 * decryptMessage, which retries once after refreshing the peer key. Timestamps are shifted by
 * ConnectionState.serverTimeOffset before being stored, and acceptances post a FriendAcceptTask to
 * refresh the new friend.
 */
package org.rennenix.mixun.message2;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.connection.ConnectionState;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.data.model.PeerNotice;
import org.rennenix.mixun.task.dispatch.JobDispatcher;
import org.rennenix.mixun.ui.contacts.NewFriendActivity;
import org.rennenix.mixun.ui.session.SysInfoActivity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.Notifier;
import org.rennenix.mixun.util.PendingHeads;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendEventHandler implements EventHandler {

	protected static String tag = FriendEventHandler.class.getSimpleName();

	public static String getString2(int resId) {
		return getContext().getString(resId);
	}

	/**
	 * Shows the system-info notification that opens SysInfoActivity, but only when message tips
	 * are on in the profile and the app is not locked. The foreground flag is true when the last
	 * user action was at most 5000 ms ago: 3000 ms ago gives true, 6000 ms gives false.
	 */
	public static void notifySysInfo() {
		boolean foreground = false;

		if (System.currentTimeMillis() - AppController.lastActionTime <= 5000L) {
			foreground = true;
		} else {
			foreground = false;
		}

		Intent intent = new Intent();
		intent.setClass(getContext(), SysInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (DatabaseManager.getProfile().isMsgTipStatus() && !AppController.isAppLocked()) {
			Notifier.show("密讯消息", "密讯小助手", "1", intent, foreground);
		}
	}

	/**
	 * Decrypts a peer's payload. On a RuntimeException it fetches the peer key again, stores it
	 * and retries once, returning null if the retry also fails. The nonce becomes bytes through
	 * the platform default charset.
	 */
	private byte[] decryptMessage(String peerId, String nonce, String securityKey, String data) {
		byte[] result = null;
		ApiClient serviceManager = AppController.getServiceManager();
		try {
			result = serviceManager.decryptFromPeer(peerId, nonce.getBytes(), securityKey, data);
		} catch (RuntimeException e1) {
			e1.printStackTrace();
			Logger.warn(tag, "decryptFile message failed, maybe getting the keys failed...");
			serviceManager.putPeerKey(peerId, serviceManager.fetchPeerKey(peerId));
			try {
				result = serviceManager.decryptFromPeer(peerId, nonce.getBytes(), securityKey, data);
			} catch (RuntimeException e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Uses the same foreground rule as notifySysInfo, but opens NewFriendActivity and checks only
	 * the message tip setting, not the app lock.
	 */
	public static void notifyFriendRequest() {
		boolean foreground = false;

		if (System.currentTimeMillis() - AppController.lastActionTime <= 5000L) {
			foreground = true;
		} else {
			foreground = false;
		}

		Intent intent = new Intent();
		intent.setClass(getContext(), NewFriendActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (DatabaseManager.getProfile().isMsgTipStatus()) {
			Notifier.show("密讯消息", "好友添加信息", "3", intent, foreground);
		}
	}

	static Context getContext() {
		return AppState.getInstance().getContext();
	}

	@Override
	public JSONObject transform(JSONObject jsonObject) {
		return jsonObject;
	}

	private void handleInvite(JSONObject jsonObject) throws JSONException {
		PeerNotice bean = new PeerNotice();
		String from = jsonObject.getString("from");
		String time = jsonObject.getString("time");
		bean.peerId = from;
		// Adds the server time offset to the sender's time, so a time of 1000 with an offset of 50
		// stores 1050. A non-numeric time throws NumberFormatException, which handle does not
		// catch.
		bean.time = String.valueOf(Long.valueOf(time) + ConnectionState.serverTimeOffset);

		String nonce = jsonObject.getString("msg.nonce");
		String securityKey = jsonObject.getString("msg.key");
		String msg = jsonObject.getString("msg");
		byte[] b = null;
		try {
			b = decryptMessage(from, nonce, securityKey, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed decryption still saves the invite, with an empty message.
		if (b == null) {
			bean.msg = "";
		} else {
			bean.msg = new String(b);
		}
		PendingHeads.addPendingHead(from);
		PendingHeads.flushPendingHeads();
		DatabaseManager.getNewFriendStore().saveAndNotify(bean);
		// The notification is posted only when AppController.isNotificationsOn returns false.
		if (!AppController.isNotificationsOn()) {
			notifyFriendRequest();
		}

	}

	/**
	 * Turns an agree or deny reply into an unread system message. Any other result value saves the
	 * message without setting a type or text.
	 */
	private void handleFriendResponse(JSONObject jsonObject) throws JSONException {
		SysMessage bean = new SysMessage();
		bean.unread = true;
		String from = jsonObject.getString("from");
		String time = jsonObject.getString("time");
		bean.peerId = from;
		bean.msgTime = String.valueOf(Long.valueOf(time) + ConnectionState.serverTimeOffset);
		String result = jsonObject.getString("result");
		if ("agree".equals(result)) {
			bean.msgType = 1003;
			bean.msg = String.format(getString2(R.string.contacts_agree_friend_request), bean.peerId);
			// Accepting also queues a background refresh of the new friend's peer data.
			FriendAcceptTask acceptTask = new FriendAcceptTask(this, from);
			JobDispatcher.getInstance().post(acceptTask);
		} else if (result.equals("deny")) {
			String nonce = jsonObject.getString("msg.nonce");
			String securityKey = jsonObject.getString("msg.key");
			String denyMsg = jsonObject.getString("msg");
			byte[] b = null;
			try {
				b = decryptMessage(from, nonce, securityKey, denyMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the deny reason cannot be decrypted, a type 1000 message with status 200004 is
			// saved and notified, and the method returns early.
			if (b == null) {
				bean.msg = "消息解密失败，来自：" + from;
				bean.msgType = 1000;
				bean.status = 200004;
				bean.msgId = MessageUtils.getMsgId(jsonObject);
				DatabaseManager.getSysMessageStore().saveAndNotify(bean);
				notifySysInfo();
				return;
			}

			// The decrypted bytes are themselves Base64 text, which is decoded once more to get
			// the reason.
			String reason = new String(Base64.decode(b, Base64.DEFAULT));
			bean.msgType = 1004;
			bean.msg = String.format(getString2(R.string.contacts_deny_friend_request), bean.peerId, reason);
		}
		bean.msgId = MessageUtils.getMsgId(jsonObject);
		DatabaseManager.getSysMessageStore().saveAndNotify(bean);
		notifySysInfo();
	}

	/**
	 * Records that a peer removed the friendship. A known contact is marked as not a friend and
	 * its remark is cleared before the system message is saved.
	 */
	private void handleFriendDelete(JSONObject jsonObject) throws JSONException {
		SysMessage bean = new SysMessage();
		bean.unread = true;
		String peerid = jsonObject.getString("peerid");
		bean.msgTime = String.valueOf((Long.valueOf(jsonObject.getString("time")) + ConnectionState.serverTimeOffset));
		bean.peerId = peerid;
		bean.msgType = 1015;
		bean.msg = String.format(getString2(R.string.contacts_friend_delete), bean.peerId);
		bean.msgId = MessageUtils.getMsgId(jsonObject);
		Contact contact = DatabaseManager.getContactStore().getByPeerId(peerid);
		if (contact != null) {
			contact.isFriend = false;
			contact.remark = "";
			DatabaseManager.getContactStore().saveAndNotify(contact);
		}
		DatabaseManager.getSysMessageStore().saveAndNotify(bean);
		notifySysInfo();
	}

	@Override
	public boolean handle(JSONObject jsonObject) {
		if (jsonObject == null) {
			return false;
		}
		Logger.info(tag, "jsonObject = " + jsonObject);
		try {
			String type = jsonObject.getString("type");
			if ("InviteFriend".equals(type)) {
				handleInvite(jsonObject);

			} else if ("FriendResponse".equals(type)) {
				handleFriendResponse(jsonObject);
			} else if ("FriendDelete".equals(type)) {
				handleFriendDelete(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

}
