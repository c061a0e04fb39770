/*
 * Click handler for the cancel button; it cancels the dialog, which notifies the cancel listener
 * and then runs the dialog's animated dismiss.
 */
package org.rennenix.mixun.ui.custom;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ActionSheetDialog dialog;

    CancelClickListener(ActionSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v) {
        dialog.cancel();
    }
}
