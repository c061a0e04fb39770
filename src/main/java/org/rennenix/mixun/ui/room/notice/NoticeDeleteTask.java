/*
 * Deletes a notice on the server off the main thread and toasts the outcome; it does not change
 * the adapter's list itself.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.util.ToastUtils;

class NoticeDeleteTask extends AsyncTask<String, Void, Boolean> {

	final NoticeListAdapter adapter;

	NoticeDeleteTask(NoticeListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected Boolean doInBackground(String... params) {

		/*
		 * 删除群内公告(公告UUID)
		 */
		String rid = params[0];
		String noticeUuid = params[2];

		// The room type comes from the adapter rather than from a room-store lookup.
		return AppController.getServiceManager().deleteRoomNotice(rid, noticeUuid, adapter.roomType);

	}

	@Override
	protected void onPostExecute(Boolean result) {

		super.onPostExecute(result);

		// The messages come from string resources, unlike the literal texts in the pin tasks.
		if (result) {
			ToastUtils.showToast(adapter.context5, adapter.context5.getString(R.string.room_notice_del_success));
		} else {
			ToastUtils.showToast(adapter.context5, adapter.context5.getString(R.string.room_notice_del_failed));
		}

	}

}
