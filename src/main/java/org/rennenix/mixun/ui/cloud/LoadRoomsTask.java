/*
 * Loads every room from the notice store off the main thread into the activity's allRooms and logs
 * how many were found. Back on the main thread it hands the list to the adapter and redraws it.
 */
package org.rennenix.mixun.ui.cloud;

import android.os.AsyncTask;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class LoadRoomsTask extends AsyncTask<String, Void, Void> {
	final CloudFileForwardRoomActivity activity;

	LoadRoomsTask(CloudFileForwardRoomActivity activityVar) {
		super();
		this.activity = activityVar;
	}

	protected Void loadRooms(String... array) {
		activity.allRooms = DatabaseManager.getRoomStore().listRooms();
		// The guard only skips the count log when allRooms is null; that null list is still handed
		// to the adapter afterwards.
		if (activity.allRooms != null) {
			Logger.debug(CloudFileForwardRoomActivity.LOG_TAG, "rooms count = "
					+ activity.allRooms.size());
		}
		return null;
	}

	protected void onRoomsLoaded(Void nothing) {
		super.onPostExecute(nothing);
		activity.adapter.setItems(activity.allRooms);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	protected Void doInBackground(String... array) {
		return loadRooms(array);
	}

	@Override
	protected void onPostExecute(Void nothing) {
		onRoomsLoaded(nothing);
	}
}
