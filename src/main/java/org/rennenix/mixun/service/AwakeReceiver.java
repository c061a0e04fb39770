/*
 * Handles the repeating AWAKE_SERVICE broadcast that MiXunService schedules on Huawei and Honor
 * devices. On each delivery it holds a partial wake lock while it asks the system to start
 * MiXunService again. The wake lock is stored on that service.
 */
package org.rennenix.mixun.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.rennenix.mixun.util.Logger;

class AwakeReceiver extends BroadcastReceiver {

    final MiXunService service;

    AwakeReceiver(MiXunService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("mixun-huawei", "AWAKE_SERVICE >>> onReceive");

        // The wake lock is created only on the first broadcast and then reused. It is not
        // reference-counted, so the single release below undoes the acquire however often this
        // runs.
        if (service.wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            service.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "awake_service");
            service.wakeLock.setReferenceCounted(false);
        }
        service.wakeLock.acquire();
        Intent i = new Intent(context, MiXunService.class);
        context.startService(i);
        service.wakeLock.release();
    }
}
