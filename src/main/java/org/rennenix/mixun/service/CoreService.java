/*
 * Companion service that keeps MiXunService running. On creation it registers ScreenReceiver for
 * screen on and off and schedules a repeating wake-up broadcast. Each start command starts
 * MiXunService again through the binder. MiXunService starts this service in turn, so each one
 * brings the other back.
 */
package org.rennenix.mixun.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import org.rennenix.mixun.receiver.ScreenReceiver;
import org.rennenix.mixun.util.Logger;

public class CoreService extends Service {

    /**
     * Local binder returned from onBind; its startPeer and stopPeer start or stop MiXunService.
     */
    private IStrongService binder = new CoreServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder) binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ScreenReceiver.acquireWakeLock(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        registerReceiver(new ScreenReceiver(), intentFilter);

        // 注册唤醒定时器(一直重复，每5分钟唤醒一次)
        Intent alarmIntent = new Intent("org.rennenix.mixun.receiver.ACTION_WAKEUP");
        alarmIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        PendingIntent operation = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // The first broadcast fires 150000 ms (2.5 minutes) of elapsed time after creation and
        // then every 300000 ms (5 minutes). ELAPSED_REALTIME_WAKEUP counts time spent asleep and
        // wakes the device to deliver it.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 150000, 300000, operation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenReceiver.releaseWakeLock();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("mixun-huawei", "CoreService >>> onStartCommand...");
        // The ScreenReceiver wake lock is held only around the startService call. START_STICKY
        // asks the system to recreate this service if its process is killed.
        ScreenReceiver.acquireWakeLock(this);
        try {
            binder.startPeer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        ScreenReceiver.releaseWakeLock();
        return START_STICKY;
    }
}
