/*
 * Fetches the room's members through the sync manager in the background. On the main thread it
 * replaces the activity's maskMembers with the pair's first element cast to a Collection,
 * refreshes maskMemberAdapter and writes the new size into both roomCountText and totalCountText.
 * A null result leaves the list and labels unchanged.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.util.Pair;

import java.util.Collection;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;

/**
 * 群信息 - 加载群成员(联系人): 普通群, 或马甲群的群主/管理员查看时
 */
class RoomMaskMemberLoadTask extends AsyncTask<String, Void, Pair> {

	final NRoomInfoActivity activity;

	RoomMaskMemberLoadTask(NRoomInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Pair doInBackground(String... params) {
		return AppController.getSyncManager().getMembers2(activity.roomId);
	}

	@Override
	protected void onPostExecute(Pair result) {
		super.onPostExecute(result);
		if (result != null) {
			activity.maskMembers.clear();
			activity.maskMembers.addAll((Collection) result.first);
			activity.maskMemberAdapter.notifyDataSetChanged();
			activity.setFormattedText(activity.roomCountText, R.string.roominfo_total_count,
					String.valueOf(activity.maskMembers.size()));
			activity.setFormattedText(activity.totalCountText, R.string.roominfo_total_count,
					String.valueOf(activity.maskMembers.size()));
		}
	}
}
