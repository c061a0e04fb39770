/*
 * Handles a pick in a list dialog. It parses the picked value as an integer and passes it to the
 * profile's setTextSize, then refreshes the settings screen and dismisses the dialog.
 */
package org.rennenix.mixun.ui.setting;

import org.rennenix.mixun.config.DatabaseManager;

class TimeoutChoiceListener implements OnValueSelectedListener {
    final SettingActivity activity;
    final ListDialog callback;

    TimeoutChoiceListener(SettingActivity activity, ListDialog callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onValueSelected(String value) {
        // parseInt throws NumberFormatException on a non-numeric option value.
        int timeout = Integer.parseInt(value);
        DatabaseManager.getProfile().setTextSize(timeout);
        activity.refreshSettings();
        callback.dismiss();
    }
}
