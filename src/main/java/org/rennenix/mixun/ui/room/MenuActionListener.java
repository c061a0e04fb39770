/*
 * Dispatches a room menu choice to the fragment: clearing history or exiting. Exit covers both
 * leaving and dismissing, because showRoomMenu uses the same item id for each; other ids are
 * ignored.
 */
package org.rennenix.mixun.ui.room;

import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.RoomEntity;

class MenuActionListener implements DialogInterface.OnClickListener {
	final RoomListFragment fragment;
	final RoomEntity room;

	MenuActionListener(RoomListFragment fragment, RoomEntity room) {
		this.fragment = fragment;
		this.room = room;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case R.id.action_menu_room_clear_record:
			fragment.confirmDeleteRecords(room);
			break;
		case R.id.action_menu_room_exit:
			fragment.confirmExit(room);
			break;
		default:
			break;
		}
	}
}
