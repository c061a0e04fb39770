/*
 * Runs when the user confirms clearing a room's history. It resets the unread count, deletes the
 * room's messages and file extras, clears the stored last message, then posts a bus message and
 * redraws the list.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.util.ConfirmCallback;

class DeleteRecordListener implements ConfirmCallback {
	final RoomListFragment fragment;
	final RoomEntity room;

	DeleteRecordListener(RoomListFragment fragment, RoomEntity room) {
		this.fragment = fragment;
		this.room = room;
	}

	@Override
	public void onConfirm(Object arg) {
		DatabaseManager.getRoomStore().clearUnread(room.roomId);
		DatabaseManager.getRoomMessageStore().deleteByRoom(room.roomId);
		// A null message is passed because no messages remain for the room.
		DatabaseManager.getRoomMessageStore().updateRoomLastMessage(room, null);
		DatabaseManager.getFileExtraStore().deleteByExtraId(room.roomId);
		// Id 14 matches the id RoomListFragment gives its RoomEventSubscriber.
		MessageBus.post3(new BusMessage(14, null));
		fragment.adapter.notifyDataSetChanged();
	}
}
