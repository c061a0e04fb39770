/*
 * Opens the detail view for the member at the tapped grid position, which it reads back from the
 * activity's adapter.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.data.model.Contact;

/**
 * 群成员列表 - 列表项点击
 */
class MemberClickListener implements android.widget.AdapterView.OnItemClickListener {
	final NormalRoomMemberActivity activity;
	
	MemberClickListener(NormalRoomMemberActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Contact c = (Contact) activity.adapter.getItem(pos);
		activity.openContactDetail(c);
	}
	
}
