/*
 * Runs the refresh path for the room list. In the background it asks the sync manager to recover
 * rooms, but only when the app is online. On the UI thread it then stops the refresh spinner and
 * starts LoadRoomsTask to reload from the database. Offline, a refresh still reloads the local
 * list.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.Logger;

// 恢复房间列表
class RecoverRoomsTask extends AsyncTask<String, Object, Void> {

	private final WeakReference fragmentRef;

	public RecoverRoomsTask(RoomListFragment fragment) {
		this.fragmentRef = new WeakReference(fragment);
	}

	@Override
	protected Void doInBackground(String... params) {
		return recoverRoomList(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishRecovery(result);
	}

	protected void finishRecovery(Void result) {
		super.onPostExecute(result);
		RoomListFragment listFragment = (RoomListFragment) fragmentRef.get();
		// If the fragment has been collected, the spinner is left alone and no reload starts.
		if (listFragment != null) {
			listFragment.refreshLayout.setRefreshing(false);
			new LoadRoomsTask(listFragment)
					.executeOnExecutor(ThreadPools.fixedPool);
		}
	}

	protected Void recoverRoomList(String... params) {
		Logger.info(RoomListFragment.TAG, "recovery room list");
		if (AppState.getInstance().isOnline()) {
			AppController.getSyncManager().recoverRooms();
		}
		return null;
	}
}
