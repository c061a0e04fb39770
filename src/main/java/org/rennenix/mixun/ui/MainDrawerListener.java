/*
 * Reacts to the main activity's navigation drawer opening and closing. Both events update the
 * activity's drawerOpen flag and rebuild the options menu. Closing also runs the action for the
 * drawer item recorded while the drawer was open.
 */
package org.rennenix.mixun.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.rennenix.mixun.R;

class MainDrawerListener implements DrawerLayout.DrawerListener {
	final MainActivity activity;

	MainDrawerListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerStateChanged(int state) {
	}

	// drawer opened
	@Override
	public void onDrawerOpened(View arg0) {
		activity.drawerOpen = true;
		activity.invalidateOptionsMenu();
		// The popup menu is dismissed so it does not stay over the opened drawer.
		activity.popupMenu.hide();
	}

	@Override
	public void onDrawerSlide(View arg0, float arg1) {

	}

	// drawer closed: run the action for the item picked in the drawer
	@Override
	public void onDrawerClosed(View arg0) {
		activity.drawerOpen = false;
		activity.invalidateOptionsMenu();

		switch (activity.selectedDrawerItemId) {
			case R.id.iv_icon :
				activity.openProfile();
				break;
			case R.id.tv_add_contact :
				activity.openAddContact();
				break;
			case R.id.tv_add_room :
				activity.openAddRoom();
				break;
			case R.id.tv_cloud_file :
				activity.openCloudFile();
				break;
			case R.id.tv_gallery :
				activity.openGallery();
				break;
			case R.id.tv_toolbox_dog :
				activity.openToolbox();
				break;
			case R.id.tv_setting :
				activity.openSettings();
				break;
			case R.id.tv_otp :
				activity.openOtp();
				break;
			case R.id.tv_about :
				activity.openAbout();
				break;
		}
		// Reset to -1, which matches no case, so a later close without a new pick, such as a
		// swipe, runs nothing.
		activity.selectedDrawerItemId = -1;
	}

}
