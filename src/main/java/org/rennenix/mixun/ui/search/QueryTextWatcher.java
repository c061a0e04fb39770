/*
 * Drives SearchActivity from text edits. It rebuilds the record index when the input's first
 * character changes, runs a full search on every non-empty change, and resets the list when the
 * input is cleared.
 */
package org.rennenix.mixun.ui.search;

import android.text.Editable;
import android.text.TextWatcher;

import org.rennenix.mixun.R;

class QueryTextWatcher implements TextWatcher {
	final SearchActivity activity;

	QueryTextWatcher(SearchActivity activity) {
		this.activity = activity;
	}

	public void afterTextChanged(Editable editable) {
		this.activity.currentLength = editable.toString().trim().length();
		// Typing "a" sets keyword to "a" and rebuilds the index; typing "b" afterwards does not,
		// replacing the text with "b" does.
		if (this.activity.currentLength > 0) {
			String firstChar = editable.toString().trim().substring(0, 1);
			// If the first character equals the stored keyword, the existing index is reused and
			// no rebuild starts.
			if (!firstChar.equals(this.activity.keyword)) {
				this.activity.keyword = firstChar;
				// The flag is set before execute so that RecordQueryTask's check sees it.
				this.activity.recordQueryPending = true;
				new RecordQueryTask(this.activity)
						.execute(new String[] { this.activity.keyword });

			}
		}
		if (this.activity.currentLength > 0) {
			new SearchQueryTask(this.activity)
					.execute(new String[] { editable.toString().trim() });

		} else {
			// A cleared input restores the click-back hint, so tapping the empty view closes the
			// screen.
			activity.emptyView.setText(activity
					.getString(R.string.emptyview_click_back));
			activity.results.clear();
			activity.adapter.notifyDataSetChanged();
		}

		activity.searchInput.updateClearIcon();

	}

	public void beforeTextChanged(CharSequence charSequence, int start,
			int before, int count) {
		activity.previousLength = charSequence.toString().trim().length();
	}

	public void onTextChanged(CharSequence charSequence, int start,
			int before, int count) {
		
	}
}
