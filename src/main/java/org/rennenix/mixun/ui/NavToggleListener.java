/*
 * Toggles the main activity's start-side drawer on click, closing it when open and opening it
 * otherwise.
 */
package org.rennenix.mixun.ui;

import android.view.Gravity;
import android.view.View;

class NavToggleListener implements View.OnClickListener {
	final MainActivity activity;

	NavToggleListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.drawerLayout.isDrawerOpen(Gravity.START)) {
			activity.drawerLayout.closeDrawer(Gravity.START);
		} else {
			activity.drawerLayout.openDrawer(Gravity.START);
		}
	}

}
