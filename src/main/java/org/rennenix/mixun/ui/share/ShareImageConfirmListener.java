/*
 * Confirm handler for a single-image share. It closes the dialog and resolves the shared Uri to a
 * file path. It then starts MainActivity, sends that path as an image message to each selected
 * contact, and finishes the share activity.
 */
package org.rennenix.mixun.ui.share;

import android.net.Uri;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;

class ShareImageConfirmListener implements View.OnClickListener {
	final ShareContactFragment fragment;
	final Uri uri;
	final List items;
	ShareImageConfirmListener(ShareContactFragment fragment, Uri uri, List items){
			this.fragment = fragment;
			this.uri = uri;
			this.items = items;
	}

	@Override
	public void onClick(View v) {
		this.fragment.sharing = false;
		this.fragment.dialog.dismiss();
		// Resolved once and reused for every recipient.
		String filePath = BitmapUtils.getPathFromUri(uri);
		Logger.d(ShareContactFragment.TAG,"filePath = " + filePath);
		MainActivity.start(this.fragment.getActivity());
		for (Iterator iterator = this.items.iterator(); iterator.hasNext();) {
				Contact contact = (Contact) iterator.next();
				MessageSender.sendImageMessage(contact.peerId, filePath);
		}
		// finish comes last, because getActivity is still needed above to start MainActivity.
		this.fragment.getActivity().finish();
	}
}
