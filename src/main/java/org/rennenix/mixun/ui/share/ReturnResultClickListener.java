/*
 * Confirm handler for the app's own share action. Instead of sending anything, it hands the chosen
 * target back to the calling activity as a one-element string list with RESULT_OK. It then
 * finishes the activity with a fade.
 */
package org.rennenix.mixun.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.rennenix.mixun.ui.custom.ShareDialog;

class ReturnResultClickListener implements View.OnClickListener {
    final ShareFragment fragment;
    final ShareDialog dialog;
    final ShareItem target;

    ReturnResultClickListener(ShareFragment fragment, ShareDialog dialog, ShareItem target) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        fragment.busy = false;
        dialog.dismiss();
        ArrayList<String> peerids = new ArrayList<String>();
        Intent intent = new Intent();
        // Type 1 puts the target's userId under "peerid"; every other type puts its extra under
        // "roomid". The caller can tell the two kinds apart by which key is present.
        switch (target.type) {
            case 1:
                peerids.add(target.userId);
                intent.putStringArrayListExtra("peerid", peerids);
                break;

            default:
                peerids.add(target.extra);
                intent.putStringArrayListExtra("roomid", peerids);
                break;
        }

        // The result must be set before finish() to reach the caller.
        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
        fragment.getActivity().finish();
        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
