/*
 * A click closes the owning ListDialog's dialog; ListDialog attaches this listener to its cancel
 * row.
 */
package org.rennenix.mixun.ui.setting;

import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    final ListDialog owner;
    DialogDismissListener(ListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
