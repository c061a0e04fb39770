/*
 * Collects an uncaught exception into a text report and uploads it before the process ends.
 * getInstance gives a lazily created singleton, and init stores the context used for the app
 * version lookup. uncaughtException builds the report from the user ID, version, time, reflected
 * Build fields and stack trace. It logs the report and starts a CrashReportTask to send it. For a
 * crash on the main thread it waits for that upload and then kills the process.
 */
package org.rennenix.mixun.crash;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.DeviceUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static CrashHandler instance;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private Context context;
	
	boolean enabled = true;
	
	private CrashHandler() {
	}
	
	/**
	 * Prints the throwable's stack trace into a string. A null throwable yields null, which
	 * StringBuilder.append later writes as the text null.
	 */
	private String formatStackTrace(Throwable throwable) {
        String res = null;
        if (throwable == null) {
            res = null;
        } else {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                PrintStream printStream = new PrintStream(baos);
                throwable.printStackTrace(printStream);
            } finally {
                try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            res = baos.toString();
        }
        return res;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new CrashHandler();
        return instance;
    }

    /**
     * Lists every declared field of Build as name=value lines, using reflection. The first
     * exception ends the loop, but the lines gathered so far are kept.
     */
    private String getDeviceInfo() {

        StringBuffer sb = new StringBuffer();
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                sb.append(field.getName() + "=" + field.get(null).toString());
                sb.append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
	
	public void init(Context context) {
		this.context = context;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// 上传堆栈信息
        Log.e("error", "对不起，密讯出错挂掉了= =!");
        String userId = null;
        try {
			StringBuilder stackTrace;
			stackTrace = new StringBuilder("");
			String report;

			Log.e("error", "==> ERROR-BEGIN <=======================================================");
            try {
				userId = DatabaseManager.getUserId();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block covers both an empty ID and a thrown lookup, because userId is
				// still null in that case; either way the last login peer ID from Preferences is
				// tried next.
				if (TextUtils.isEmpty(userId)) {
					try {
						userId = Preferences.getInstance().getLastLoginPeerId();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			stackTrace.append("用户ID: " + userId);
			stackTrace.append("\n版本信息: " + DeviceUtils.getVersionName(this.context) + ", release");
			stackTrace.append("\n时间: " + this.dateFormat.format(new Date()));
            try {
            	stackTrace.append("\n手机信息: ");
            	stackTrace.append(getDeviceInfo());
			} catch (Exception e) {
				stackTrace.append("获取手机信息错误");
			}
            try {
            	stackTrace.append("\n错误信息: ");
				stackTrace.append(formatStackTrace(throwable));
			} catch (Exception e) {
				stackTrace.append("获取堆栈信息出错");
			}			
			report = stackTrace.toString();
			Log.e("error", report);
			Log.e("error", "==> ERROR-END <=======================================================");
			
			CrashReportTask crashReportTask = new CrashReportTask(this);
			crashReportTask.execute(report);
			// Only the main thread waits, for up to 10 seconds, because it kills the process below
			// and would otherwise cut the upload short. A timeout throws, and the outer catch
			// handles it.
			if (thread == Looper.getMainLooper().getThread()) {
				crashReportTask.get(10, TimeUnit.SECONDS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if building or sending the report threw. Crashes on other threads return from
		// here without ending the process.
		if (thread == Looper.getMainLooper().getThread()) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}

	}
}
