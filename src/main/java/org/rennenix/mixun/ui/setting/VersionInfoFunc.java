/*
 * Rx mapping from an update host string to UpdateInfo through the activity's fetchUpdateInfo. It
 * adds no handling of its own, so whatever that returns, null included, passes straight through.
 */
package org.rennenix.mixun.ui.setting;

import org.rennenix.mixun.ui.update.UpdateInfo;

import rx.functions.Func1;

final class VersionInfoFunc implements Func1<String, UpdateInfo> {
    final DevToolsActivity activity;
    VersionInfoFunc(DevToolsActivity activity) {
        this.activity = activity;
    }

    public UpdateInfo findVersionInfo(final String updateURLHost) {
        return activity.fetchUpdateInfo(updateURLHost);
    }

    @Override
    public UpdateInfo call(String urlHost) {
        return findVersionInfo(urlHost);
    }
}
