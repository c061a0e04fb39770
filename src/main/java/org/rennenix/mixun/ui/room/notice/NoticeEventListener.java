/*
 * Applies bus messages about notices to the open list screen. onRequest inserts a new notice,
 * onResponse redraws one visible row, and onNotify removes a deleted notice; each then refreshes
 * the adapter.
 */
package org.rennenix.mixun.ui.room.notice;

import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.Logger;

/**
 * 群组公告事件监听器
 *
 */
class NoticeEventListener extends EmptyMessageListener {

	final RoomNoticeListActivity activity;

	NoticeEventListener(RoomNoticeListActivity activity, int id) {
		super(id);
		this.activity = activity;
	}

	@Override
	public void onRequest(BusMessage msg) {
		Logger.d(RoomNoticeListActivity.TAG, "add notice...................");

		FeedEntity r = (FeedEntity) msg.getPayload();
		// Inserting at topNotices.size() places the new notice right after the pinned ones at the
		// head.
		activity.notices.add(activity.topNotices.size(), r);
		activity.adapter.setItems(activity.notices);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onResponse(BusMessage msg) {
		FeedEntity r = (FeedEntity) msg.getPayload();

		Logger.d(RoomNoticeListActivity.TAG, "update notice bean, bean = " + r);

		Logger.d(RoomNoticeListActivity.TAG, "bean.praiseCount = " + r.praiseCount);
		// Only the uuid is taken from the payload; the row is redrawn from the FeedEntity already
		// tagged on it.
		activity.adapter.refreshNoticeView(r.uuid);
	}

	@Override
	public void onNotify(BusMessage msg) {
		Logger.d(RoomNoticeListActivity.TAG, "delete notice.................");
		FeedEntity n = (FeedEntity) msg.getPayload();

		if (n != null) {
			if (activity.notices.contains(n)) {
				activity.notices.remove(n);
			}

			activity.adapter.notifyDataSetChanged();
		}
	}

}
