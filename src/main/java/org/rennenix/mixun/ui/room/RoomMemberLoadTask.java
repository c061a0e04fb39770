/*
 * Loads the room's member list through the sync manager in the background. Back on the main
 * thread, it swaps the list into the activity's normalMembers, notifies normalMemberAdapter and
 * shows the new size in both roomCountText and totalCountText. A null result changes nothing.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;

/**
 * 群信息 - 加载群成员(马甲): 马甲群普通参与者查看时
 */
class RoomMemberLoadTask extends AsyncTask<String, Void, List> {

	final NRoomInfoActivity activity;

	RoomMemberLoadTask(NRoomInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List doInBackground(String... params) {
		return AppController.getSyncManager().getMembers(activity.roomId);
	}

	@Override
	protected void onPostExecute(List result) {
		super.onPostExecute(result);
		if (result != null) {
			activity.normalMembers.clear();
			activity.normalMembers.addAll(result);
			activity.normalMemberAdapter.notifyDataSetChanged();
			activity.setFormattedText(activity.roomCountText, R.string.roominfo_total_count,
					String.valueOf(activity.normalMembers.size()));
			activity.setFormattedText(activity.totalCountText, R.string.roominfo_total_count,
					String.valueOf(activity.normalMembers.size()));
		}
	}
}
