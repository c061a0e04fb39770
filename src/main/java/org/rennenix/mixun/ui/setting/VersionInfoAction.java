/*
 * Passes a fetched UpdateInfo to the developer-tools activity for display and skips null, so an
 * empty lookup leaves the screen unchanged.
 */
package org.rennenix.mixun.ui.setting;

import org.rennenix.mixun.ui.update.UpdateInfo;

import rx.functions.Action1;

final class VersionInfoAction implements Action1<UpdateInfo> {
    final DevToolsActivity activity;
    VersionInfoAction(DevToolsActivity activity) {
        this.activity = activity;
    }

    public void applyVersionInfo(final UpdateInfo updateInfo) {
        if (updateInfo != null)
            activity.showUpdateInfo(updateInfo);
    }

    @Override
    public void call(UpdateInfo o) {
        applyVersionInfo(o);
    }
}
