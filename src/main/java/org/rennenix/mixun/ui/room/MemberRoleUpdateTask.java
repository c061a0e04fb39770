/*
 * Grants or removes manager rights for one peer in the background, then updates the activity's
 * managers set, shows a toast and redraws the grid. The only execute argument is a boolean as
 * text, passed unchanged to setRoomManager.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.util.ToastUtils;

/**
 * 群成员列表 - 成员角色更新
 */
class MemberRoleUpdateTask extends AsyncTask<String, Void, Boolean> {
	final NormalRoomMemberActivity activity;
	protected String peerId;
	private boolean makeManager;
	
	MemberRoleUpdateTask(NormalRoomMemberActivity activity, String peerId) {
		this.activity = activity;
		this.peerId = peerId;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] is expected to be "true" or "false". parseBoolean treats any other text as
		// false.
		boolean success = AppController.getServiceManager().setRoomManager(activity.room.roomId,
				activity.room.ownerId, peerId, params[0], activity.room.roomType);
		if (success) {
			// Set only on success, so a failed call leaves the managers set untouched.
			makeManager = Boolean.parseBoolean(params[0]);
		}
		return Boolean.valueOf(success);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			if (makeManager)
				activity.managers.add(peerId);
			else
				activity.managers.remove(peerId);
			// The toast is chosen after the set is updated. After an add, isManager is true and
			// the upgrade message shows; after a remove, the downgrade message shows.
			if (activity.isManager(peerId))
				ToastUtils.showToast(activity,
						activity.getString(R.string.room_check_member_upgrade_success));
			else{
				ToastUtils.showToast(activity,
						activity.getString(R.string.room_check_member_degrade_success));
			}
			activity.adapter.updateMembers(activity.members, activity.managers);
			activity.adapter.notifyDataSetChanged();
		} else {
			ToastUtils.showToast(activity,
					activity.getString(R.string.room_check_member_action_failed));
		}
		super.onPostExecute(result);
	}
	
}
