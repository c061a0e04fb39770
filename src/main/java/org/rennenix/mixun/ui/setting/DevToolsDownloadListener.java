/*
 * Dialog button listener that hands its UpdateInfo to DevToolsActivity.startDownload on every
 * click, whichever button was pressed.
 */
package org.rennenix.mixun.ui.setting;

import android.content.DialogInterface;

import org.rennenix.mixun.ui.update.UpdateInfo;

final class DevToolsDownloadListener implements DialogInterface.OnClickListener {
    final DevToolsActivity activity;
    final UpdateInfo info;

    DevToolsDownloadListener(DevToolsActivity activity, UpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startDownload(info);
    }
}
