/*
 * Dissolves a room through the sync manager on a background thread and updates the room list when
 * done. The fragment is held weakly, so a finished task does nothing if the fragment is gone. A
 * null or empty result string means failure; any other string is shown to the user as the message.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.Notifier;
import org.rennenix.mixun.util.ToastUtils;

class DismissRoomTask extends AsyncTask<Void, Object, String> {
	/**
	 * Weak so that a pending task does not keep the fragment alive.
	 */
	private final WeakReference fragmentRef;
	private RoomEntity room;

	public DismissRoomTask(RoomListFragment fragment, RoomEntity room) {
		fragmentRef = new WeakReference(fragment);
		this.room = room;
	}

	@Override
	protected String doInBackground(Void... params) {
		return dismissRoom(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showDismissResult(result);
	}

	protected void showDismissResult(String result) {
		super.onPostExecute(result);
		RoomListFragment listFragment = (RoomListFragment) fragmentRef.get();
		if (listFragment != null) {
			FragmentActivity activity = listFragment.getActivity();
			// On failure the list is still redrawn, but nothing is removed.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.showToast(activity,R.string.room_dismiss_failed);
			} else {
				// On success the room leaves the shared list, and any notification tagged with its
				// room id is cancelled.
				listFragment.rooms.remove(room);
				ToastUtils.showToast(activity, result);
				Notifier.cancelIfTagged(activity, room.roomId);
			}
			listFragment.adapter.notifyDataSetChanged();
		}
	}

	protected String dismissRoom(Void... params) {
		return AppController.getSyncManager().dissolveRoom(room.roomId);
	}
}
