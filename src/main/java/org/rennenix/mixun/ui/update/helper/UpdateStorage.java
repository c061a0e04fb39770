/*
 * Keeps one pending UpdateInfo in a private SharedPreferences file so that a download deferred to
 * Wi-Fi can resume later.
 */
package org.rennenix.mixun.ui.update.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.rennenix.mixun.ui.update.UpdateInfo;

/**
 * 保存等待 Wi-Fi 时继续下载的更新信息
 */
public class UpdateStorage {

	private final SharedPreferences prefs;

	public UpdateStorage(Context context) {
		prefs = context.getSharedPreferences("mixun_pending_update", Context.MODE_PRIVATE);
	}

	public UpdateInfo load() {
		// The url key marks a saved update; without it load returns null, and a missing
		// versionCode reads as 0.
		if (!prefs.contains("url")) {
			return null;
		}
		UpdateInfo info = new UpdateInfo();
		info.versionCode = prefs.getInt("versionCode", 0);
		info.versionName = prefs.getString("versionName", null);
		info.url = prefs.getString("url", null);
		info.md5 = prefs.getString("md5", null);
		info.description = prefs.getString("description", null);
		return info;
	}

	/**
	 * commit writes synchronously before returning; clear wipes the whole preferences file.
	 */
	public void save(UpdateInfo info) {
		prefs.edit().putInt("versionCode", info.versionCode).putString("versionName", info.versionName)
				.putString("url", info.url).putString("md5", info.md5)
				.putString("description", info.description).commit();
	}

	public void clear() {
		prefs.edit().clear().commit();
	}
}
