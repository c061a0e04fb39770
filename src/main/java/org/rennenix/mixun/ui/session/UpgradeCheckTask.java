/*
 * Checks the current peer's key in the background. A fetched key pair is stored through the
 * service manager; when none is fetched, needsKeyUpgrade decides the flag. On the UI thread, the
 * toolbar subtitle shows a hint only when the flag is set, and it is never cleared here.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;
import android.util.Pair;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;

/**
 * 升级检查请求任务
 *
 */
class UpgradeCheckTask extends AsyncTask<Void, Void, Void> {

	final SessionChatActivity activity;
	
	/**
	 * Written in doInBackground and read in onPostExecute. AsyncTask runs these in order, so the
	 * UI step sees the value the background step wrote.
	 */
	private boolean upgradeRequired = false;
	
	UpgradeCheckTask(SessionChatActivity activity) {
		this.activity = activity;
	}

	protected Void loadUpgradeState(Void... params) {
		Pair pair = AppController.getServiceManager().fetchPeerKey(SessionChatActivity.currentPeerId);
		if ( pair == null ) {
			this.upgradeRequired = AppController.getServiceManager().needsKeyUpgrade(SessionChatActivity.currentPeerId);
		} else {
			AppController.getServiceManager().putPeerKey(SessionChatActivity.currentPeerId, pair);
		}
		return null;
	}

	protected void showUpgradeHint(Void result) {
		super.onPostExecute(result);
		if ( upgradeRequired ) {
			activity.getToolbar().setSubtitle(R.string.session_chat_not_upgrade_to_v6);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadUpgradeState(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		showUpgradeHint(result);
	}
}
