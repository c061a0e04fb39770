/*
 * Creates a room from the AddRoomActivity form on a background thread, then reports the outcome on
 * the UI thread. createRoom reads the form, asks the service manager for either a mask room or a
 * normal room, turns the key strings in the reply into a key pair, and registers the room locally
 * through the sync manager. Along the way it writes the room id, owner, nonce and both encoded
 * keys into the activity's fields. onPreExecute disables the create button and showResult enables
 * it again, so the button can't start a second request while one is pending.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.util.Log;

import org.abstractj.kalium.keys.KeyPair;
import org.apache.commons.codec.binary.Base64;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.util.ToastUtils;
import org.json.JSONException;
import org.json.JSONObject;

class CreateRoomTask extends AsyncTask<String, Object, Boolean> {

	/**
	 * Set when the service call throws ReportException, so showResult shows the timeout toast
	 * instead of the generic failure one.
	 */
	private boolean timedOut;
	private JSONObject response = null;
	final AddRoomActivity activity;

	CreateRoomTask(AddRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return createRoom(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		activity.createButton.setEnabled(false);
		super.onPreExecute();
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		// Re-enabled on every outcome; on success the same button is rewired to the invite step
		// instead of creating another room.
		activity.createButton.setEnabled(true);
		// 发起聊天成功
		if (result) {
			ToastUtils.showToast(activity, activity.getString(R.string.room_create_success));
			activity.createButton.setText(R.string.room_create_invite_member);
			activity.createButton.setOnClickListener(activity.periodClickListener);
		} else if (timedOut) {
			// 发起群时请求超时
			ToastUtils.showToast(activity, R.string.room_create_timeout_failed);
		} else {
			// 发起群失败
			ToastUtils.showToast(activity, R.string.room_create_failed);
		}
	}

	protected Boolean createRoom(String... params) {

		activity.draftRoomName = activity.roomNameInput.getText().toString().trim();
		boolean maskRoom = activity.maskRoomCheck.isChecked();
		boolean changeRole = activity.changeRoleCheck.isChecked();
		boolean advance = activity.advanceCheck.isChecked();

		String decryptedPassword = Preferences.getInstance().getDecryptedPassword();
		String levelConf = null;

		// The level string sent to the server and the advance flag later passed to the sync
		// manager both come from the same checkbox.
		if (advance) {
			levelConf = "advanced";
		} else {
			levelConf = "ordinary";
		}

		// 发起隐身群
		if (maskRoom) {
			try {
				response = AppController.getServiceManager().createMaskroom(activity.draftRoomName, String.valueOf(activity.periodSeconds), levelConf,
						Boolean.toString(changeRole), decryptedPassword);
			} catch (ReportException e) {
				e.printStackTrace();
				timedOut = true;
				// Any ReportException ends the task here and is shown to the user as a timeout.
				return false;
			}
			// The value stored here goes to the sync manager's createRoom below as the room's
			// period index.
			activity.selectedPeriodIndex = 300001;

		} else {

			try {
				response = AppController.getServiceManager().createNormalRoom(activity.draftRoomName, decryptedPassword);
			} catch (ReportException e) {
				e.printStackTrace();
				timedOut = true;
				return false;
			}
			activity.selectedPeriodIndex = 300000;
		}

		// A null response counts as failure with timedOut still false, so the generic failure
		// toast is shown.
		if (response != null) {
			try {
				// getString throws JSONException if a key is absent, so any missing field makes
				// the task return false before the room is created locally.
				activity.roomId = response.getString("room.id");
				activity.ownerId = response.getString("room.owner");
				Log.v(AddRoomActivity.TAG, "roomid ="+activity.roomId);
				String priKeyStr = response.getString("room.private");
				String pubKeyStr = response.getString("room.public");
				activity.draftTag = response.getString("room.nonce");

				// decryptKeyPair builds the KeyPair from the server's key strings using the room
				// nonce and the user's password; both keys are then stored Base64-encoded in the
				// activity.
				KeyPair keyPair = AppController.getServiceManager().decryptKeyPair(activity.draftTag,
						decryptedPassword, pubKeyStr, priKeyStr);

				activity.inviteList = new String(Base64.encodeBase64(keyPair.getPublicKey().toBytes()));
				activity.memberIds = new String(Base64.encodeBase64(keyPair.getPrivateKey().toBytes()));

				String createDate = response.getString("room.createtime");
				String maskroomId = "";
				if ("RoomInfo".equals(response.getString("type"))) {
				}
				// Only this type reads a mask id; for any other type it stays the empty string.
				if ("MaskroomInfo".equals(response.getString("type"))) {
					maskroomId = response.getString("room.maskid");
				}
				AppController.getSyncManager().createRoom(activity.roomId, activity.ownerId, activity.draftRoomName, "",
						createDate, activity.selectedPeriodIndex, 1, maskroomId, changeRole, advance, activity.memberIds,
						activity.inviteList, activity.draftTag);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
}
