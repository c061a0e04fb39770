/*
 * Opens ContactDetailActivity for the owner id that bindItemContent stores as the avatar's tag,
 * passing it as the "peerid" extra. A null or empty tag does nothing.
 */
package org.rennenix.mixun.ui.cloud;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import org.rennenix.mixun.ui.contacts.ContactDetailActivity;

class OwnerClickListener implements View.OnClickListener {
	final CloudFileAdapter adapter;
	OwnerClickListener(CloudFileAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		String peerId = (String) v.getTag();
		if (!TextUtils.isEmpty(peerId)) {
			Intent intent = new Intent();
			intent.putExtra("peerid", peerId);
			intent.setClass(adapter.context2, ContactDetailActivity.class);
			adapter.context2.startActivity(intent);
		}
	}
}
