/*
 * Shows toasts by reusing one Toast object, so a new message replaces the text of the current
 * toast. One group of methods takes the caller's context and keeps one toast per application
 * context. The other group uses the AppState context captured at class initialization and a lazily
 * created toast.
 */
package org.rennenix.mixun.util;

import android.content.Context;
import android.widget.Toast;

import org.rennenix.mixun.api.AppState;

public class ToastUtils {

	private static Context lastContext = null;
	private static Toast toast = null;

	public static Toast makeToast(Context context, int resId, int duration) {

		return makeToast(context, context.getString(resId), duration);
	}

	public static Toast makeToast(Context context, String message, int duration) {
		Context appContext = context.getApplicationContext();
		// The same application context reuses the cached toast and updates its text and duration.
		// A different context builds a new toast and records that context.
		if (lastContext == appContext) {
			toast.setText(message);
			toast.setDuration(duration);
		} else {
			lastContext = appContext;
			toast = Toast.makeText(appContext, message, duration);
		}
		return toast;
	}

	public static void showToast(Context context, int resId) {
		makeToast(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		makeToast(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, int resId) {
		makeToast(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(Context context, String message) {
		makeToast(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Read once when the class is initialized, so AppState must hold a context before any
	 * ToastUtils member is first used.
	 */
	private static Context context = AppState.getInstance().getContext();
	private static Toast appToast = null;
	
	public static Toast makeToast(int resId, int duration) {
		return makeToast(context.getString(resId), duration);
	}
	
	public static Toast makeToast(String msg, int duration) {
		if (appToast == null) {
			appToast = Toast.makeText(context, msg, duration);
		} else {
			appToast.setText(msg);
			appToast.setDuration(duration);
		}
		return appToast;
	}
	
	public static void showShort(int resId) {
		makeToast(resId, Toast.LENGTH_SHORT).show();
	}
	
	public static void showShort(String msg) {
		makeToast(msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showLong(int resId) {
		makeToast(resId, Toast.LENGTH_LONG).show();
	}
	
	public static void showLong(String msg) {
		makeToast(msg, Toast.LENGTH_LONG).show();
	}
}
