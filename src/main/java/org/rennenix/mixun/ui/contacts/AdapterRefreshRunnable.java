/*
 * Redraws the new-friend activity's list when run; NewFriendDataListener posts it with a delay
 * after a deletion.
 */
package org.rennenix.mixun.ui.contacts;

class AdapterRefreshRunnable implements Runnable {
	final NewFriendDataListener listener;

	AdapterRefreshRunnable(NewFriendDataListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.adapter.notifyDataSetChanged();
	}

}
