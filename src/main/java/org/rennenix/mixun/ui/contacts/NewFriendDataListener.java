/*
 * Bus listener that keeps the new-friend list in step with incoming notices: a request puts the
 * notice at the top, a response moves the matching peer's entry to the top, and a notify removes
 * the notice and redraws the list twice.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.Handler;
import android.view.View;

import org.rennenix.mixun.data.model.PeerNotice;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.Logger;

class NewFriendDataListener extends EmptyMessageListener {

	final NewFriendActivity activity;

	NewFriendDataListener(NewFriendActivity activity, int channel) {
		super(channel);
		this.activity = activity;
	}

	@Override
	public void onRequest(BusMessage msg) {
		PeerNotice notice = (PeerNotice) msg.getPayload();
		activity.notices.add(0, notice);
		activity.adapter.setItems(activity.notices);
		activity.adapter.notifyDataSetChanged();
		activity.emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(BusMessage msg) {
		PeerNotice notice = (PeerNotice) msg.getPayload();
		int index = -1;
		// The loop keeps the last index with a matching peer id, so with duplicates only that one
		// is removed.
		for (int i = 0; i < activity.notices.size(); i++) {
			if (activity.notices.get(i).peerId.equals(notice.peerId)) {
				index = i;
			}
		}
		if (index >= 0)
			activity.notices.remove(index);
		activity.notices.add(0, notice);
		activity.adapter.notifyDataSetChanged();

	}

	@Override
	public void onNotify(BusMessage msg) {
		PeerNotice notice = (PeerNotice) msg.getPayload();
		Logger.info(NewFriendActivity.TAG, "delete peerid = " + notice.peerId);
		// Removal relies on the notice's equals; the adapter is then reattached to the list view,
		// and a second redraw is posted 800 ms later.
		activity.notices.remove(notice);
		activity.adapter.setItems(activity.notices);
		activity.listView.setAdapter(activity.adapter);
		activity.adapter.notifyDataSetChanged();
		Handler handler = new Handler();
		handler.postDelayed(new AdapterRefreshRunnable(this), 800);
	}

};
