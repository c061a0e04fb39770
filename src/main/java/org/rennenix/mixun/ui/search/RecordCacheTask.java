/*
 * Rebuilds the shared SearchCache in the background from messages matching the text in params[0],
 * but only while the owning SearchFragment has marked its cached records as stale.
 */
package org.rennenix.mixun.ui.search;

import android.os.AsyncTask;

import org.rennenix.mixun.cache.SearchCache;
import org.rennenix.mixun.util.Logger;

class RecordCacheTask extends AsyncTask {
	final SearchFragment owner;

	RecordCacheTask(SearchFragment sFrag) {
		this.owner = sFrag;
	}

	protected Void refreshRecords(String[] params) {
		long start = System.currentTimeMillis();
		// The whole cache is cleared before the rebuild so maps from an earlier prefix cannot
		// linger, and the flag is reset so later keystrokes with the same first character skip the
		// database.
		if (owner.recordsStale) {// 记录过期了就重新更新
			SearchCache.getInstance().clear();
			SearchHelper.searchAll(params[0]);
			owner.recordsStale = false;
		}
		long end = System.currentTimeMillis();
		Logger.d(SearchFragment.logTag, "query record task end, total: " + (end - start) + " ms");
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return refreshRecords((String[]) params);
	}
}
