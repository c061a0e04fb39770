/*
 * Rebuilds the cached record index for a new first character. QueryTextWatcher starts this task
 * just before a SearchQueryTask, and both use execute(). On the default serial executor, that
 * search therefore runs only after this rebuild has finished.
 */
package org.rennenix.mixun.ui.search;

import android.os.AsyncTask;
import android.util.Log;

import org.rennenix.mixun.cache.SearchCache;

/**
 * record query, run when the first character of the keyword changes
 * 
 *
 */
class RecordQueryTask extends AsyncTask<String, String, Void> {
	final SearchActivity activity;

	RecordQueryTask(SearchActivity activity) {
		this.activity = activity;
	}

	protected Void recordQuery(String... arr) {
		long startTime = System.currentTimeMillis();
		// The flag is cleared only after the rebuild, so a task started while it is false does no
		// work.
		if (activity.recordQueryPending) {
			// The whole cache is cleared before SearchHelper.searchAll refills it for the new
			// keyword.
			SearchCache.getInstance().clear();
			SearchHelper.searchAll(arr[0]);
			activity.recordQueryPending = false;
		}

		long endTime = System.currentTimeMillis();
		Log.v(SearchActivity.TAG, "query record task end, total: "
				+ (endTime - startTime) + " ms");
		return null;

	}

	@Override
	protected Void doInBackground(String[] arr) {
		return recordQuery(arr);
	}

}
