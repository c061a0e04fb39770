/*
 * Timer task that gets the input method manager from the search input's context and asks it to
 * show the soft keyboard for the activity's searchInput with no flags.
 */
package org.rennenix.mixun.ui.search;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
	final SearchBaseActivity activity1;

	ShowKeyboardTask(SearchBaseActivity activity) {
		this.activity1 = activity;
	}

	@Override
	public void run() {
		InputMethodManager inputMethodManager = (InputMethodManager) activity1.searchInput.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(activity1.searchInput, 0);
	}
}
