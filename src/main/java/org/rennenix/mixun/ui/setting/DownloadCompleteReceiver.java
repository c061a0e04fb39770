/*
 * Receives download-complete broadcasts and acts only on the download whose id matches
 * DevToolsActivity.downloadId. For that download it asks the download manager for the file's URI
 * and passes it to the activity to install.
 */
package org.rennenix.mixun.ui.setting;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class DownloadCompleteReceiver extends BroadcastReceiver {
    final DevToolsActivity activity;
    DownloadCompleteReceiver(DevToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra yields -1, which fails the check below unless the stored
        // id is also -1.
        long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if(DevToolsActivity.downloadId != completeDownLoadId) {
            return;
        }

        DownloadManager downloadManager= (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = downloadManager.getUriForDownloadedFile(completeDownLoadId);
        activity.installApk(uri);
    }
}
