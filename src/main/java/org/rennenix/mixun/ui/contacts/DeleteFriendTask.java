/*
 * Removes a friend-request notice from the local store and, when at least one row was deleted,
 * drops it from the activity's list and redraws. A null notice gives 0, so nothing in the UI
 * changes.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PeerNotice;

public class DeleteFriendTask extends
		AsyncTask<PeerNotice, Void, Integer> {
	
	final NewFriendActivity activity;
	PeerNotice peer;

	public DeleteFriendTask(NewFriendActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(PeerNotice... params) {
		peer = params[0];
		int result = 0;
		if (peer != null) {
			result = DatabaseManager.getNewFriendStore().deleteByPeerId(
					peer.peerId);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (result > 0) {
			activity.notices.remove(peer);
			activity.adapter.notifyDataSetChanged();
		}
	}

}
