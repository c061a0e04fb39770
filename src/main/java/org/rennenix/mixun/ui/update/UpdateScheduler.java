/*
 * Entry points for update checks: scheduleUpdateCheck sets or cancels a repeating alarm that fires
 * UpdateCheckReceiver, and checkNewVersion runs one check through the update singleton.
 */
package org.rennenix.mixun.ui.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.http.ServerAddress;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.receiver.UpdateCheckReceiver;
import org.rennenix.mixun.ui.update.helper.DefaultUpdateInfoParser;
import org.rennenix.mixun.util.Logger;

public class UpdateScheduler {

	protected static final String TAG = UpdateScheduler.class.getSimpleName();

	public static void scheduleUpdateCheck() {
		// Without a profile, nothing is scheduled or cancelled.
		if (DatabaseManager.getProfile() != null) {
			Context context = AppState.getInstance().getContext();

			boolean checkEnabled = DatabaseManager.getProfile().isUpdateEnable();

			Intent intent = new Intent(context, UpdateCheckReceiver.class);
			intent.setAction("org.rennenix.mixun.receiver.UPDATE_CHECK");
			// The same intent and request code 0 produce a matching PendingIntent, so cancel
			// removes the alarm set by an earlier call.
			PendingIntent pitent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			
			if (checkEnabled) {
				long hour = 60 * 60 * 1000;
				long now = SystemClock.elapsedRealtime();
				
				// 立即运行，以后每隔60分钟运行一次
				AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// Cancelling first drops any earlier schedule before the new one, which repeats
				// every 3,600,000 ms.
				manager.cancel(pitent);
				manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now, hour, pitent);
			} else {
				AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);	
				manager.cancel(pitent);
			}
		}
	}

	public static void checkNewVersion(boolean forced) {
		Logger.info(TAG, "check new version...");
		Context context = AppState.getInstance().getContext();

		if (DatabaseManager.getProfile() == null) {
			Logger.warn(TAG, "profile is null, return");
			return;
		}

		UpdateChecker checker = UpdateManager.getInstance(context);
		// Each call replaces the shared controller's callback, so the latest call's forced value
		// decides how results are shown.
		UpdateListener listener = new UpdateCheckCallback(forced, context,
				checker);
		checker.setCallback(listener);
		final String url = ServerAddress.of("http://market.example/roms/update/new_update.txt");
		// The controller always runs this as a non-forced fetch; forced only affects
		// UpdateCheckCallback.
		checker.checkUpdate(url, new DefaultUpdateInfoParser());
	}
}
