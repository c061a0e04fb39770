/*
 * Handles the system download-complete broadcast for the update package and installs it on
 * success.
 */
package org.rennenix.mixun.ui.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.update.helper.UpdateStorage;

class DownloadCompleteReceiver extends BroadcastReceiver {
	final UpdateManager manager;

	DownloadCompleteReceiver(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(UpdateManager.TAG, "download mixun apk finish...");
		// This stays null until startDownload fetches the system DownloadManager, so any
		// completion before then is ignored.
		if (manager.downloadManager == null) {
			return;
		}
		// A missing id defaults to 0; only a match with the stored downloadId is handled, and
		// broadcasts for other downloads are ignored.
		long longExtra = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, 0);

		if (longExtra == manager.downloadId) {
			// The flag prevents a second unregister, which would throw IllegalArgumentException.
			if (manager.receiversRegistered) {
				manager.receiversRegistered = false;
				manager.context.unregisterReceiver(manager.completeReceiver);
				manager.context.unregisterReceiver(manager.connectivityReceiver);
			}
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(manager.downloadId);
			Cursor cursor = manager.downloadManager.query(query);
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if (DownloadManager.STATUS_SUCCESSFUL == status) {
					UpdateStorage storage = new UpdateStorage(manager.context);
					// Clearing the saved postponed info keeps ConnectivityReceiver from starting
					// this download again.
					storage.clear();
					String uriString = cursor
							.getString(cursor
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					Uri uri = Uri.parse(uriString);
					File mixunFile = new File(uri.getPath());
					// Existence is checked through the local path, but the installer gets the
					// content URI from DownloadManager.
					if (mixunFile.exists()) {
						manager.installApk(manager.downloadManager.getUriForDownloadedFile(manager.downloadId));
					} else {
						Toast.makeText(manager.context,
								R.string.apk_file_not_exists,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(manager.context, R.string.download_failure,
							Toast.LENGTH_SHORT).show();
				}
			}
			// Closed in every case, including when the query returns no row.
			cursor.close();
		}
	}
}
