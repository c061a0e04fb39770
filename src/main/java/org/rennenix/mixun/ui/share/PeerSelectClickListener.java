/*
 * Confirm handler for the contact picker. It closes the dialog and collects the peer id of every
 * selected contact into a string list. It returns that list to the caller under the "peerid" extra
 * with RESULT_OK, then finishes the activity with a fade.
 */
package org.rennenix.mixun.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.custom.ShareDialog;

class PeerSelectClickListener implements View.OnClickListener {
    final ShareContactFragment fragment;
    final ShareDialog dialog;
    final List selected;

    PeerSelectClickListener(ShareContactFragment fragment, ShareDialog dialog,
            List list) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.selected = list;
    }

    @Override
    public void onClick(View v) {
        // Cleared first so that the fragment accepts a new selection if the activity stays open.
        fragment.sharing = false;
        dialog.dismiss();
        ArrayList<String> peerids = new ArrayList<String>();
        for (Contact contact : (List<Contact>) selected) {
            peerids.add(contact.peerId);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("peerid", peerids);
        // The result is set before finish() so the calling activity receives it. An empty
        // selection still returns RESULT_OK with an empty list.
        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
        fragment.getActivity().finish();
        // Called after finish() so the exit uses fade animations rather than the default
        // transition.
        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
