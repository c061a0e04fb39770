/*
 * Opens the chat behind a tapped search row from the NoticeInfo that SearchResultAdapter stores as
 * the row's tag; the adapter's isSession flag picks a one-to-one chat by peerId or a room chat by
 * extraId, both positioned at msgId.
 */
package org.rennenix.mixun.ui.search;

import android.view.View;

import org.rennenix.mixun.data.model.NoticeInfo;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.session.SessionChatActivity;

class ResultClickListener implements View.OnClickListener {
	final SearchResultAdapter owner;

	ResultClickListener(SearchResultAdapter adapter) {
		this.owner = adapter;
	}

	@Override
	public void onClick(View v) {
		NoticeInfo notice = (NoticeInfo) v.getTag();
		// Section headers (category 1) carry no chat target, so taps on them do nothing.
		if (notice != null && notice.category != 1) {
			if (owner.isSession) {
				SessionChatActivity.openChat(notice.peerId, notice.msgId);
			} else {
				RoomChatActivity.start(notice.extraId, notice.msgId);
			}
		}
	}
}
