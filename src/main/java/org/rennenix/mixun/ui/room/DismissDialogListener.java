/*
 * Click handler that only dismisses the dialog it was built with; the stored activity is kept but
 * not used here.
 */
package org.rennenix.mixun.ui.room;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final NRoomInfoActivity activity;
    final Dialog dialog;

    DismissDialogListener(NRoomInfoActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
