/*
 * When run, clears the drawing on the gesture activity's lock pattern view.
 */
package org.rennenix.mixun.ui.setting.secure;

class HideTipRunnable implements Runnable {
	final SettingGesturePasswordActivity activity;

	HideTipRunnable(SettingGesturePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.lockPatternView.clearPattern();
	}
}
