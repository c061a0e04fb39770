/*
 * Refuses a room request off the UI thread. Fields from the system message, the room's stored
 * private key and the typed reason are passed to the service; on success the message is rewritten
 * to a refusal text naming the room and its owner, then saved. A false result shows a toast on the
 * UI thread.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;
import android.util.Base64;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.ToastUtils;

class DenyRoomRequestTask extends AsyncTask<SysMessage, Void, Boolean> {

	final MessageAdapter adapter;
	String reason;
	SysMessage request;
	
	DenyRoomRequestTask(MessageAdapter adapter, String reason) {
		this.adapter = adapter;
		this.reason = reason;
	}
	
	protected Boolean denyRoomRequest(SysMessage... request) {
		this.request = request[0];
		Boolean success = null;
		if ( this.request != null ) {
			// extra holds fields joined by "|||": room id, room name, admin, then a fourth value
			// handed to the service unchanged. For "r1|||Team|||a1|||x", roomId is "r1", roomName
			// is "Team", admin is "a1", and "x" is passed on.
			String[] parts = this.request.extra.split("\\|\\|\\|");
			String roomId = parts[0];
			String admin = parts[2];
			String roomName = parts[1];
			RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
			KeyPair key = new KeyPair(Base64.decode(room.privateKey, Base64.DEFAULT));
			success = AppController.getServiceManager().refuseMaskRoomPull(admin, roomId, parts[3], this.request.peerId, key, this.reason);
			if ( success ) {
				String s = adapter.context.getString(R.string.manager_room_deny_request);
				this.request.msg = String.format(s, "[" + roomName + "]", "<" + room.ownerId + ">");
				this.request.msgType = 1007; // 设置拒绝的房间请求状态
				DatabaseManager.getSysMessageStore().saveAndNotify(this.request);
			}
		}
		return success;
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		if ( !result ) {
			ToastUtils.showToast(adapter.context, adapter.context.getString(R.string.contacts_link_invalid));
		}
	}

	@Override
	protected Boolean doInBackground(SysMessage... params) {
		return denyRoomRequest(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}
}
