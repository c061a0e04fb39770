/*
 * Handles the confirm button: it dismisses the PopupDialog held in the button's tag, then gives
 * the callback the typed text, or null when the listener was built without an EditText.
 */
package org.rennenix.mixun.util;

import android.view.View;
import android.widget.EditText;

import org.rennenix.mixun.ui.custom.PopupDialog;

class DialogConfirmListener implements View.OnClickListener {

	final ConfirmCallback callback;
	final EditText input;

	DialogConfirmListener(ConfirmCallback callback, EditText input) {
		this.callback = callback;
		this.input = input;
	}

	@Override
	public void onClick(View v) {
		// PopupDialog puts itself into the button's tag when shown
		((PopupDialog) v.getTag()).dismiss();
		callback.onConfirm(input == null ? null : input.getText().toString());
	}
}
