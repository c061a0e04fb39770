/*
 * Compares a remote version code with the installed package's versionCode and toggles the upgrade
 * entry on the developer-tools screen. When the remote code is larger, the entry gets the
 * activity's click listener and the badge is shown. Otherwise the listener is removed and the
 * badge is hidden.
 */
package org.rennenix.mixun.ui.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import rx.functions.Action1;

final class VersionCheckAction implements Action1<Integer> {
    final DevToolsActivity activity;
    VersionCheckAction(DevToolsActivity activity) {
        this.activity = activity;
    }

    public void onVersionChecked(final Integer versionCode) {
        int localVersionCode;
        try {
            PackageInfo packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
            localVersionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package is not found, the local version counts as 0, so any positive remote
            // code shows the badge.
            localVersionCode = 0;
        }
        // A remote code of 0, which VersionLookupFunc returns when no info is found, never exceeds
        // a local code that was found.
        if (versionCode > localVersionCode) {
            activity.checkUpgradeLayout.setOnClickListener(activity.clickListener);
            activity.newAppBadge.setVisibility(View.VISIBLE);
        } else {
            activity.checkUpgradeLayout.setOnClickListener(null);
            activity.newAppBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void call(Integer remoteVersionCode) {
        onVersionChecked(remoteVersionCode);
    }
}
