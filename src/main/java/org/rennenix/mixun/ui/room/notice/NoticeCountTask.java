/*
 * Writes a notice's praise value and praise count to the local store off the main thread. It loads
 * the notice by the uuid in params[0], parses params[1] and params[2] as integers and saves with
 * notification.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FeedEntity;

class NoticeCountTask extends AsyncTask<String, Void, Void> {

	final RoomNoticeDetailActivity activity;

	NoticeCountTask(RoomNoticeDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... params) {
		String uuid = params[0];
		String praise = params[1];
		String pcount = params[2];
		FeedEntity bean = DatabaseManager.getNoticeStore().getByUuid(uuid);
		bean.praise = Integer.parseInt(praise);
		bean.praiseCount = Integer.parseInt(pcount);
		DatabaseManager.getNoticeStore().saveAndNotify(bean);
		return null;
	}

}
