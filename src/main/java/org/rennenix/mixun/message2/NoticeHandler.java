/*
 * Processes room notice events from incoming JSON, choosing add, edit or delete by the "type"
 * field. Add and edit first require ensureRoomLoaded to succeed. They then fetch the notice
 * through the service manager and decrypt it with the room's stored Base64 key pair. Each saves a
 * FeedEntity to the notice store and a MessageEntity to the room message store, then raises a room
 * notification through openRoom. Delete only removes the stored FeedEntity that matches the uuid.
 */
package org.rennenix.mixun.message2;

import android.content.Intent;
import android.util.Base64;

import java.text.SimpleDateFormat;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHandler extends RoomMessageBase {
	public static final String TAG = NoticeHandler.class.getSimpleName();
	/**
	 * Turns the millisecond "time" value into a local date-time string in the device time zone;
	 * format accepts the boxed long as a Number.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	public JSONObject transform(JSONObject jsonObject) {
		return jsonObject;
	}

	@Override
	public boolean handle(JSONObject jsonObject) {
		if (jsonObject != null) {
			Logger.d(TAG, "jsonObject = " + jsonObject);
			try {
				String sub = jsonObject.getString("type");
				if ("AddNotice".equals(sub)) {
					addNotice(jsonObject);
				} else if ("DeleteNotice".equals(sub)) {
					deleteNotice(jsonObject);
				} else if ("EditNotice".equals(sub)) {
					editNotice(jsonObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Events whose "from" equals the current user id are dropped. Nothing is stored when
	 * ensureRoomLoaded fails or the service returns no notice.
	 */
	private void addNotice(JSONObject jsonObject) throws JSONException {
		String peer = jsonObject.getString("from");

		if (!DatabaseManager.getUserId().equals(peer)) {

			String roomId = jsonObject.getString("roomid");

			if (ensureRoomLoaded(roomId)) {

				RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);

				String uuid = jsonObject.getString("uuid");
				String ts = jsonObject.getString("time");
				// A non-numeric "time" throws NumberFormatException before anything is stored, and
				// handle's catch absorbs it.
				long time = Long.parseLong(ts);
				JSONObject notice = AppController.getServiceManager().getRoomNotice(
						roomId, uuid, room.roomType);
				if (notice != null) {
					String nonce = notice.getString("notice.content");
					String key = notice.getString("notice.key");
					String cipher = notice.getString("notice.nonce");

					byte[] raw = AppController.getConnectionManager().getCrypto()
							.decryptRoomMsg(cipher.getBytes(), Base64.decode(
							room.publicKey, Base64.DEFAULT), Base64.decode(
							room.privateKey, Base64.DEFAULT), key, nonce);

					String msg = new String(raw);
					FeedEntity bean = new FeedEntity();
					bean.roomId = roomId;
					bean.time = dateFormat.format(time);
					bean.uuid = uuid;
					bean.content = msg;

					bean.peerId = peer;
					bean.unread = true;

					// Deleting by uuid before saving means a repeated add event leaves a single
					// notice entry rather than two.
					DatabaseManager.getNoticeStore().deleteByUuid(uuid);
					DatabaseManager.getNoticeStore().saveAndNotify(bean);

					MessageEntity chat = new MessageEntity();
					chat.roomId = roomId;
					chat.msgTime = ts;
					chat.peerId = "-1";

					// Only room type 300001 sets the chat row's maskId to -1; other types keep the
					// MessageEntity default.
					if (room.roomType == 300001)
						chat.maskId = -1;

					chat.msg = msg;
					chat.msgType = 100006;
					chat.direction = "in";
					chat.extra = uuid;
					// The chat row counts as already read only when the token is valid and this
					// room is the one RoomChatActivity currently shows.
					if (AppController.isTokenValid() && roomId.equals(RoomChatActivity.currentRoomId))
						chat.unread = false;
					else
						chat.unread = true;

					chat.serverMsgId = MessageUtils.getMsgId(jsonObject);

					// The profile's unread-notice flag is raised before the chat row is saved, so
					// listeners notified by the save see the flag already set.
					DatabaseManager.getProfile().setUnreadNotice(roomId, true);
					DatabaseManager.getRoomMessageStore().saveAndNotify(chat);

					openRoom(roomId, uuid);
					Logger.info(TAG, "notice bean: " + bean);
				}
			}
		}
	}

	/**
	 * Unlike add, there is no sender check and no profile flag. A stored FeedEntity is reused by
	 * uuid, so its peerId from the original add survives, and a new one is created only when none
	 * exists.
	 */
	private void editNotice(JSONObject jsonObject) throws JSONException {
		String roomId = jsonObject.getString("roomid");

		if (ensureRoomLoaded(roomId)) {

			RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);

			String uuid = jsonObject.getString("uuid");
			String ts = jsonObject.getString("time");
			long time = Long.parseLong(ts);
			JSONObject notice = AppController.getServiceManager().getRoomNotice(
					roomId, uuid, room.roomType);
			if (notice != null) {
				String nonce = notice.getString("notice.content");
				String key = notice.getString("notice.key");
				String cipher = notice.getString("notice.nonce");

				byte[] raw = AppController.getConnectionManager().getCrypto()
						.decryptRoomMsg(cipher.getBytes(), Base64.decode(
						room.publicKey, Base64.DEFAULT), Base64.decode(
						room.privateKey, Base64.DEFAULT), key, nonce);

				String msg = new String(raw);
				FeedEntity bean = DatabaseManager.getNoticeStore().getByUuid(uuid);
				if (bean == null) {
					bean = new FeedEntity();
					bean.uuid = uuid;
					bean.roomId = roomId;
				}
				bean.content = msg;
				bean.unread = true;
				bean.time = dateFormat.format(time);

				DatabaseManager.getNoticeStore().saveAndNotify(bean);

				MessageEntity chat = new MessageEntity();
				chat.roomId = roomId;
				chat.msgTime = ts;
				chat.peerId = "-1";

				if (room.roomType == 300001)
					chat.maskId = -1;

				chat.msg = msg;
				chat.msgType = 100006;
				chat.direction = "in";
				chat.extra = uuid;
				chat.serverMsgId = MessageUtils.getMsgId(jsonObject);
				DatabaseManager.getRoomMessageStore().saveAndNotify(chat);

				openRoom(roomId, uuid);
			}
		}
	}

	/**
	 * No room load is needed, and an unknown uuid does nothing.
	 */
	private void deleteNotice(JSONObject jsonObject) throws JSONException {
		String uuid = jsonObject.getString("uuid");

		FeedEntity bean = DatabaseManager.getNoticeStore().getByUuid(uuid);
		if (bean != null) {
			DatabaseManager.getNoticeStore().removeAndNotify(bean);
		}
	}

	private void openRoom(String roomId, String uuid) {

		// Only the room id travels with the intent; notifyRoom in the base class decides how the
		// room is surfaced.
		Intent i = createChatIntent();
		i.putExtra("roomid", roomId);
		notifyRoom(i, roomId);
	}

}
