/*
 * After each edit, puts the trimmed input into ShareFragment.query and calls refreshList, so input
 * of only spaces gives an empty query; the other callbacks are empty.
 */
package org.rennenix.mixun.ui.share;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * filters the recent chats of ShareFragment by the search input
 */
class ShareSearchWatcher implements TextWatcher {
	final ShareFragment fragment;

	ShareSearchWatcher(ShareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		fragment.query = editable.toString().trim();
		fragment.refreshList();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
