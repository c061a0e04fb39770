/*
 * After each edit, stores the trimmed search text as ShareContactFragment.keyword and calls
 * applyFilter; spaces at either end never change the keyword, and the other two callbacks do
 * nothing.
 */
package org.rennenix.mixun.ui.share;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * filters the contact list of ShareContactFragment by the search input
 */
class SearchTextWatcher implements TextWatcher {
	final ShareContactFragment fragment;

	SearchTextWatcher(ShareContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		fragment.keyword = editable.toString().trim();
		fragment.applyFilter();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
