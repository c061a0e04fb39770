/*
 * Handles the result of an update check on the settings screen. When a newer version is found, it
 * opens an UpdateDialog whose dialog listener is the UpdateChecker. When none is found, it shows
 * the latest-version toast only if showToast is set, so a silent check shows nothing.
 */
package org.rennenix.mixun.ui.setting;

import android.widget.Toast;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.update.UpdateChecker;
import org.rennenix.mixun.ui.update.UpdateInfo;
import org.rennenix.mixun.ui.update.UpdateListener;
import org.rennenix.mixun.ui.update.helper.UpdateDialog;
import org.rennenix.mixun.ui.update.helper.UpdateDialogListener;

final class UpdateCheckCallback implements UpdateListener {
    final SettingActivity activity;
    final UpdateChecker callback;
    final boolean showToast;
    UpdateCheckCallback(SettingActivity activity, UpdateChecker callback, boolean showToast) {
        this.activity = activity;
        this.callback = callback;
        this.showToast = showToast;
    }

    @Override
    public void onNoUpdate() {
        if (showToast) {
            Toast.makeText(activity, R.string.is_latest_version_label, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUpdateFound(UpdateInfo updateInfo) {
        // The checker is cast to UpdateDialogListener, so it must implement that interface or the
        // cast throws at runtime.
        UpdateDialog updateDialog = new UpdateDialog(activity, updateInfo, (UpdateDialogListener) callback);
        updateDialog.show();
    }
}
