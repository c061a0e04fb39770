/*
 * Drives searching from the search box: each edit with non-blank text starts a SearchTask for the
 * trimmed text, and clearing the box empties the result list.
 */
package org.rennenix.mixun.ui.search;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final SearchFragment owner;

	SearchTextWatcher(SearchFragment searchFrg) {
		this.owner = searchFrg;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		owner.currentLength = editable.toString().trim().length();
		if (owner.currentLength > 0) {
			// 首字变了，重建索引
			String key = editable.toString().trim().substring(0, 1);
			if (!key.equals(owner.keyword)) {
				owner.keyword = key;
				owner.recordsStale = true;
				new RecordCacheTask(owner).execute(new String[] { key });
			}
		}
		if (owner.currentLength > 0) {
			new SearchTask(owner) // 查搜索结果，传入搜索框的输入内容
					.execute(new String[] { editable.toString().trim() });
		} else {
			owner.results.clear();
			owner.adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//记录old长度
		owner.previousLength = s.toString().trim().length();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
