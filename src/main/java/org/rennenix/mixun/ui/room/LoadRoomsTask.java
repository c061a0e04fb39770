/*
 * Reads the stored room list on a background thread and copies it into the fragment's shared rooms
 * list on the UI thread, then tells MainActivity the list is loaded. The fragment is held weakly,
 * so the results are dropped if it has been collected.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.util.Logger;

class LoadRoomsTask extends AsyncTask<String, Object, List> {

	private final WeakReference fragmentRef;

	public LoadRoomsTask(RoomListFragment fragment) {
		this.fragmentRef = new WeakReference(fragment);
	}

	@Override
	protected List doInBackground(String... params) {
		return fetchRooms(params);
	}

	@Override
	protected void onPostExecute(List result) {
		showRooms(result);
	}

	protected void showRooms(List result) {
		super.onPostExecute(result);
		RoomListFragment listFragment = (RoomListFragment) fragmentRef.get();
		if (listFragment != null) {
			// A null result leaves the current rooms untouched, but the activity is still notified
			// below.
			if (result != null) {
				// Clearing and refilling keeps the same list object that the adapter and the other
				// handlers already hold.
				listFragment.rooms.clear();
				listFragment.rooms.addAll(result);
				listFragment.adapter.setItems(listFragment.rooms);
				listFragment.adapter.notifyDataSetChanged();
			}
			FragmentActivity activity = listFragment.getActivity();
			// The host activity must be a MainActivity, or the cast throws.
			if (activity != null) {
				((MainActivity) activity).onRoomListLoaded();
			}
		}
	}

	protected List fetchRooms(String... params) {
		List roomList = DatabaseManager.getRoomStore().listRooms();
		if (roomList != null) {
			Logger.d(RoomListFragment.TAG, "rooms count = " + roomList.size());
		}
		return roomList;
	}
}
