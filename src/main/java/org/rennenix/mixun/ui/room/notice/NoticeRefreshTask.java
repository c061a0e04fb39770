/*
 * Fetches the room's notices through the activity, then puts the server's pinned notices at the
 * head, replacing their stored copies and any duplicate in the list. A null fetch falls back to
 * NoticeCacheLoadTask. Otherwise the result replaces the activity's list, and topNotices and
 * currentUuid are handed to the activity.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FeedEntity;

/**
 * 刷新公告列表任务，置顶公告排在最前
 *
 */
class NoticeRefreshTask extends AsyncTask<String, Void, List> {

	final RoomNoticeListActivity activity;

	List topNotices;

	/**
	 * Uuid of the last pinned notice processed.
	 */
	String currentUuid;

	NoticeRefreshTask(RoomNoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List doInBackground(String... params) {
		String rid = params[0];
		List list = activity.fetchNotices(rid);

		if (list != null) {
			topNotices = AppController.getSyncManager().getTopNotices(rid);
			// 如果取到置顶的notice为null或者其size为0，则说明没有置顶的公告消息。
			if (null != topNotices && topNotices.size() != 0) {

				// Each pinned notice is inserted at index 0, so they end up reversed: pinned [P1,
				// P2] gives [P2, P1, ...].
				for (FeedEntity notice : (List<FeedEntity>) topNotices) {
					if (DatabaseManager.getNoticeStore().exists(notice.uuid)) {
						DatabaseManager.getNoticeStore().deleteByUuid(notice.uuid);
					}
					/*
					 * 更新公告
					 */
					notice.save();
					currentUuid = notice.uuid;
					/*
					 * 如果是置顶的公告数据，需要去除list中的相同数据
					 */
					for (int i = 0; i < list.size(); i++) {
						// Only the first list entry with the same uuid is removed.
						if (null != currentUuid && currentUuid.equals(((FeedEntity) list.get(i)).uuid)) {
							list.remove(i);
							break;
						}
					}
					list.add(0, notice);
				}

			}

		}

		return list;

	}

	@Override
	protected void onPreExecute() {
		activity.setProgressBarIndeterminateVisibility(true);
	}

	@Override
	protected void onPostExecute(List result) {

		activity.setProgressBarIndeterminateVisibility(false);

		if (result == null) {
			new NoticeCacheLoadTask(activity).execute(new String[] { activity.roomId });
		} else {
			activity.topNotices = topNotices;
			// topCount and currentUuid change only when there are pinned notices.
			if (null != topNotices && topNotices.size() != 0) {
				/*
				 * 设置公告置顶数量。
				 */
				activity.adapter.setTopCount(topNotices.size());
				activity.currentUuid = currentUuid;
			}
			activity.notices.clear();
			activity.notices.addAll(result);
			activity.adapter.setItems(activity.notices);

			activity.adapter.notifyDataSetChanged();
		}

		// This runs in both branches, so the spinner stops even when falling back to the cache.
		activity.refreshLayout.setRefreshing(false);

		super.onPostExecute(result);

	}

}
