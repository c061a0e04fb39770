/*
 * Removes one member from the room in the background, then updates the screen on the UI thread.
 * The member comes in as the first execute argument and is kept in a field so onPostExecute knows
 * which entry to remove.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.util.ToastUtils;

/**
 * 群成员列表 - 踢人
 */
class MemberKickTask extends AsyncTask<Contact, Void, Boolean> {
	final NormalRoomMemberActivity activity;
	private Contact member;
	
	MemberKickTask(NormalRoomMemberActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Boolean doInBackground(Contact... contacts) {
		member = contacts[0];
		// A member who is listed as a manager first has the manager role cleared. That call's
		// result is not checked, and only the kick's result decides success.
		if (activity.managers.contains(member.peerId)) 
			AppController.getServiceManager().setRoomManager(activity.room.roomId, activity.room.ownerId, member.peerId,
					String.valueOf(false), activity.room.roomType);
		return Boolean.valueOf(AppController.getServiceManager().kickMember(
				activity.roomId, member.peerId));
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			// Takes the member out of the activity's shared list before the title count and the
			// grid are refreshed, so both show the new size.
			activity.members.remove(member);
			activity.updateTitleCount(activity.members.size());
			activity.adapter.notifyDataSetChanged();
			ToastUtils.showToast(activity,
					activity.getString(R.string.room_check_member_kick_success));
		} else {
			ToastUtils.showToast(activity,
					activity.getString(R.string.room_check_member_kick_failed));
		}
	}
	
}
