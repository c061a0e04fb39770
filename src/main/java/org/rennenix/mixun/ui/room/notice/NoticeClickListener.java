/*
 * Opens the detail screen for a tapped notice row; the clicked view's tag holds the row's
 * FeedEntity, set in bindNotice.
 */
package org.rennenix.mixun.ui.room.notice;

import android.view.View;

import org.rennenix.mixun.data.model.FeedEntity;

/**
 * 公告点击事件响应监听器
 *
 */
class NoticeClickListener implements View.OnClickListener {
	final NoticeListAdapter adapter;
	
	NoticeClickListener(NoticeListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		FeedEntity notice = (FeedEntity) v.getTag();
		adapter.openNotice(notice);
	}
}
