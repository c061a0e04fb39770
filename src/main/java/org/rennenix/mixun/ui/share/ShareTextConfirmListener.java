/*
 * Confirm handler for a text share: it clears sharing, dismisses the dialog, and submits the same
 * text to each selected contact's peerId. It then starts MainActivity and finishes the share
 * activity.
 */
package org.rennenix.mixun.ui.share;

import android.view.View;

import java.util.Iterator;
import java.util.List;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.MainActivity;

class ShareTextConfirmListener implements View.OnClickListener {
	final ShareContactFragment fragment;
	final List items;
	final String text;
	ShareTextConfirmListener(ShareContactFragment fragment, List items, String text){
		this.fragment = fragment;
		this.items = items;
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		this.fragment.sharing = false;
		this.fragment.dialog.dismiss();
		for (Iterator iterator = this.items.iterator(); iterator.hasNext();) {
			Contact contact = (Contact) iterator.next();
			MessageSender.submitTextMessage(contact.peerId, text);
		}
		// Unlike the image listeners, all messages are submitted before MainActivity is started.
		MainActivity.start(this.fragment.getActivity());
		this.fragment.getActivity().finish();
	}
}
