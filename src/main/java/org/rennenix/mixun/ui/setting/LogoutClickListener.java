/*
 * Closes the given confirmation dialog first, then logs the user out through AppController,
 * passing a null String argument.
 */
package org.rennenix.mixun.ui.setting;

import android.app.Dialog;
import android.view.View;

import org.rennenix.mixun.api.AppController;

final class LogoutClickListener implements View.OnClickListener {
    final QuitConfirmDialog owner;
    final Dialog dialog;
    LogoutClickListener(QuitConfirmDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The cast makes the null argument resolve to an overload that takes a String.
        AppController.logoutAndRedirect((String) null);
    }
}
