/*
 * Handles a tap on the save control by logging it and starting a new ConfirmReceiveRunnable thread
 * for the tapped view.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.util.Logger;

/**
 * 点击保存，在新线程中执行
 */
class ConfirmReceiveClickListener implements View.OnClickListener {

    final RoomCloudFileAdapter owner;

    ConfirmReceiveClickListener(RoomCloudFileAdapter owner) {
	this.owner = owner;
    }

    @Override
    public void onClick(View v) {
	Logger.d(RoomCloudFileAdapter.TAG, "点击保存");
	// A new thread per tap keeps the confirmation call off the UI thread, and repeated taps each
	// start their own thread.
	new Thread(new ConfirmReceiveRunnable(this, v)).start();
    }
}
