/*
 * Sends the new state of a room-info switch to UpdateRoomLevelTask on the fixed pool, encoded as
 * the string "1" when checked and "0" when not.
 */
package org.rennenix.mixun.ui.room;

import android.widget.CompoundButton;

import org.rennenix.mixun.task.ThreadPools;

class RoomInfoCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final NRoomInfoActivity activity;
	RoomInfoCheckedListener(NRoomInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		int i = isChecked ? 1 : 0;
		new UpdateRoomLevelTask(activity).executeOnExecutor(ThreadPools.fixedPool,
				String.valueOf(i));
	}
}
