/*
 * Turns a JSON update response into an UpdateInfo, or returns null when the text cannot be parsed.
 */
package org.rennenix.mixun.ui.update.helper;

import org.json.JSONException;
import org.json.JSONObject;
import org.rennenix.mixun.ui.update.UpdateInfo;
import org.rennenix.mixun.ui.update.UpdateInfoParser;

/**
 * 解析 JSON 格式的更新信息: versionCode, versionName, url, md5, description
 */
public class DefaultUpdateInfoParser implements UpdateInfoParser {

	@Override
	public UpdateInfo parseUpdateInfo(String response) {
		try {
			JSONObject json = new JSONObject(response);
			UpdateInfo info = new UpdateInfo();
			// versionCode and url are required: a missing or wrong-typed key throws JSONException
			// and null is returned, while the optString fields fall back to an empty string.
			info.versionCode = json.getInt("versionCode");
			info.versionName = json.optString("versionName");
			info.url = json.getString("url");
			info.md5 = json.optString("md5");
			info.description = json.optString("description");
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
