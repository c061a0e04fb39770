/*
 * Unpins a notice on the server off the main thread, then moves it in the adapter's list out of
 * the pinned head. doInBackground looks up the room for its type and calls the service. On
 * success, onPostExecute clears the stale flag, lowers topCount and reinserts the notice before
 * the first unpinned entry with an earlier time, or at the end if none is earlier.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.ToastUtils;

class CancelTopTask extends AsyncTask<FeedEntity, Void, Boolean> {

	final NoticeListAdapter adapter;

	CancelTopTask(
			NoticeListAdapter adapter) {
		this.adapter = adapter;
	}

	FeedEntity notice = new FeedEntity();

	@Override
	protected Boolean doInBackground(
			FeedEntity... params) {

		notice = params[0];
		String roomid = notice.roomId;
		String noticeid = notice.uuid;
		RoomEntity r = DatabaseManager.getRoomStore().getRoom(roomid);
		// With no stored room there is no room type, so the task fails without a server call.
		if (r == null)
			return false;
		return AppController.getServiceManager().cancelTopNotice(roomid, noticeid, r.roomType);
	}

	@Override
	protected void onPostExecute(
			Boolean result) {

		if (result) {
			notice.stale = false;

			if (adapter.notices.remove(notice) && adapter.topCount > 0) {
				adapter.topCount--;
			}

			// 按发布时间重新插入到非置顶区域
			for (int i = adapter.topCount; i < adapter.notices.size(); i++) {
				// Example: list [T1, A 12:00, B 10:00], topCount 1, notice at 11:00. At i=1 A is
				// newer and is passed; at i=2 the notice goes before B. A time that fails to parse
				// skips that slot.
				Calendar c1 = Calendar.getInstance();
				try {
					c1.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(notice.time));
					long time1 = c1.getTimeInMillis();
					Calendar c2 = Calendar.getInstance();
					c2.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(((FeedEntity) adapter.notices.get(i)).time));
					long time2 = c2.getTimeInMillis();
					if (time1 > time2) {
						adapter.notices.add(i, notice);
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// 没有更早的公告时放到末尾
			if (!adapter.notices.contains(notice)) {
				adapter.notices.add(notice);
			}

			adapter.notifyDataSetChanged();

			ToastUtils.showToast(adapter.context5, "取消置顶成功");
		} else {
			ToastUtils.showToast(adapter.context5, "取消置顶失败");
		}
		super.onPostExecute(result);
	}

}
