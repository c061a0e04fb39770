/*
 * Promotes or demotes one room member on a background thread; the first execute argument is "true"
 * or "false" and goes to setRoomManager unchanged. On success the activity's managerIds are
 * updated inside doInBackground. onPostExecute then picks the upgrade or degrade toast by asking
 * isManager again, before rebinding the adapter.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.util.ToastUtils;

//提升／取消管理员的异步Task
class SetManagerRoleTask extends AsyncTask<String, Void, Boolean> {
	final MaskRoomMemberForOwnerActivity activity;
	protected String memberId;

	SetManagerRoleTask(MaskRoomMemberForOwnerActivity activity, String id) {
		this.activity = activity;
		this.memberId = id;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		boolean Ismanager = AppController.getServiceManager().setRoomManager(activity.room.roomId,
				activity.room.ownerId, memberId, arg0[0], activity.room.roomType);
		if (Ismanager) {
			// parseBoolean is true only for "true", ignoring case, so any other argument is
			// handled as a demotion here.
			if (Boolean.parseBoolean(arg0[0])) {
				activity.managerIds.add(memberId);
			} else {
				activity.managerIds.remove(memberId);
			}
		}
		return Ismanager;
	}

	protected void onPostExecute(Boolean result) {
		if (result) {
			if (activity.isManager(memberId)) {
				ToastUtils
						.showToast(
								activity,
								activity.getString(R.string.room_check_member_upgrade_success));
			} else
				ToastUtils
						.showToast(
								activity,
								activity.getString(R.string.room_check_member_degrade_success));
			activity.memberAdapter.setMembers(activity.allMembers,
					activity.managerIds);
			activity.memberAdapter.notifyDataSetChanged();
		} else {
			ToastUtils.showToast(activity,
					activity.getString(R.string.room_check_member_action_failed));
		}
		super.onPostExecute(result);
	}
}
