/*
 * Resumes a postponed update when the network comes back. Broadcasts flagged as having no
 * connectivity are ignored. Otherwise, if Wi-Fi is connected and UpdateStorage holds saved update
 * info, a toast is shown and the download restarts through the shared controller.
 */
package org.rennenix.mixun.ui.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.update.helper.UpdateStorage;
import org.rennenix.mixun.util.NetworkChecker;

class ConnectivityReceiver extends BroadcastReceiver {
	final UpdateManager manager;

	ConnectivityReceiver(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isNoConnectivity = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (!isNoConnectivity) {
			if (NetworkChecker.isWifiConnected(context)) {
				UpdateStorage storage = new UpdateStorage(context);
				UpdateInfo updateInfo = storage.load();
				if (updateInfo != null) {
					Toast.makeText(context, R.string.later_update_tip,
							Toast.LENGTH_SHORT).show();
					// 继续运行更新
					UpdateManager.controller.startDownload(updateInfo);
				}
			}
		}
	}
}
