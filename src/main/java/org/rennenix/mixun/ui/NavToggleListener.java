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
		if (activity.drawerLayout.f(Gravity.START)) {
			activity.drawerLayout.e(Gravity.START);
		} else {
			activity.drawerLayout.d(Gravity.START);
		}
	}

}
