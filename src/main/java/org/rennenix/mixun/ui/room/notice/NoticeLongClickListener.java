/*
 * Opens the action sheet for a long-pressed notice row. Returning true consumes the press, so the
 * row's click listener does not also fire.
 */
package org.rennenix.mixun.ui.room.notice;

import android.view.View;

import org.rennenix.mixun.data.model.FeedEntity;

class NoticeLongClickListener implements View.OnLongClickListener {

	final NoticeListAdapter adapter;

	NoticeLongClickListener(NoticeListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		// Tag是item本身
		FeedEntity notice = (FeedEntity) v.getTag();
		adapter.showActionSheet(notice);
		return true;
	}
}
