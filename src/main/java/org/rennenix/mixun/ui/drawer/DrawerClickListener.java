/*
 * Handles taps on drawer items by passing the tapped view's id to the main activity, then closing
 * the drawer.
 */
package org.rennenix.mixun.ui.drawer;

import android.view.View;

class DrawerClickListener implements View.OnClickListener {
	final DrawerFragment drawer;

	DrawerClickListener(DrawerFragment drawer) {
		this.drawer = drawer;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		drawer.activity.setSelectedDrawerItem(id);
		drawer.activity.closeDrawer();
	}

}
