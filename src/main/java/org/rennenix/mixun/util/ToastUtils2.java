package org.rennenix.mixun.util;

import android.content.Context;
import android.widget.Toast;

import org.rennenix.mixun.api.AppState;

public class ToastUtils2 {
	private static Context context = AppState.getInstance().getContext();
	private static Toast toast = null;
	
	public static Toast makeToast(int resId, int duration) {
		return makeToast(context.getString(resId), duration);
	}
	
	public static Toast makeToast(String msg, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		return toast;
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
