/*
 * Downloads update JSON from the URL in params[0] on a background thread, parses it with the given
 * UpdateInfoParser and reports to UpdateEventListener on the UI thread. The body is read line by
 * line into one string, and any exception in the download or parse yields null. A null result
 * calls neither listener method.
 */
package org.rennenix.mixun.ui.update.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.rennenix.mixun.ui.update.UpdateInfo;
import org.rennenix.mixun.ui.update.UpdateInfoParser;
import org.rennenix.mixun.util.DeviceUtils;

/**
 * 下载并解析更新信息，与已安装的版本号比较
 */
public class FetchUpdateTask extends AsyncTask<String, Void, UpdateInfo> {

	private final Context context;
	private final UpdateInfoParser parser;
	private final UpdateEventListener listener;

	public FetchUpdateTask(Context context, UpdateInfoParser parser, UpdateEventListener listener) {
		this.context = context;
		this.parser = parser;
		this.listener = listener;
	}

	@Override
	protected UpdateInfo doInBackground(String... params) {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			InputStream in = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder buffer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with "\n", so the parser gets the body with its line breaks
				// normalised.
				buffer.append(line).append("\n");
			}
			reader.close();
			connection.disconnect();
			return parser.parseUpdateInfo(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(UpdateInfo info) {
		// Failed downloads or parses end here silently; the listener hears only about completed
		// checks.
		if (info == null) {
			return;
		}
		// Only a strictly higher code counts as new: a remote 12 against an installed 12 calls
		// onNoNewVersion.
		if (info.versionCode > DeviceUtils.getVersionCode(context)) {
			listener.onNewVersion(info);
		} else {
			listener.onNoNewVersion();
		}
	}
}
