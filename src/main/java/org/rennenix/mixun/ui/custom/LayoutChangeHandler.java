/*
 * Delivers a size change to CustomLinearLayout's resizeListener on the handler's thread, reading
 * w, h, oldw and oldh from an int array stored under "data".
 */
package org.rennenix.mixun.ui.custom;

import android.os.Handler;
import android.os.Message;

class LayoutChangeHandler extends Handler {
	final CustomLinearLayout layout;

	LayoutChangeHandler(CustomLinearLayout layout) {
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		// The array must hold at least four entries, in that order.
		int[] array = msg.getData().getIntArray("data");
		if (layout.resizeListener != null) {
			layout.resizeListener.onSizeChanged(array[0], array[1], array[2], array[3]);
		}
	}
}
