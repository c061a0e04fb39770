/*
 * Holds process-wide runtime state as a singleton: the application context, whether the SDK is
 * ready, and the online flag. goOnline and goOffline update the flag and post a SwitchOption event
 * on MessageBus, and isOnline reports true only while the SDK is also ready. setContext has to run
 * before Preferences is first used, because Preferences reads the context from here when it is
 * built.
 */
package org.rennenix.mixun.api;

import android.content.Context;

import java.util.Date;

import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.message.SwitchOption;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

/**
 * The mutable state of the application.
 */
public class AppState {
    private static final String logTag = AppState.class.getSimpleName();

    public static String lastError = null;

    public static int counter = 0;

    private boolean sdkReady = false;
    private Context context = null;

    private boolean online = false;

    AppState() {
    }

    public static AppState getInstance() {
        return AppStateHolder.instance;
    }

    /**
     * 当不是在线状态的时候显示离线提示
     */
    public static boolean showOfflineHintIfNeeded() {
        // Returns true after showing the offline toast, so a caller can stop the action it was
        // about to take.
        if (!AppState.getInstance().isOnline()) {
            ToastUtils.showToast(AppState.getInstance().getContext(), "您当前处于离线状态，请登录后重试");
            return true;
        }

        return false;
    }

    public static long now() {
        return (new Date()).getTime();
    }

    public void setContext(Context c) {
        context = c;
    }

    public void setSdkReady(boolean ready) {
        sdkReady = ready;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 设置在线状态
     */
    public void goOnline() {
        online = true;

        MessageBus.post3(new SwitchOption(online));
    }

    /**
     * 设置离线状态
     */
    public void goOffline() {
        online = false;
        Logger.d(logTag, "mixun is offline.");

        MessageBus.post3(new SwitchOption(online));
    }

    public boolean isSdkReady() {
        return sdkReady;
    }

    /**
     * Online only counts while the SDK is ready.
     */
    public boolean isOnline() {
        // Example: after goOnline with sdkReady false this still returns false; it turns true once
        // setSdkReady(true) is called, without another goOnline.
        return this.isSdkReady() ? online : false;
    }
}
