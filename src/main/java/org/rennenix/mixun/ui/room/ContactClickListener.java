/*
 * Opens ContactDetailActivity for the peer id stored as the clicked view's tag, passing it as the
 * "peerid" extra. A null or empty tag does nothing.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import org.rennenix.mixun.ui.contacts.ContactDetailActivity;

class ContactClickListener implements View.OnClickListener {

	final RoomCloudFileAdapter adapter;

	ContactClickListener(RoomCloudFileAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View paramView) {
		// The tag must be a String; any other type throws ClassCastException here.
		String peerid = (String) paramView.getTag();
		if (TextUtils.isEmpty(peerid))
			return;
		Intent localIntent = new Intent();
		localIntent.putExtra("peerid", peerid);
		localIntent
				.setClass(adapter.context4, ContactDetailActivity.class);
		adapter.context4.startActivity(localIntent);
	}
}
