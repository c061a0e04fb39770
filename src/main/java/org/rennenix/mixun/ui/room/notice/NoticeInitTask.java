/*
 * Decides off the main thread whether the user may manage the room's notices. Back on the main
 * thread it creates the list adapter if needed, refreshes the options menu when management is
 * allowed, and starts NoticeRefreshTask. The adapter is created before that task starts because
 * the task writes into activity.adapter.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.task.ThreadPools;

class NoticeInitTask extends AsyncTask<Void, Void, Boolean> {

	final RoomNoticeListActivity activity;

	NoticeInitTask(RoomNoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(
			Void... params) {

		try {

			/*
			 * 创建者就是群主,直接获取权限
			 */
			if (DatabaseManager.getUserId().equals(DatabaseManager.getRoomStore().getOwnerId(activity.roomId))) {
				activity.isManager = true;
			} else {
				activity.isManager = AppController.getServiceManager().isRoomManager(activity.roomId, activity.roomType);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return activity.canManage();
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// initialize
		if (activity.adapter == null) {
			activity.adapter = new NoticeListAdapter(activity, activity.notices, R.layout.room_notice_list_item, activity.listView, activity.roomType,
					activity.isManager, activity.isOwner, activity.roomId);
			activity.listView.setAdapter(activity.adapter);
		}

		// 刷新menu
		if (result) {
			activity.invalidateOptionsMenu();
		}

		new NoticeRefreshTask(activity).executeOnExecutor(ThreadPools.fixedPool, new String[] { activity.roomId });

		super.onPostExecute(result);
	}

}
