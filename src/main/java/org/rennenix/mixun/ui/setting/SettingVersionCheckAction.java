/*
 * RxJava action that gets a remote version code and shows SettingActivity's new-app badge when it
 * is higher than the installed versionCode, hiding it otherwise.
 */
package org.rennenix.mixun.ui.setting;

import android.content.pm.PackageManager;
import android.view.View;

import rx.functions.Action1;

class SettingVersionCheckAction implements Action1<Integer> {
    final SettingActivity activity;

    SettingVersionCheckAction(SettingActivity activity) {
        this.activity = activity;
    }

    public void onVersionLoaded(Integer versionCode) {
        // If the package lookup fails this stays 0, so any positive remote code shows the badge.
        int localVersion = 0;
        try {
            localVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // show the badge when the remote version is newer than the installed one
        if (versionCode > localVersion) {
            activity.newAppBadge.setVisibility(View.VISIBLE);
        } else {
            activity.newAppBadge.setVisibility(View.GONE);
        }

    }

    @Override
    public void call(Integer remoteVersionCode) {
        onVersionLoaded(remoteVersionCode);
    }
}
