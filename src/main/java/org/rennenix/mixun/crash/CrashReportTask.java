/*
 * Uploads one crash report off the main thread and then logs the user out. doInBackground hands
 * its arguments to report, which posts only the first string as the crash field. onPostExecute
 * passes the outcome on to onReported.
 */
package org.rennenix.mixun.crash;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Map;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.http.HttpClient;
import org.rennenix.mixun.util.XmlMapParser;

class CrashReportTask extends AsyncTask<String, Void, Boolean> {

	final CrashHandler handler;

	CrashReportTask(CrashHandler handler) {
		this.handler = handler;
	}

	protected Boolean report(String... reports) {
		ContentValues values = new ContentValues();
		values.put("crash", reports[0]);
	    String response = null;
		try {
			response = HttpClient.post2("/crash/report/call.aspx", values);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if (!TextUtils.isEmpty(response)) {
			Map result = XmlMapParser.parseToMap(response);
			// Succeeds only when the response parses to a map whose r entry is the string ok; an
			// empty response, or a post that threw, gives false.
			if ("ok".equals(result.get("r"))) {
				return Boolean.valueOf(true);
			}
			return Boolean.valueOf(false);
		}
		return Boolean.valueOf(false);
	}

	protected void onReported(Boolean aBoolean) {
		// Runs whatever the upload result was, so a failed upload still triggers the logout.
		AppController.logoutAndRedirect("crashed");
		
		super.onPostExecute(aBoolean);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return report(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onReported(result);
	}

}
