/*
 * Pins a notice on the server off the main thread. On success it moves the notice to the head of
 * the adapter's list and marks it as the only stale, pinned entry. The room type comes from the
 * local room store, and a missing room counts as failure.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.ToastUtils;

class SetTopTask extends AsyncTask<FeedEntity, Void, Boolean> {

	final NoticeListAdapter adapter;

	SetTopTask(NoticeListAdapter adapter) {
		this.adapter = adapter;
	}

	FeedEntity notice = new FeedEntity();

	@Override
	protected Boolean doInBackground(FeedEntity... params) {

		notice = params[0];
		String roomid = notice.roomId;
		String noticeid = notice.uuid;
		RoomEntity r = DatabaseManager.getRoomStore().getRoom(roomid);

		if (r == null)
			return false;

		return AppController.getServiceManager().setRoomNoticeTop(roomid, noticeid, r.roomType);
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (result) {
			// Other entries get stale set to false. Removing at i and adding at 0 shifts earlier
			// items right, so the next index still holds the next unvisited entry: [A, N, C]
			// becomes [N, A, C], with C still at index 2.
			for (int i = 0; i < adapter.notices.size(); i++) {
				if (notice.uuid.equals(((FeedEntity) adapter.notices.get(i)).uuid)) {
					((FeedEntity) adapter.notices.get(i)).stale = true;

					adapter.notices.remove(adapter.notices.get(i));
					adapter.notices.add(0, notice);
				} else {
					((FeedEntity) adapter.notices.get(i)).stale = false;
				}
			}

			adapter.notifyDataSetChanged();

			ToastUtils.showToast(adapter.context5, "置顶成功");
		} else {
			ToastUtils.showToast(adapter.context5, "置顶失败");
		}
		super.onPostExecute(result);
	}

}
