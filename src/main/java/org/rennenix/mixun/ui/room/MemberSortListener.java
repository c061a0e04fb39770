/*
 * Re-sorts the activity's member list in place by name, peer id or status, depending on the chosen
 * menu item. It then rebinds the adapter with the sorted list and the current managers and
 * redraws.
 */
package org.rennenix.mixun.ui.room;

import android.content.DialogInterface;

import java.util.Collections;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.ModelFactory;

/**
 * 群成员列表 - 成员排序选项
 */
class MemberSortListener implements android.content.DialogInterface.OnClickListener {
	final NormalRoomMemberActivity activity;
	
	MemberSortListener(NormalRoomMemberActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Skips sorting while there is no member list or it is empty.
		if ((activity.members == null) || (activity.members.size() == 0)) return;
		
		switch (which)
		{
		case R.id.action_menu_sort_by_name:
			// Collections.sort reorders the activity's own list. The adapter is then given that
			// same list again and redrawn, so the grid follows the new order.
			Collections.sort(activity.members, ModelFactory.nameComparator());
			activity.adapter.updateMembers(activity.members, activity.managers);
			activity.adapter.notifyDataSetChanged();
			return;
		case R.id.action_menu_sort_by_peerid:
			Collections.sort(activity.members, ModelFactory.peerIdComparator());
			activity.adapter.updateMembers(activity.members, activity.managers);
			activity.adapter.notifyDataSetChanged();
			return;
		case R.id.action_menu_sort_by_status:
			Collections.sort(activity.members, ModelFactory.statusComparator());
			activity.adapter.updateMembers(activity.members, activity.managers);
			activity.adapter.notifyDataSetChanged();
			return;
		default:
			return;
		}
	}
	
}
