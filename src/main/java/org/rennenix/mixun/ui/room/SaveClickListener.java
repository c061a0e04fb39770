/*
 * Starts SaveRunnable on a new thread for the tapped view, which keeps the service call off the UI
 * thread.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.util.Logger;

class SaveClickListener implements View.OnClickListener {

	final RoomCloudFileAdapter adapter;

	SaveClickListener(RoomCloudFileAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		Logger.debug(RoomCloudFileAdapter.TAG, "点击保存");
		new Thread(new SaveRunnable(this, view)).start();
	}
}
