/*
 * Routes clicks on DevToolsActivity rows by view id to the activity's manual update check and its
 * two switch toggles; any other id does nothing.
 */
package org.rennenix.mixun.ui.setting;

import android.view.View;

import org.rennenix.mixun.R;

class DevToolsClickListener implements View.OnClickListener {
    final DevToolsActivity activity;

    DevToolsClickListener(DevToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // Matching is by view id, so one instance can serve every row it is attached to.
        switch (view.getId()) {
            case R.id.rl_check_upgrade:
                activity.checkUpdateManual();
                break;
            case R.id.rl_print_log:
                activity.togglePrintLog();
                break;
            case R.id.rl_save_debug_message:
                activity.toggleSaveDebug();
                break;
        }

    }

}
