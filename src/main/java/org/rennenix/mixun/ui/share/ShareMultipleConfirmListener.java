/*
 * Confirm handler for a multi-image share. It closes the dialog, starts MainActivity, sends every
 * shared image to every selected contact, and finishes the share activity.
 */
package org.rennenix.mixun.ui.share;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;

class ShareMultipleConfirmListener implements View.OnClickListener {
	final ShareContactFragment fragment;
	final List items;
	final ArrayList uris;
	
	ShareMultipleConfirmListener(ShareContactFragment fragment, List items, ArrayList uris){
			this.fragment = fragment;
			this.items = items;
			this.uris = uris;
	}

	@Override
	public void onClick(View v) {
		this.fragment.sharing = false;
		this.fragment.dialog.dismiss();
		MainActivity.start(this.fragment.getActivity());
		// The nested loops send contacts × images messages. For example, 2 contacts and 3 images
		// give 6 sends, grouped by contact in Uri order.
		for (Iterator iterator = this.items.iterator(); iterator.hasNext();) {
				Contact contact = (Contact) iterator.next();
				Iterator uriIterator = this.uris.iterator();
				while (uriIterator.hasNext()) {
						Uri uri = (Uri) uriIterator.next();
						// Resolved inside the inner loop, so each Uri is turned into a path once
						// per contact.
						String path = BitmapUtils.getPathFromUri(uri);
						Logger.d(ShareContactFragment.TAG,"filePath = " + path);
						MessageSender.sendImageMessage(contact.peerId, path);
				}
		}
		this.fragment.getActivity().finish();
	}
}
