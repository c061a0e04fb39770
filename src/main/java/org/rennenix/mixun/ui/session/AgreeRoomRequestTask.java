/*
 * Accepts a room request off the UI thread. It reads the room id and name from the system message
 * and loads the room's stored private key. It then asks the service to agree and, on success,
 * rewrites and saves the message. The UI step shows a toast on failure and always redraws the
 * adapter's list.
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

class AgreeRoomRequestTask extends AsyncTask<SysMessage, Void, Boolean> {

	final MessageAdapter adapter;
	SysMessage request;
	
	AgreeRoomRequestTask(MessageAdapter adapter) {
		this.adapter = adapter;
	}
	
	protected Boolean agreeRoomRequest(SysMessage... request) {
		this.request = request[0];
		if ( this.request != null ) {
			// extra holds fields joined by "|||", room id first and room name second, so at least
			// two fields are needed. For "r1|||Team|||…", roomId is "r1" and roomName is "Team".
			String[] parts = this.request.extra.split("\\|\\|\\|");
			String roomId = parts[0];
			String roomName = parts[1];
			RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
			KeyPair key = new KeyPair(Base64.decode(room.privateKey, Base64.DEFAULT));
			try {
				boolean success = AppController.getServiceManager().agreeMaskRoomPull(roomId, this.request.peerId, key, roomName);
				if ( success ) {
					String s = adapter.context.getString(R.string.manager_room_agree_request);
					this.request.msg = String.format(s, "[" + roomName + "]", "<" + room.ownerId + ">");
					this.request.msgType = 1006; // 设置同意的房间请求状态
					DatabaseManager.getSysMessageStore().saveAndNotify(this.request);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		if ( !result ) {
			ToastUtils.showToast(adapter.context, adapter.context.getString(R.string.contacts_link_invalid));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected Boolean doInBackground(SysMessage... params) {
		return agreeRoomRequest(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}
}
