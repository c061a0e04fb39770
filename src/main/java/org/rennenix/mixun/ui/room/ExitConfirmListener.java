/*
 * Starts the room dismissal after the user confirms exit or dismiss; the task runs on the app's
 * fixed thread pool rather than AsyncTask's default serial executor.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ConfirmCallback;

class ExitConfirmListener implements ConfirmCallback {
	final RoomListFragment fragment;
	final RoomEntity room;

	ExitConfirmListener(RoomListFragment fragment, RoomEntity room) {
		this.fragment = fragment;
		this.room = room;
	}

	@Override
	public void onConfirm(Object arg) {
		new DismissRoomTask(fragment, room).executeOnExecutor(ThreadPools.fixedPool);
	}
}
