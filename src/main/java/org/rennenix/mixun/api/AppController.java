/*
 * Static entry points that tie the app's singletons together: accessors for the API, message,
 * room, contact, OTP and preference singletons, plus control of the activity stack and the
 * background MiXunService. Session teardown runs through clearLoginInfo, which marks the user
 * offline, cancels notifications, releases the profile database, stops connections, drops the
 * client singletons and empties the listed caches. logoutAndRedirect and restartApp run that
 * teardown first, then stop the service and finish every tracked activity, before opening the
 * login screen or relaunching the app. Whether the service runs is read from the system's
 * running-service list, and auto-start depends on a flag kept in a separate preferences file.
 */
package org.rennenix.mixun.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.cache.FileCache;
import org.rennenix.mixun.cache.RoomFileCache;
import org.rennenix.mixun.cache.HeadCache;
import org.rennenix.mixun.cache.MessageCache;
import org.rennenix.mixun.cache.NewFriendCache;
import org.rennenix.mixun.cache.PollCache;
import org.rennenix.mixun.cache.ProfileCache;
import org.rennenix.mixun.cache.RecentCache;
import org.rennenix.mixun.cache.SearchCache;
import org.rennenix.mixun.cache.SessionCache;
import org.rennenix.mixun.cache.SmallCache;
import org.rennenix.mixun.cache.SysMessageCache;
import org.rennenix.mixun.connection.ConnectionManager;
import org.rennenix.mixun.crash.CrashException;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.login.LoginActivity;
import org.rennenix.mixun.ui.otp.OtpManager;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.Notifier;

/**
 * Application interface life cycle controller.
 * 应用接口套件
 **/
public class AppController {
    private static final String TAG = AppController.class.getSimpleName();
    public static Long lastActionTime = 0L;

    /**
     * Get the connection manager instance, or null if it could not be created.
     */
    public static MessageClient getConnectionManager() {
        // Stays null when MessageClient.getInstance throws CrashException, so callers get null
        // rather than an exception.
        MessageClient manager = null;
        try {
            manager = MessageClient.getInstance();
        } catch (CrashException ce) {
            ce.printStackTrace();
        }
        return manager;
    }

    /**
     * Add an activity to stack.
     *
     * @param activity
     */
    public static void addActivity(Activity activity) {
        // Logs before delegating; ActivityStack ignores an activity already in its list, so a
        // repeated call for the same activity still logs each time.
        Logger.info(TAG, "addActivity, " + activity.getClass().getSimpleName());
        ActivityStack.getInstance().addActivity(activity);
    }

    /**
     * The session is cleared and the service stopped before activities finish, and the last login
     * peer id is read afterwards, which works because clearLoginInfo does not touch that
     * preference. Passing null to finishAllActivitiesExcept finishes every tracked activity, since
     * no class name equals null.
     */
    public static void logoutAndRedirect(String peerId) {
        /* Clear the login state. */
        AppController.clearLoginState();

        /* Stop MiXun service. */
        AppController.stopMiXunService(AppState.getInstance().getContext());

        /* Finish all activities. */
        ActivityStack.getInstance().finishAllActivitiesExcept(null);

        /* Launch login activity. */
        LoginActivity.start(AppController.getPreferences().getLastLoginPeerId(), peerId);
    }

    /**
     * 清除当前用户的会话
     */
    public static void clearLoginInfo(boolean isLogout) {
        Logger.d(TAG, "clear the login info...");

        // True, as passed by clearLoginState, also wipes the stored session key; restartApp passes
        // false, so the key survives a restart.
        if (isLogout) {
            // Android treats putString with a null value like remove, and the cached field becomes
            // null, so getSessionKey rereads storage and returns its empty default.
            AppController.getPreferences().setSessionKey(null);
        }
        // 设置用户离线
        AppState.getInstance().goOffline();
        Notifier.cancelAll(AppState.getInstance().getContext());

        // 释放数据库
        if (DatabaseManager.getProfile() != null) {
            // Runs before DatabaseManager.unload below, while getProfile still returns the loaded
            // profile.
            DatabaseManager.getProfile().release();
        }
        ConnectionManager.stop();

        DatabaseManager.unload();
        MessageClient.clearInstance();
        ApiClient.clearInstance();

        // Each listed cache is cleared so data held for the signed-out user is not shown to the
        // next one; a new per-user cache has to be added to this list as well.
        HeadCache.getInstance().clear();
        RecentCache.getInstance().clear();
        MessageCache.getInstance().clear();
        SmallCache.getInstance().clear();
        ProfileCache.getInstance().clear();
        PollCache.getInstance().clear();
        SessionCache.getInstance().clear();
        SysMessageCache.getInstance().clear();

        BitmapFileCache.getInstance().clear();
        BitmapCache.getInstance().clear();
        FileCache.getInstance().clear();
        RoomFileCache.getInstance().clear(); // room files: a cached entity holds the last user's row id
        org.rennenix.mixun.data.cache.CommentCache.getInstance().clear(); // room answers: the same
        org.rennenix.mixun.data.cache.FileRecordCache.getInstance().clear(); // cloud files: the last user's records

        NewFriendCache.getInstance().clear();
        SearchCache.getInstance().clear();
    }

