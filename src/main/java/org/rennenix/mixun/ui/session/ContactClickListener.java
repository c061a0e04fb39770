/*
 * Tapping a message row opens ContactDetailActivity for that message's peer, using the adapter's
 * context to start it.
 */
package org.rennenix.mixun.ui.session;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.ui.contacts.ContactDetailActivity;

class ContactClickListener implements View.OnClickListener
{
	final MessageAdapter	adapter;

	ContactClickListener(final MessageAdapter messageAdapter)
	{
		adapter = messageAdapter;
	}

	@Override
	public void onClick(View v)
	{
		// MessageAdapter attaches this listener only to type 1003 rows, and it sets the tag on
		// those same rows, so the tag holds a SysMessage whenever this runs.
		final SysMessage message = (SysMessage) v.getTag();
		final Intent intent = new Intent();
		// The detail screen reads the peer id under the extra key "peerid".
		intent.putExtra("peerid", message.peerId);
		intent.setClass(adapter.context, ContactDetailActivity.class);
		adapter.context.startActivity(intent);
	}
}
