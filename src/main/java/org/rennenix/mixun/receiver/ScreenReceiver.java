/*
 * Starts MiXunService for any intent it receives and holds a partial wake lock around the start
 * call. The lock is a single static instance shared by every call. It is created lazily on first
 * acquire and guarded by the two synchronized static methods.
 */
package org.rennenix.mixun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.util.Logger;

/**
 * 亮屏/灭屏及定时唤醒(ACTION_WAKEUP)时拉起MiXunService
 */
public class ScreenReceiver extends BroadcastReceiver {

	private static final String TAG = ScreenReceiver.class.getSimpleName();

	private static PowerManager.WakeLock wakeLock;

	public static synchronized void acquireWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "screen_receiver");
			// The lock is not reference counted, so one release() frees it however many times
			// acquire() ran before.
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire();
	}

	public static synchronized void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info(TAG, intent.getAction() + " >>> onReceive");
		acquireWakeLock(context);
		context.startService(new Intent(context, MiXunService.class));
		releaseWakeLock();
	}
}
