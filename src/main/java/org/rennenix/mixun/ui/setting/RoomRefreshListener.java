/*
 * On confirmation, ignores the tag and starts a ClearCacheTask for the settings activity with no
 * arguments.
 */
package org.rennenix.mixun.ui.setting;

import org.rennenix.mixun.util.ConfirmCallback;

class RoomRefreshListener implements ConfirmCallback {
    final SettingActivity activity;

    RoomRefreshListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onConfirm(Object tag) {
        new ClearCacheTask(activity).execute(new Void[0]);
    }
}
