/*
 * Passes a dialog cancel on to the action sheet's ActionSheetListener and does nothing when none
 * is set.
 */
package org.rennenix.mixun.ui.custom;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final ActionSheetDialog dialog;

    CancelListener(ActionSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
	public void onCancel(DialogInterface dlg) {
        // The listener is read at cancel time, so one set after construction is still used.
        if (dialog.listener != null) {
            dialog.listener.onCancel();
        }
    }
}
