/*
 * Opens the contact detail screen for the tapped notice, passing its peer id under the "peerid"
 * extra; the position indexes the activity's notices directly, and a null entry does nothing.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.data.model.PeerNotice;

class NewFriendItemClickListener implements AdapterView.OnItemClickListener {

	final NewFriendActivity activity;

	NewFriendItemClickListener(NewFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PeerNotice notice = activity.notices.get(position);
		if (notice != null) {
			Intent intent = new Intent();
			intent.setClass(activity, ContactDetailActivity.class);
			intent.putExtra("peerid", notice.peerId);
			activity.startActivity(intent);
		}
	}

}
