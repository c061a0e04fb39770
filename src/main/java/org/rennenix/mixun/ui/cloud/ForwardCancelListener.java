/*
 * Negative-button handler for the forward confirmation dialog; it only dismisses the dialog and
 * never reads the stored parent.
 */
package org.rennenix.mixun.ui.cloud;

import android.content.DialogInterface;

class ForwardCancelListener implements DialogInterface.OnClickListener {
	final ForwardItemClickListener parent;

	ForwardCancelListener(ForwardItemClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
