/*
 * Fetches room details from the service in the background and copies them onto the activity's
 * room. It decrypts the subject with the room's stored keys to get the name, reads the owner, and
 * for room type 300001 also reads extra settings. The room is then saved with notification, and
 * the UI is refreshed only if the activity is resumed.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.util.Base64;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组 - 加载群组信息
 */
class RoomInfoLoadTask extends AsyncTask<String, Void, Void> {
	final NRoomInfoActivity activity;

	RoomInfoLoadTask(NRoomInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... params) {
		JSONObject json = null;
		// Room type 300000 uses getRoomInfo; every other type uses getMaskroomInfo.
		if (activity.room.roomType == 300000) {
			json = AppController.getServiceManager().getRoomInfo(activity.roomId);
		} else {
			json = AppController.getServiceManager().getMaskroomInfo(activity.roomId);
		}
		if (json != null) {
			Logger.d(NRoomInfoActivity.TAG, "room info: " + json);
			try {
				// The JSON keys are flat names that contain dots, read as single keys, not nested
				// paths.
				String nonce = json.getString("subject.nonce");
				String key = json.getString("subject.key");
				String content = null;
				String owner = null;
				RoomEntity entity=DatabaseManager.getRoomStore().getRoom(activity.roomId);
				// The subject is decrypted from the nonce's bytes, the room's Base64-decoded
				// public and private keys from the local store, and the key field.
				byte[] title = AppController
						.getServiceManager()
						.getCrypto()
						.decryptRoomMsg(nonce.getBytes(),
								Base64.decode(entity.publicKey,
										Base64.DEFAULT),
								Base64.decode(entity.privateKey,
										Base64.DEFAULT), key,
								json.getString("room.subject"));
				content = new String(title);
				owner = json.getString("room.owner");
				activity.room.roomName = content;
				activity.room.ownerId = owner;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Only room type 300001 carries these fields. A level of "ordinary" sets advance to
			// false, and any other level sets it to true.
			if (activity.room.roomType == 300001) {
				try {
					activity.room.allowChange = json.getBoolean("room.allowchange");
					activity.room.maskId = json.getString("room.maskid");
					if ("ordinary".equals(json.getString("room.level"))) {
						activity.room.advance = false;
					} else {
						activity.room.advance = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs whenever a response arrived, even if some parsing failed.
			DatabaseManager.getRoomStore().saveAndNotify(activity.room);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Skips the refresh when the activity is not in the resumed state.
		if (activity.resumed)
			activity.refreshRoomState();
	}
}