    public static boolean isServiceRunning(Context c) {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service the system will report.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        int i;
        for (i = 0; i < serviceList.size(); i++) {
            // Matches this app's MiXunService by package name and fully qualified class name, both
            // as string literals, so moving or renaming the service class means updating these
            // strings.
            if ("org.rennenix.mixun".equals(serviceList.get(i).service.getPackageName())
                    && "org.rennenix.mixun.service.MiXunService".equals(serviceList.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the reference of {@link org.rennenix.mixun.api.ApiClient}, or null if it could not be created.
     */
    public static ApiClient getServiceManager() {
        // Returns null when ApiClient.getInstance throws CrashException; Preferences.checkLicense
        // and getAccessToken call methods on the result directly.
        ApiClient api = null;
        try {
            api = ApiClient.getInstance();
        } catch (CrashException ce) {
            ce.printStackTrace();
        }
        return api;
    }

    /**
     * Remove an activity from stack.
     *
     * @param activity
     */
    public static void removeActivity(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }

    /**
     * Does nothing on a null context; unlike startServiceIfAutoRun it checks neither the auto-run
     * flag nor whether the service already runs.
     */
    public static void startMiXunService(Context c) {
        if (c != null) {
            Intent startServiceIntent = new Intent();
            startServiceIntent.setClass(c, MiXunService.class);
            c.startService(startServiceIntent);
        }
    }

    public static RoomManager getSyncManager() {
        return RoomManager.getInstance();
    }

    /**
     * A null context is ignored, so the logout and restart paths do not stop the service while
     * AppState holds no context.
     */
    public static void stopMiXunService(Context c) {
        if (c != null) {
            Intent stopServiceIntent = new Intent();
            stopServiceIntent.setClass(c, MiXunService.class);
            c.stopService(stopServiceIntent);
        }
    }

    public static ContactManager getNetworkManager() {
        return ContactManager.getInstance();
    }

    /**
     * 启动mixun service，如果用户选择过自动执行服务且服务未运行
     */
    public static void startServiceIfAutoRun(Context c) {
        if (c == null)
            return;

        // The flag lives in its own preferences file, not the default one that Preferences uses,
        // and is opened with MODE_MULTI_PROCESS so writes from another process can be seen. A
        // missing key defaults to true, so the service auto-starts until the flag is explicitly
        // set to false.
        SharedPreferences sp = c.getSharedPreferences("mixun_auto_run_sp", Activity.MODE_PRIVATE | Activity.MODE_MULTI_PROCESS);
        boolean isAutoRun = sp.getBoolean("mixun_auto_run", true);
        // Checking isServiceRunning first avoids sending another start request to a service that
        // is already up.
        if (isAutoRun && !AppController.isServiceRunning(c)) {
            Logger.d(TAG, "start mixun service...");
            Intent startServiceIntent = new Intent();
            startServiceIntent.setClass(c, MiXunService.class);
            c.startService(startServiceIntent);
        }
    }

    public static Preferences getPreferences() {
        return Preferences.getInstance();
    }

    public static OtpManager getOtpManager() {
        return OtpManager.getInstance();
    }

    /**
     * Querying the status of sync operation on client.
     *
     * @return True, if an online sync is pending.
     */
    public static boolean isSyncPending() {
        return Preferences.getInstance().isPendingSync();
    }

    public static boolean isTokenValid() {
        return Preferences.getInstance().isTokenValid();
    }

    public static boolean isAppLocked() {
        return Preferences.getInstance().isAppLocked();
    }

    /**
     * @return True when notifications are switched on
     */
    public static boolean isNotificationsOn() {
        return Preferences.getInstance().isNotificationsOn();
    }

    /**
     * Querying the service status.
     */
    public static boolean isServiceRunningNow() {
        // Falls back to false while AppState holds no context, instead of calling isServiceRunning
        // with null.
        boolean result = false;
        Context context = AppState.getInstance().getContext();
        if (context != null) {
            result = AppController.isServiceRunning(context);
        }
        return result;
    }

    /**
     * 清除当前用户的session
     */
    public static void clearLoginState() {
        AppController.clearLoginInfo(true);
    }

    /**
     * 彻底退出MiXun
     */
    public static void killApp() {
        /* Clear the login state. */
        AppController.clearLoginState();

        /* Stop MiXun service. */
        AppController.stopMiXunService(AppState.getInstance().getContext());

        /* Finish all activities. */
        ActivityStack.getInstance().finishAllActivitiesExcept(null);

        /* Kill the process. */
        android.os.Process.killProcess(android.os.Process.myPid());

        /* Exit the application. */
        System.exit(0);
    }

    /**
     * 重启
     */
    public static void restartApp() {
        // False keeps the stored session key, while connections, clients and caches are still torn
        // down.
        AppController.clearLoginInfo(false);

        // Read after clearLoginInfo; the teardown does not reset AppState's context, so it can
        // still be used to stop the service and relaunch.
        Context context = AppState.getInstance().getContext();

        /* Stop MiXun service. */
        AppController.stopMiXunService(context);

        /* Finish all activities. */
        ActivityStack.getInstance().finishAllActivitiesExcept(null);

        /* Start again at the launcher screen. */
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is required when an activity is started from a context that is not an Activity,
        // and CLEAR_TOP removes activities above the launcher activity if it is still in the task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }
}
