/*
 * Handles a tap on a room in the list. It always cancels any pending room recovery, then either
 * stops an active pull-to-refresh or opens the chat for the tapped room.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.api.RoomManager;
import org.rennenix.mixun.data.model.RoomEntity;

/** 进入房间会话聊天
 */
class ItemClickHandler implements AdapterView.OnItemClickListener {

	final RoomListFragment fragment;

	ItemClickHandler(RoomListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		RoomManager.getInstance().cancelRecoverRooms();
		// While refreshing, the tap only stops the spinner and no room is opened.
		if (fragment.refreshLayout.isRefreshing()) {
			fragment.refreshLayout.setRefreshing(false);
		} else {
			RoomEntity item = (RoomEntity)fragment.adapter.getItem(position);
			RoomChatActivity.start(item.roomId, null);
		}
	}
}
