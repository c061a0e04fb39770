/*
 * Passes the search box's full text to the activity's onQueryTextChange after each edit. The other
 * two callbacks do nothing, so filtering sees only the text after the change.
 */
package org.rennenix.mixun.ui.room;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 群文件搜索框输入监听, 按输入内容过滤文件列表
 */
class SearchTextWatcher implements TextWatcher {
	final RoomFileListActivity activity;

	SearchTextWatcher(RoomFileListActivity activity) {
		this.activity = activity;
	}

	public void afterTextChanged(Editable editable) {
		activity.onQueryTextChange(editable.toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
