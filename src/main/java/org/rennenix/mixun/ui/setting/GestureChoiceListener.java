/*
 * Handles a pick in a list dialog. It parses the picked value as an integer lock time and stores
 * it in preferences, then refreshes the settings screen, re-applies the lock pattern manager and
 * dismisses the dialog.
 */
package org.rennenix.mixun.ui.setting;

import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.widget.lockpattern.LockPatternManager;

class GestureChoiceListener implements OnValueSelectedListener {
	final SettingActivity activity;
	final ListDialog callback;

	GestureChoiceListener(SettingActivity activity, ListDialog callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onValueSelected(String value) {
		// Integer.parseInt throws NumberFormatException on a non-numeric value, so every option
		// value in the dialog must be a decimal integer.
		int lockTime = Integer.parseInt(value);
		Preferences.getInstance().setLockTime(lockTime);
		activity.refreshSettings();
		LockPatternManager.getInstance().apply();
		callback.dismiss();
	}
}
