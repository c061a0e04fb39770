/*
 * Sends every method to print at one of five priorities: v and trace go to verbose, d and log to
 * debug, i, notice, a and c to info, w and warning to warn, e and b to error. Nothing is printed
 * while enabled is false, which is the default.
 */
package org.rennenix.mixun.util;

import android.util.Log;

/**
 * App log, printed through android.util.Log while "print log" (Preferences.setShowLog) is on.
 */
public class Logger {

	public static boolean enabled = false;

	private static void print(int priority, String tag, String msg) {
		if (enabled) {
			// String.valueOf turns a null message into "null" before it reaches Log.println.
			Log.println(priority, tag, String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		print(Log.VERBOSE, tag, msg);
	}

	public static void v(String tag, String msg) {
		verbose(tag, msg);
	}

	public static void trace(String tag, String msg) {
		verbose(tag, msg);
	}

	public static void debug(String tag, String msg) {
		print(Log.DEBUG, tag, msg);
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		print(Log.INFO, tag, msg);
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void notice(String tag, String msg) {
		info(tag, msg);
	}

	public static void a(String tag, String msg) {
		info(tag, msg);
	}

	public static void c(String tag, String msg) {
		info(tag, msg);
	}

	public static void warn(String tag, String msg) {
		print(Log.WARN, tag, msg);
	}

	public static void w(String tag, String msg) {
		warn(tag, msg);
	}

	public static void warning(String tag, String msg) {
		warn(tag, msg);
	}

	public static void error(String tag, String msg) {
		print(Log.ERROR, tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void b(String tag, String msg) {
		error(tag, msg);
	}
}
