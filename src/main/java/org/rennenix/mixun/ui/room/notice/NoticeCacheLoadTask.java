/*
 * Loads a room's notices from the local store off the main thread, showing the progress spinner
 * meanwhile. If any exist, it replaces the activity's list in place and rebinds the adapter.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.ToastUtils;

class NoticeCacheLoadTask extends AsyncTask<String, Void, List> {

	final RoomNoticeListActivity activity;

	NoticeCacheLoadTask(RoomNoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List doInBackground(String... params) {
		String rid = params[0];
		List list = DatabaseManager.getNoticeStore().getByRoomId(rid);
		return list;
	}

	@Override
	protected void onPreExecute() {
		activity.setProgressBarIndeterminateVisibility(true);
	}

	@Override
	protected void onPostExecute(List result) {

		activity.setProgressBarIndeterminateVisibility(false);

		// A null result leaves the current list untouched.
		if (result == null) {

		} else {
			// An empty result shows a toast but keeps whatever is already listed.
			if (result.size() == 0) {
				ToastUtils.showToast(activity, "暂无公告");
			} else {
				activity.notices.clear();
				activity.notices.addAll(result);
				activity.adapter.setItems(activity.notices);
				activity.adapter.notifyDataSetChanged();
			}
		}

		super.onPostExecute(result);
	}

}
