/*
 * Turns an update check result into UI for the main activity. With no update it shows a short
 * "latest version" toast only when showLatestToast is set, and with an update it opens an update
 * dialog.
 */
package org.rennenix.mixun.ui;

import android.widget.Toast;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.update.UpdateChecker;
import org.rennenix.mixun.ui.update.UpdateInfo;
import org.rennenix.mixun.ui.update.UpdateListener;
import org.rennenix.mixun.ui.update.helper.UpdateDialog;
import org.rennenix.mixun.ui.update.helper.UpdateDialogListener;

class UpdateResultHandler implements UpdateListener {
	final MainActivity activity;
	final UpdateChecker updateChecker;
	final boolean showLatestToast;

	UpdateResultHandler(MainActivity activity, 
			UpdateChecker updateChecker, boolean showLatestToast) {
		this.activity = activity;
		this.updateChecker = updateChecker;
		this.showLatestToast = showLatestToast;
	}

	@Override
	public void onNoUpdate() {
		if (showLatestToast) {
			Toast.makeText(activity, R.string.is_latest_version_label,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onUpdateFound(UpdateInfo updateInfo) {
		// The checker must also implement UpdateDialogListener or this cast throws
		// ClassCastException; the dialog gets it as its listener.
		new UpdateDialog(activity, updateInfo, (UpdateDialogListener) updateChecker)
				.show();
	}
}
