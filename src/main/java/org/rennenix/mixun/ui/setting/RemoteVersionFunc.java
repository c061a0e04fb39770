/*
 * Rx function that maps an update-info URL to a version code. It downloads the response body over
 * HttpURLConnection, parses it with DefaultUpdateInfoParser and returns versionCode. A failed
 * fetch, an empty body or an unparsed result all give 0, so callers can compare with the local
 * version without a null check.
 */
package org.rennenix.mixun.ui.setting;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.rennenix.mixun.ui.update.UpdateInfo;
import org.rennenix.mixun.ui.update.helper.DefaultUpdateInfoParser;

import rx.functions.Func1;

final class RemoteVersionFunc implements Func1<String, Integer>{
	final SettingActivity activity;

	RemoteVersionFunc(SettingActivity activity){
		this.activity = activity;
	}

	public Integer fetchRemoteVersion(final String strUrl) {
	    String strResult = null;
	    HttpURLConnection urlConnection = null;
	    BufferedReader reader = null;
		try {
            URL url = new URL(strUrl);
            // The network read blocks the calling thread, so call must be scheduled off the main
            // thread.
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // readLine strips line endings, so each line is rejoined with "\n"; the body therefore
            // always ends with a newline.
            while ((line = reader.readLine()) != null){
                buffer.append(line);
                buffer.append("\n");
            }
            in.close();
            reader.close();
            urlConnection.disconnect();
            strResult = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

	    Integer versionCode = 0;
	    if( !TextUtils.isEmpty(strResult)) {
            DefaultUpdateInfoParser parser = new DefaultUpdateInfoParser();
            UpdateInfo info = parser.parseUpdateInfo(strResult);
            // A null parse result also falls back to 0.
            versionCode = (info == null ? 0 : info.versionCode);
        }
		return versionCode;
	}
	
	@Override
	public Integer call(final String strUrl) {
		return fetchRemoteVersion(strUrl);
	}

}
