/*
 * Static device helpers: pixel and dp conversion from the display density, soft-keyboard control,
 * SIM, storage and foreground checks, phone-number validation, package version lookup and brand
 * detection. Several methods take their Context from the AppState singleton, so that must be set
 * up first; the others take a Context argument. Several lookups turn failures into fallback values
 * (0, "", -1 or false) instead of throwing.
 */
package org.rennenix.mixun.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.rennenix.mixun.api.AppState;

@TargetApi(14)
public class DeviceUtils {
	protected static final String TAG = DeviceUtils.class.getSimpleName();

	/**
	 * These API-level flags are evaluated once, when the class is loaded.
	 */
	public static boolean hasApi14 = android.os.Build.VERSION.SDK_INT >= 14;
	public static boolean hasApi11 = android.os.Build.VERSION.SDK_INT >= 11;
	public static boolean isPreApi11 = android.os.Build.VERSION.SDK_INT < 11;

	/**
	 * Inverse of dpToPx: divides by densityDpi/160, so 30 px at 480 dpi gives 10 dp.
	 */
	public static float pxToDp(final float px) {
		return px / (DeviceUtils.getDisplayMetrics().densityDpi / 160f);
	}
	
	public static float density = 0f;
	/**
	 * Scales by densityDpi/160, where 160 dpi is the baseline: at 480 dpi the factor is 3, so 10
	 * dp becomes 30 px. The metrics are read again on every call.
	 */
	public static float dpToPx(final float dp) {
		float fDpi = getDisplayMetrics().densityDpi;
		float fDp = 160f;
		float fTmp = fDpi / fDp;
		return fTmp * dp;
	}

	/**
	 * 
	 * 说明 : (获得屏幕参数)
	 * 
	 * @return DisplayMetrics
	 */
	public static DisplayMetrics getDisplayMetrics() {
		Context mContext = AppState.getInstance().getContext();
		// A new DisplayMetrics is filled on each call, so callers get the display's values at the
		// time of the call.
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics;
	}

	/**
	 * 
	 * 说明 : (隐藏键盘)
	 * 
	 * @param view
	 */
	public static void hideSoftInput(View view) {
		// A null view is ignored; otherwise the keyboard is hidden for the window the view is
		// attached to.
		if (view != null) {
			Context mContext = AppState.getInstance().getContext();
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 
	 * 说明 : (打开键盘)
	 * 
	 * @param v
	 */
	public static void showSoftInput2(View v) {
		Context mContext = AppState.getInstance().getContext();
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED requests the keyboard as if the user had forced it open.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	public static boolean isSimReady(Context context) {
		boolean result = false;
		// A null context returns false without touching the telephony service.
		if (context != null) {
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telMgr.getSimState();
			// desc is used only for the log line; states not listed below log an empty
			// description.
			String desc = "";
			switch (simState) {
			case TelephonyManager.SIM_STATE_ABSENT:
				desc = "no SIM card is available in the device";
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				desc = "Locked: requries a network PIN to unlock";
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				desc = "Locked: requires the user's SIM PIN to unlock";
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				desc = "Locked: requires the user's SIM PUK to unlock ";
				break;
			case TelephonyManager.SIM_STATE_READY:
				desc = "Ready";
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				desc = "Unknown";
				break;
			default:
				break;
			}
			Logger.v(TAG, "sim state >> " + desc);
			// Only SIM_STATE_READY counts; absent, locked and unknown states all return false.
			result = (simState == TelephonyManager.SIM_STATE_READY);
		}
		return result;
	}
	
	public static boolean isValidPhoneNumber(String phoneNumber) {
		// Matches exactly 11 digits starting with 1 whose second digit is 3, 4, 5, 7 or 8.
		// "13812345678" matches, while "12812345678" and "1381234567" do not. A null input throws
		// from matcher().
		Pattern r = Pattern.compile("^[1][34578][0-9]{9}$"); // 验证手机号
		Matcher m = r.matcher(phoneNumber);
		return m.matches();
	}
	
	public static int getStatusBarHeight() {
		int result = 0;
		try {
			// Reads the internal status_bar_height resource id by reflection and resolves it to
			// pixels; any failure along the way is printed, and 0 is returned.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			result = AppState.getInstance().getContext().getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getVersionName(Context context) {
		String result = "";
		try {
			// A null context gives null, while a package that isn't found leaves the "" default.
			if (context == null) {
				result = null;
			} else {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				result = info.versionName;
			}
		} catch (NameNotFoundException e) {
		}
		return result;
	}
	
	public static int getVersionCode(Context context) {
		int result = 0;
		// The sentinels differ: a null context gives -1, and a NameNotFoundException leaves 0.
		if (context == null) {
			result = -1;
		} else {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				result = packageInfo.versionCode;
			} catch (NameNotFoundException e) {
			}
		}
		return result;
	}
	
	public static boolean isExternalStorageMounted() {
		String sdStatus = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		return sdStatus.equals(Environment.MEDIA_MOUNTED);
	}
	
	public static boolean isHonorOrHuawei() {
		boolean result = false;
		try {
			boolean isFieldExists = false;
			// Finds Build's fields by name instead of reading them directly. A match needs BRAND
			// to be exactly "HONOR" or a field named "user" to be exactly "huawei"; both
			// comparisons are case-sensitive. Any reflection exception yields false.
			Field[] fields = Build.class.getDeclaredFields();
			for(Field field : fields) {
				field.setAccessible(true);
				String fieldName = field.getName();
				if ("BRAND".equals(fieldName)) {
					String value = field.get(null).toString();
					if ("HONOR".equals(value)) {
						isFieldExists = true;
						break;
					}
				} else if ("user".equals(fieldName)) {
					String value = field.get(null).toString();
					if ("huawei".equals(value)) {
						isFieldExists = true;
						break;
					}
				}
			}
			result = isFieldExists;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public static boolean isAppForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task: the result is true when its top activity belongs to
		// this app's package.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName top = tasks.get(0).topActivity;
			if (top.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
