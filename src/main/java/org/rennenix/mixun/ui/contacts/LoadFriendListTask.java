/*
 * Loads every stored friend-request notice in the background and, on the main thread, makes that
 * list the activity's notices and the adapter's items, then shows the empty view only when it has
 * no entries. A null result changes nothing.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PeerNotice;

public class LoadFriendListTask extends
		AsyncTask<Void, Void, List<PeerNotice>> {

	final NewFriendActivity activity;

	public LoadFriendListTask(NewFriendActivity activity) {
		super();
		this.activity = activity;
	}

	protected List<PeerNotice> loadFriends(Void... params) {
		return DatabaseManager.getNewFriendStore().getAll();
	}

	protected void onFriendsLoaded(List<PeerNotice> notices) {
		if (notices != null) {
			// The old list is emptied before the field is swapped, so anything still holding the
			// old list object sees no entries.
			this.activity.notices.clear();
			this.activity.notices = notices;
			this.activity.adapter.setItems(this.activity.notices);
			this.activity.adapter.notifyDataSetChanged();
			if(activity.notices.size() == 0){
				activity.emptyView.setVisibility(View.VISIBLE);
			}else{
				activity.emptyView.setVisibility(View.GONE);
			}
			
		}
		super.onPostExecute(notices);
	}

	@Override
	protected List<PeerNotice> doInBackground(Void... params) {
		return loadFriends(params);
	}

	@Override
	protected void onPostExecute(List<PeerNotice> result) {
		onFriendsLoaded(result);
	}

}
