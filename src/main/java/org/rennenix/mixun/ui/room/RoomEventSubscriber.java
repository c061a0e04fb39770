/*
 * Applies room bus messages to the fragment's shared rooms list; each message carries a RoomEntity
 * payload. onRequest inserts the room at the top, onResponse moves it to the top and onNotify
 * removes it; each then redraws the list.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

/**
 * 
 *  事件捕获
 */
class RoomEventSubscriber extends EmptyMessageListener {
	final RoomListFragment fragment;

	RoomEventSubscriber(RoomListFragment fragment, int id) {
		super(id);
		this.fragment = fragment;
	}

	@Override
	public void onRequest(BusMessage message) {
		RoomEntity room = (RoomEntity) message.getPayload();
		fragment.rooms.add(0, room);
		fragment.adapter.setItems(fragment.rooms);
		fragment.adapter.notifyDataSetChanged();
	}

	@Override
	public void onResponse(BusMessage message) {
		RoomEntity room = (RoomEntity) message.getPayload();
		// 移到列表顶部
		fragment.rooms.remove(room);
		// If remove found no equal entry, this still adds the room, so the list grows by one.
		fragment.rooms.add(0, room);
		fragment.adapter.notifyDataSetChanged();
	}

	@Override
	public void onNotify(BusMessage message) {
		RoomEntity room = (RoomEntity) message.getPayload();
		fragment.rooms.remove(room);
		fragment.adapter.notifyDataSetChanged();
	}
}
