/*
 * Cancel handler for the multi-image share dialog. It clears the fragment's busy flag so a new
 * share can start, then closes the dialog.
 */
package org.rennenix.mixun.ui.share;

import android.view.View;

class CancelShareClickListener implements View.OnClickListener {
    final ShareFragment fragment;

    CancelShareClickListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.busy = false;
        fragment.shareDialog.dismiss();
    }
}
