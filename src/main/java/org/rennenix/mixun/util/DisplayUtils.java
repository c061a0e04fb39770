/*
 * Reads display metrics from the default display of the AppState context and converts dp to px.
 * Metrics are fetched fresh on every call. The API-level flags are computed once, when the class
 * is initialized.
 */
package org.rennenix.mixun.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.rennenix.mixun.api.AppState;

@TargetApi(14)
public class DisplayUtils {
	protected final static String TAG = DisplayUtils.class.getSimpleName();
	private static Boolean cachedFlag = null;
	private static Boolean cachedState = null;
	private static Boolean cachedOption = null;
	private static Integer cachedInteger = null;
	public static boolean hasApi14 = Build.VERSION.SDK_INT >= 14;
	public static boolean hasApi11 = Build.VERSION.SDK_INT >= 11;
	public static boolean lacksApi11 = Build.VERSION.SDK_INT < 11;// 10 below

	public static float scaleFactor = 0;

	/**
	 * 全局函数将dp像素转转换成px像素
	 * 
	 * @param dp
	 * @return
	 */
	public static float dpToPx(float dp) {
		// Scales by densityDpi over the 160 dpi baseline. For example, 10 dp at 480 dpi gives 10 *
		// 3 = 30 px.
		DisplayMetrics metrics2 = getMetrics2();
		return dp * ((float) metrics2.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}
	

	/**
	 * 获取DisplayMetrics对象
	 * 
	 * @return
	 */
	public static DisplayMetrics getMetrics2() {
		Context context = AppState.getInstance().getContext();
		DisplayMetrics resultMetrics = new DisplayMetrics();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(resultMetrics);
		return resultMetrics;
	}

	public static float getScreenWidth() {
		DisplayMetrics metrics = getMetrics2();
		// The current width in pixels, returned as a float.
		return metrics.widthPixels;
	}
}
