/*
 * Closes a share dialog opened from the contact picker. It clears that fragment's sharing flag so
 * another selection can be confirmed later.
 */
package org.rennenix.mixun.ui.share;

import android.view.View;

import org.rennenix.mixun.ui.custom.ShareDialog;

class HideDialogClickListener implements View.OnClickListener {
    final ShareContactFragment fragment;
    final ShareDialog dialog;

    HideDialogClickListener(ShareContactFragment fragment, ShareDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.sharing = false;
        dialog.dismiss();
    }
}
