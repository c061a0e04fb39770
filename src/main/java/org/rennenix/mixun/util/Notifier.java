/*
 * Posts one notification per tag under the shared NOTIFY_ID, so showing again with the same tag
 * replaces the earlier one, and cancelIfTagged removes just that one. The alert mode read from the
 * profile chooses sound and vibration, through channels from SDK 26 and through the defaults below
 * it.
 */
package org.rennenix.mixun.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;

/**
 * 系统通知栏消息。每条通知以 tag（peerId、roomId、"1" 密讯小助手、"3" 新朋友）区分，
 * 同一 tag 的新通知替换旧通知
 */
public class Notifier {

	private static final String CHANNEL_ID = "mixun_message";
	private static final int NOTIFY_ID = 1;

	/**
	 * @param recent 距上次提醒不足 5 秒时为 true，此时不再响铃/振动
	 */
	public static void show(String title, String text, String tag, Intent intent, boolean recent) {
		Context context = AppState.getInstance().getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The PendingIntent request code is the tag's hash, so each tag keeps its own intent, and
		// FLAG_UPDATE_CURRENT refreshes its extras when the same tag is shown again.
		Notification.Builder builder = new Notification.Builder(context).setTicker(title).setContentTitle(title)
				.setContentText(text).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).setContentIntent(PendingIntent.getActivity(context,
						tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// the alert mode of the settings: 1 = sound, 2 = vibrate, as Notification.DEFAULT_SOUND/DEFAULT_VIBRATE
		int mode = recent ? 0 : DatabaseManager.getProfile().getMsgTipMode();
		if (Build.VERSION.SDK_INT >= 26) {
			// from SDK 26 the channel, not the defaults, sounds and vibrates, and is fixed once created: one channel per mode
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID + mode,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			// For mode 3, the channel is "mixun_message3" with sound and vibration; for mode 0,
			// used when recent, it is "mixun_message0" with neither.
			if ((mode & Notification.DEFAULT_SOUND) == 0) {
				channel.setSound(null, null);
			}
			channel.enableVibration((mode & Notification.DEFAULT_VIBRATE) != 0);
			manager.createNotificationChannel(channel);
			builder.setChannelId(CHANNEL_ID + mode);
		}
		// A recent notification sets no defaults at all, so it also gets no lights.
		if (!recent) {
			builder.setDefaults(Notification.DEFAULT_LIGHTS | mode);
		}
		manager.notify(tag, NOTIFY_ID, builder.build());
	}

	public static void cancelIfTagged(Context context, String tag) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(tag, NOTIFY_ID);
	}

	public static void cancelAll(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
}
