/*
 * Opens the contact detail screen through the adapter's context for the peer id fixed when the
 * listener is built, passing it under the extra key "peerid".
 */
package org.rennenix.mixun.ui.session;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.ui.contacts.ContactDetailActivity;

/**
 * 联系人详情点击监听器
 *
 */
class ContactDetailClickListener implements View.OnClickListener {

	final ChatListAdapter owner;
	final String peerId;
	
	ContactDetailClickListener(ChatListAdapter owner, String peerId) {
		this.owner = owner;
		this.peerId = peerId;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("peerid", peerId);
		intent.setClass(owner.context, ContactDetailActivity.class);
		owner.context.startActivity(intent);
	}
}
