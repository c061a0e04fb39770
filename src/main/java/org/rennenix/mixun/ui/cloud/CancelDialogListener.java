/*
 * Negative-button listener for the forward confirmation dialog: a click only dismisses the dialog
 * and forwards nothing.
 */
package org.rennenix.mixun.ui.cloud;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final CloudFileForwardActivity activity;

	CancelDialogListener(CloudFileForwardActivity activityVar) {
		activity = activityVar;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		paramDialogInterface.dismiss();
	}
}
