/*
 * Fetches the next older page of notices from the sync service off the main thread and appends it
 * to the activity's list. If search is open, the search filter is reapplied.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class NoticeMoreLoadTask extends AsyncTask<Void, Void, List> {

	final RoomNoticeListActivity activity;

	NoticeMoreLoadTask(RoomNoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List doInBackground(Void... params) {

		List list = null;

		int s, e;

		/*
		 * 根据公告总数与当前数据个数计算下标：结束下标 = 总数 - 当前个数 - 1，
		 * 起始下标 = 结束下标 - 20（结束下标不大于20时为0）
		 */
		e = activity.noticeTotal - activity.notices.size() - 1;

		if (e > 20) {
			s = e - 20;
		} else {
			s = 0;
		}
		if (s < 0 || e < 0) {
		} else {
			Logger.d(RoomNoticeListActivity.TAG, "MoreNoticeTask, start = " + s + ", end = " + e);
			list = AppController.getSyncManager().getNotices(activity.roomId, String.valueOf(s), String.valueOf(e));
			// An empty or null page clears the room's cached notices.
			if (list == null || list.size() == 0) {
				activity.notices.size();
				DatabaseManager.getNoticeStore().clearNotices(activity.roomId);
			}
		}

		return list;
	}

	@Override
	protected void onPostExecute(List result) {

		// Cleared first so NoticeScrollListener can start another load.
		activity.isLoadingMore = false;

		if (result != null) {
			activity.notices.addAll(result);
		}

		if (activity.isSearching) {
			activity.applyFilter(activity.searchText);
		} else {
			activity.adapter.setItems(activity.notices);
		}

		activity.adapter.notifyDataSetChanged();

		super.onPostExecute(result);

	}
}
