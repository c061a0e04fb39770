package org.rennenix.mixun.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	private static Context lastContext = null;
	private static Toast toast = null;

	public static Toast makeToast(Context context, int resId, int duration) {

		return makeToast(context, context.getString(resId), duration);
	}

	public static Toast makeToast(Context context, String message, int duration) {
		Context appContext = context.getApplicationContext();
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

}
