/*
 * Handles a tap on the save button by running DownloadTask on a new thread, so its service call
 * stays off the UI thread.
 */
package org.rennenix.mixun.ui.cloud;

import android.view.View;

import org.rennenix.mixun.util.Logger;

class DownloadClickListener implements View.OnClickListener {
	final CloudFileAdapter adapter;
	DownloadClickListener(CloudFileAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		Logger.d(CloudFileAdapter.TAG, "点击保存");
		new Thread(new DownloadTask(this,v)).start();

	}
}
