/*
 * Rx mapping from an update host to a version code, built on the activity's fetchUpdateInfo. A
 * null UpdateInfo becomes 0, so the result is never null and VersionCheckAction can unbox and
 * compare it safely.
 */
package org.rennenix.mixun.ui.setting;

import org.rennenix.mixun.ui.update.UpdateInfo;

import rx.functions.Func1;

final class VersionLookupFunc implements Func1<String, Integer> {
    final DevToolsActivity activity;
    VersionLookupFunc(DevToolsActivity activity) {
        this.activity = activity;
    }

    public Integer lookupVersion(final String updateURLHost) {
        UpdateInfo info = activity.fetchUpdateInfo(updateURLHost);
        return info == null ? Integer.valueOf(0) : Integer.valueOf(info.versionCode);
    }

    @Override
    public Integer call(String url) {
        return lookupVersion(url);
    }
}
