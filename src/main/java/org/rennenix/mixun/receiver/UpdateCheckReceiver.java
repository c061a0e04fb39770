package org.rennenix.mixun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.rennenix.mixun.ui.update.UpdateScheduler;

/**
 * Hourly alarm set by {@link UpdateScheduler#scheduleUpdateCheck()}: checks for a new version.
 */
public class UpdateCheckReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.rennenix.mixun.receiver.UPDATE_CHECK".equals(intent.getAction())) {
			UpdateScheduler.checkNewVersion(false);
		}
	}
}
