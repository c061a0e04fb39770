/*
 * Dismisses the PopupDialog carried in the clicked button's tag, without calling any callback.
 */
package org.rennenix.mixun.util;

import android.view.View;

import org.rennenix.mixun.ui.custom.PopupDialog;

class DialogCancelListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		((PopupDialog) v.getTag()).dismiss();
	}
}
