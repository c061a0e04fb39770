/*
 * Runs process-wide setup when the application starts. It installs the crash handler as the
 * default uncaught-exception handler, records the application context in AppState and loads
 * SQLCipher's native libraries.
 */
package org.rennenix.mixun.app;

import android.app.Application;

import net.sqlcipher.database.SQLiteDatabase;

import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.crash.CrashHandler;

public class MiXunApplication extends Application {
    protected static final String TAG = MiXunApplication.class.getSimpleName();

    private void initCrashHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Done first so that failures in the later setup steps also reach the crash handler.
        initCrashHandler();

        // Set only when empty, so a context that is already stored is kept.
        if (AppState.getInstance().getContext() == null) {
            AppState.getInstance().setContext(this.getApplicationContext());
        }

        SQLiteDatabase.loadLibs (this.getApplicationContext()); // 把so文件加载入我们的进程中
    }

}
