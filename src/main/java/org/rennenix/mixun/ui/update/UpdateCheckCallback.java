/*
 * Decides whether a found update is shown to the user, comparing it with the last version code
 * stored in the profile.
 */
package org.rennenix.mixun.ui.update;

import android.content.Context;
import android.widget.Toast;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ActivityStack;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.update.helper.UpdateCheckTimer;
import org.rennenix.mixun.ui.update.helper.UpdateDialog;
import org.rennenix.mixun.ui.update.helper.UpdateDialogListener;
import org.rennenix.mixun.util.Logger;

final class UpdateCheckCallback implements UpdateListener {

	final boolean forced;
	final Context context;
	final UpdateChecker updateChecker;

	UpdateCheckCallback(boolean forced, Context context,
			UpdateChecker updateChecker) {
		this.forced = forced;
		this.context = context;
		this.updateChecker = updateChecker;
	}

	/**
	 * The dialog needs the main activity; with none on the activity stack, nothing is shown.
	 */
	private void showUpdateDialog(UpdateInfo info) {
		if (ActivityStack.getInstance().getMainActivity() != null) {
			new UpdateDialog(ActivityStack.getInstance()
					.getMainActivity(), info, (UpdateDialogListener) updateChecker).show();
		}
	}

	@Override
	public void onNoUpdate() {
		// Only a forced check reports "already latest"; an unforced one stays silent.
		if (forced) {
			Toast.makeText(context, R.string.is_latest_version_label,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onUpdateFound(UpdateInfo info) {
		int oldVersion = DatabaseManager.getProfile().getLatestVersionCode();
		Logger.debug(UpdateScheduler.TAG, "new version = " + info.versionCode
				+ ", old = " + oldVersion);

		// Example: stored 5 and found 6, or any forced check, saves the found code and shows the
		// dialog. Found 5 goes to the delay branch, and found 4 unforced does nothing.
		if (info.versionCode > oldVersion || forced) {
			DatabaseManager.getProfile().setLatestVersionCode(info.versionCode);
			showUpdateDialog(info);
		} else if (info.versionCode == oldVersion) {
			Boolean delay = DatabaseManager.getProfile().isDelayUpdate();
			// The same version is shown again only if the user chose to delay and UpdateCheckTimer
			// reports expiry; pass, in seconds since the timer's last time, is only logged.
			if (delay) {
				Long lasttime = UpdateCheckTimer.getInstance().getLastTime();
				long now = System.currentTimeMillis();
				
				long pass = (now - lasttime) / 1000;
				Logger.debug(UpdateScheduler.TAG, "left time = " + pass);
				if (UpdateCheckTimer.getInstance().isExpired()) {
					showUpdateDialog(info);
				}
			}
		}
	}
}
