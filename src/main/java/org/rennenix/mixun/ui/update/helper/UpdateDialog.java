/*
 * Builds the new-version dialog with the version name in the title and the description as message,
 * and routes all three buttons through onClick to UpdateDialogListener. Each choice is also
 * written to the profile's delay-update flag when a profile exists.
 */
package org.rennenix.mixun.ui.update.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.update.UpdateInfo;

/**
 * 新版本提示框: 立即更新 / Wi-Fi 下更新 / 以后再说
 */
public class UpdateDialog implements DialogInterface.OnClickListener {

	private final AlertDialog dialog;
	private final UpdateDialogListener listener;

	public UpdateDialog(Context context, UpdateInfo info, UpdateDialogListener listener) {
		this.listener = listener;
		String title = String.format(context.getString(R.string.update_latest_version_title), info.versionName);
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(info.description)
				.setPositiveButton(R.string.update_now, this)
				.setNeutralButton(R.string.update_on_wifi, this)
				.setNegativeButton(R.string.update_later, this).create();
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Negative means later and goes to onPostpone; positive passes false (download now) and
		// neutral passes true (wait for Wi-Fi) to onUpdateChoice.
		boolean later = which == DialogInterface.BUTTON_NEGATIVE;
		if (DatabaseManager.getProfile() != null) {
			DatabaseManager.getProfile().setDelayUpdate(later);
		}
		if (later) {
			listener.onPostpone();
		} else {
			listener.onUpdateChoice(which == DialogInterface.BUTTON_NEUTRAL);
		}
	}
}
