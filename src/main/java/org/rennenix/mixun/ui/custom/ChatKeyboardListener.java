/*
 * Keeps a ChatPanel in step with the soft keyboard. On hide it opens the panel requested in
 * initTypePager; on show it stores the keyboard height, hides the panels and scrolls to the
 * bottom.
 */
package org.rennenix.mixun.ui.custom;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.Logger;

/**
 * 键盘状态监听
 */
class ChatKeyboardListener implements KeyboardListener {
	final ChatPanel panel;
	
	ChatKeyboardListener(ChatPanel panel){
		this.panel = panel;
	}

	@Override
	public void onKeyboardHidden() {
		Logger.info(ChatPanel.TAG, "close keyboard...");
		// An initTypePager of 0 opens the face panel and 2 the type panel; any other value opens
		// neither. It is then reset to -1, so a request applies only once.
		if (panel.initTypePager == 0) {
			panel.switchToFacePanel();
		} else if (panel.initTypePager == 2) {
			panel.switchToTypePanel();
		}
		panel.initTypePager = -1;
		panel.softKeyboardShown = false;
	}

	@Override
	public void onKeyboardShown(int keyboardHeight) {
		final int dh = DeviceUtils.getStatusBarHeight();
		// The status bar height is subtracted before the value is stored; for example, a reported
		// 900 px with a 60 px status bar stores 840.
		keyboardHeight = keyboardHeight - dh;
		Logger.verbose(ChatPanel.TAG, "show keyboard, keyboard height = "
				+ keyboardHeight + ", dip = " + DeviceUtils.pxToDp(keyboardHeight));

		Preferences.getInstance().setKeyboardHeight(keyboardHeight);
		// applyKeyboardHeight runs only when the panel's keyboardHeight differs from the new
		// value.
		if (panel.keyboardHeight != keyboardHeight)
			panel.applyKeyboardHeight();

		panel.softKeyboardShown = true;
		panel.hidePanels();
		panel.scrollToBottom();
	}
}
