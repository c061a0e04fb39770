/*
 * Negative-button handler of the batch delete dialog; it only dismisses the dialog and touches
 * neither the action mode nor the selection.
 */
package org.rennenix.mixun.ui.cloud;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final ActionModeCallback parent;

    DialogDismissListener(ActionModeCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
