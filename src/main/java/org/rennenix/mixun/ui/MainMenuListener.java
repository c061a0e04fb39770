/*
 * Handles choices from the main action sheet: index 0 runs an update check passing true, index 1
 * restarts the app, and other indexes or a cancel do nothing.
 */
package org.rennenix.mixun.ui;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.custom.ActionSheetListener;

class MainMenuListener implements ActionSheetListener {
	final MainActivity activity;

	MainMenuListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onItemSelected(int index, String title) {
		switch (index) {
			case 0 :
				activity.checkUpdate(true);
				break;
			case 1 :
				AppController.restartApp();
				break;
		}
	}

}
