/*
 * Closes the confirmation dialog it was given, then ends the app through AppController.killApp.
 */
package org.rennenix.mixun.ui.setting;

import android.app.Dialog;
import android.view.View;

import org.rennenix.mixun.api.AppController;

final class QuitClickListener implements View.OnClickListener {
    final QuitConfirmDialog owner;
    final Dialog dialog;
    QuitClickListener(QuitConfirmDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AppController.killApp();
    }
}
