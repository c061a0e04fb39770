/*
 * Dispatches a bottom-sheet choice for one notice to the adapter's matching action, keyed by the
 * item id each entry was added with.
 */
package org.rennenix.mixun.ui.room.notice;

import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.util.DialogUtil;

/**
 * 群组公告弹出菜单点击事件监听器
 * 
 */
class NoticeMenuListener implements DialogInterface.OnClickListener {
	
	final NoticeListAdapter adapter;
	final FeedEntity notice;

	NoticeMenuListener(NoticeListAdapter adapter, FeedEntity n) {
		this.adapter = adapter;
		this.notice = n;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case R.id.action_menu_notice_check:
			adapter.openNotice(notice);
			break;
		case R.id.action_menu_notice_top:
			adapter.setTop(notice);
			break;
		case R.id.action_menu_notice_edit:
			adapter.editNotice(notice);
			break;
		// Deletion waits for a confirm dialog; NoticeConfirmListener reads the adapter and the
		// notice from this listener.
		case R.id.action_menu_notice_delete:
			/*
			 * 删除确认
			 */
			DialogUtil.showConfirmDialog(adapter.context5, R.string.room_notice_del_confirm, new NoticeConfirmListener(this));
			break;
		case R.id.action_menu_notice_cancel_top:
			adapter.cancelTop(notice);
			break;
		// Any other id does nothing.
		default:
		}
	}
}
