/*
 * Shows the action menu for the long-pressed member, which it reads back from the activity's
 * adapter by position. It returns true to consume the long press, so no ordinary click follows.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.data.model.Contact;

/**
 * 群成员列表 - 列表项长按
 */
class MemberLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
	final NormalRoomMemberActivity activity;
	
	MemberLongClickListener(NormalRoomMemberActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		Contact c = (Contact) activity.adapter.getItem(pos);
		activity.showMemberMenu(c);
		return true;
	}
	
}
