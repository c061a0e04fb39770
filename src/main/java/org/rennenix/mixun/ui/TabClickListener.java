/*
 * Switches the main view pager to the page for the clicked tab: chat is page 0, room page 1 and
 * contact page 2; clicks from any other view id are ignored.
 */
package org.rennenix.mixun.ui;

import android.util.Log;
import android.view.View;

import org.rennenix.mixun.R;

class TabClickListener implements View.OnClickListener {

	final MainActivity activity;

	TabClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tab_chat :
				Log.d(MainActivity.TAG, "set current tab session fragment");
				activity.viewPager.setCurrentItem(0);
				break;

			case R.id.tab_room :
				Log.d(MainActivity.TAG, "set current tab room fragment");
				activity.viewPager.setCurrentItem(1);
				break;

			case R.id.tab_contact :
				Log.d(MainActivity.TAG, "set current tab contact fragment");
				activity.viewPager.setCurrentItem(2);
				break;
		}

	}

}
