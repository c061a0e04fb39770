/*
 * Handles the two developer-tools switches, chosen by view id. The log switch saves its state and
 * also sets Logger.enabled, while the debug-message switch only saves its state. Any other id is
 * ignored.
 */
package org.rennenix.mixun.ui.setting;

import android.widget.CompoundButton;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.util.Logger;

final class DevToolsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DevToolsActivity activity;
    DevToolsCheckListener(DevToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();
        switch (id) {
            case R.id.sb_print_log:
                boolean showLog = isChecked;
                Preferences.getInstance().setShowLog(showLog);
                // The static flag is set as well, so logging in this process follows the switch at
                // once.
                Logger.enabled = showLog;
                break;
            case R.id.sb_save_debug_message:
                boolean showDebug = isChecked;
                Preferences.getInstance().setShowDebugMsg(showDebug);
                break;
        }
    }
}
