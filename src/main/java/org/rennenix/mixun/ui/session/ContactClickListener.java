package org.rennenix.mixun.ui.session;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.data.model.Message2;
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
		final Message2 message = (Message2) v.getTag();
		final Intent intent = new Intent();
		intent.putExtra("peerid", message.peerId);
		intent.setClass(adapter.context, ContactDetailActivity.class);
		adapter.context.startActivity(intent);
	}
}
