/*
 * Sends a room invite in the background for the peer ids given as execute arguments. It uses the
 * key passed at construction and the room's private and public keys, and gives no result back to
 * the UI.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;

/**
 * 群组 - 邀请联系人
 */
class RoomInviteTask extends AsyncTask<String, Void, Void> {
	final NRoomInfoActivity activity;
	private String key;
	
	RoomInviteTask(NRoomInfoActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		AppController.getSyncManager().sendInviteToManagers(activity.roomId, params, key, activity.room.privateKey, activity.room.publicKey);
		return null;
	}
}
