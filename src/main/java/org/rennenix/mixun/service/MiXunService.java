/*
 * Main background service. On creation it checks storage and the saved login, loads the user's
 * encrypted profile database, joins the message bus, schedules update checks, fetches offline
 * messages and goes to the foreground. It starts CoreService through its binder so the two restart
 * each other, and on Huawei or Honor adds a five-minute alarm handled by AwakeReceiver. Network
 * events set the SDK-ready flag and poke the connection. onDestroy stops the connection and
 * unloads the database.
 */
package org.rennenix.mixun.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.connection.ConnectionManager;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.message.MessageStub;
import org.rennenix.mixun.ui.update.UpdateScheduler;
import org.rennenix.mixun.ui.update.state.UpdateState;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.NetworkChecker;

public class MiXunService extends Service {

    public final static String TAG = MiXunService.class.getSimpleName();

    static {
        // Runs once when the class loads. Below API 9 the Java networking stack is told to prefer
        // IPv4 addresses.
        if (Build.VERSION.SDK_INT < 9) {
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");
        }
    }

    /**
     * Shared with AwakeReceiver, which creates it on first use; it stays null until then.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Returned from onBind; its startPeer and stopPeer start or stop CoreService.
     */
    private IStrongService binder = new MiXunServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder) binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "mixun service onCreate...");
        // Without mounted external storage the service stops at once and none of the later setup
        // runs.
        if (!DeviceUtils.isExternalStorageMounted()) {
            Toast.makeText(getApplicationContext(), "Invalid sdcard", Toast.LENGTH_SHORT).show();
            stopSelf();
            return;
        }
        // 1. init global application context
        if (AppState.getInstance().getContext() == null) {
            // The application context and the SQLCipher native libraries are set up only while
            // AppState holds no context yet, so a restarted service skips this step.
            AppState.getInstance().setContext(getApplicationContext());
            SQLiteDatabase.loadLibs(getApplicationContext());
        }

        String peerId = Preferences.getInstance().getLastLoginPeerId();
        // The service stops unless all of these hold: a last peer id and a session key are stored,
        // the build is not flagged as a new version, and a profile exists for that peer.
        if (TextUtils.isEmpty(peerId) || TextUtils.isEmpty(Preferences.getInstance().getSessionKey()) || Preferences.getInstance().isNewVersion() || !DatabaseManager.hasProfile(peerId)) {
            stopSelf();
            return;
        }

        // The profile database is loaded only once. Both a false result and an SQLiteException
        // stop the service before it registers with the message bus.
        if (!DatabaseManager.isLoaded()) {
            try {
                Logger.verbose(TAG, "need load config.....");
                boolean status = DatabaseManager.loadProfile(peerId);
                if (!status) {
                    Logger.error(TAG, "profile load failed...");
                    stopSelf();
                    return;
                }
                Logger.info(TAG, "load config success.");
            } catch (SQLiteException e) {
                Logger.error(TAG, "profile load failed...");
                stopSelf();
                return;
            }
        }
        // Registration lets onEventMainThread receive MessageStub events; onDestroy undoes it.
        MessageBus.register2(this);
        UpdateScheduler.scheduleUpdateCheck();
        // 接收离线消息
        new OfflineMessageTask(this).execute();
        // 更新foreground状态
        updateForeground(true);
        // 启动守护服务CoreService, 两者互相拉起
        try {
            // A RemoteException is only printed, and startup carries on.
            binder.startPeer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Only on Huawei or Honor devices is this second alarm added, on top of the one
        // CoreService schedules.
        if (DeviceUtils.isHonorOrHuawei()) {
            scheduleAwakeAlarm();
        }
    }

    private void scheduleAwakeAlarm() {
        // 注册唤醒定时器(一直重复，每5分钟唤醒一次)
        Intent alarmIntent = new Intent("AWAKE_SERVICE");
        alarmIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        PendingIntent operation = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first broadcast fires at the current wall-clock time and then every 300000 ms (5
        // minutes). RTC_WAKEUP wakes the device to deliver it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 300000, operation);

        // 注册唤醒广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AWAKE_SERVICE");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // The receiver is registered at runtime on this service, so it receives the alarm only
        // while this registration is alive.
        registerReceiver(new AwakeReceiver(this), intentFilter);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止网络连接服务
        ConnectionManager.stop();

        MessageBus.unregister2(this);

        DatabaseManager.unload();

        UpdateState.serviceDestroyed = true;

        Logger.error(TAG, "MiXunService, onDestroy...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "mixun service onStartCommand...");
        // Start commands, including those from CoreService and AwakeReceiver, rerun the offline
        // task only when the connection is not running. START_STICKY asks the system to recreate
        // the service after it is killed.
        if (!ConnectionManager.isRunning()) {
            Logger.warn(TAG, "netty is not alive.");
            new OfflineMessageTask(this).execute();
        }
        return START_STICKY;
    }

    // 监听网络变化
    @SuppressWarnings("unused")
    public void onEventMainThread(MessageStub msg) {
        Logger.info(TAG, "network state changed...");

        // Uses the context stored in AppState during onCreate, not this service.
        Context context = AppState.getInstance().getContext();
        // Any connected network marks the SDK ready; the Wi-Fi and mobile checks only choose the
        // log line. No network clears the flag and switches the app offline.
        if (NetworkChecker.isAnyNetworkConnected(context)) {
            if (NetworkChecker.isWifiConnected(context)) {
                Logger.debug(TAG, "isWifi");
            } else if (NetworkChecker.isMobileConnected(context)) {
                Logger.debug(TAG, "isMobile");
            }
            AppState.getInstance().setSdkReady(true);
        } else {
            Logger.error(TAG, "network is not available");
            AppState.getInstance().setSdkReady(false);
            AppState.getInstance().goOffline();
        }
        // In both branches, message code 5 is sent to the connection manager after a 1000 ms
        // delay. OfflineMessageTask sends the same code when the connection runs but the app is
        // not online.
        ConnectionManager.sendMessageDelayed(5, 1000);
    }

    /**
     * Called only with true, from onCreate. Passing false would remove the notification through
     * stopForeground.
     */
    private void updateForeground(boolean foreground) {
        if (foreground) {
            final Intent intent = new Intent(this, MiXunService.class);
            // Tapping the notification sends a start command to this service.
            final PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            final Notification.Builder builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= 26) {
                // from SDK 26 a foreground notification needs a channel
                NotificationChannel channel = new NotificationChannel("mixun_service", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                builder.setChannelId(channel.getId());
            }
            final Notification notification = builder.setWhen(java.lang.System.currentTimeMillis()).setSound(null).setContentTitle(getString(R.string.app_name)).setOngoing(true).setPriority(Notification.PRIORITY_MAX).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent).build();
            // The flags are first overwritten and then combined, so the notification is ongoing,
            // cannot be cleared and is marked as a foreground-service one.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            // Runs the service in the foreground under notification id 1.
            startForeground(1, notification);
        } else{
            stopForeground(true);
        }
    }

}
