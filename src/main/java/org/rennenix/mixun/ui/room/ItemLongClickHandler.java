/*
 * Opens the action menu for the long-pressed room; returning true marks the long press as
 * consumed, so the list does not also treat it as a click.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.data.model.RoomEntity;

// 长按显示菜单
class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {
	final RoomListFragment fragment;
	ItemLongClickHandler(RoomListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		RoomEntity item = (RoomEntity) fragment.adapter.getItem(position);
		fragment.showRoomMenu(item);
		return true;
	}
}
