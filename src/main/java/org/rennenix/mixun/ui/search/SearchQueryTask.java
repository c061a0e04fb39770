package org.rennenix.mixun.ui.search;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.rennenix.mixun.R;

/**
 * search all (contact, room, record)
 * 
 *
 */
class SearchQueryTask extends AsyncTask<String, String, ArrayList> {

	final SearchActivity activity;

	SearchQueryTask(SearchActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs searchAll off the main thread and logs the elapsed time.
	 */
	protected ArrayList search(String... arr) {
		long startTime = System.currentTimeMillis();

		ArrayList all = activity.searchAll(arr[0]);
		// Written on the background thread and read in onPostExecute, where it becomes the
		// adapter's highlight keyword.
		activity.lastQuery = arr[0]; // 用作回显highlight

		long endTime = System.currentTimeMillis();
		Log.v(SearchActivity.TAG, "query task end, total: " + (endTime - startTime)
				+ " ms");
		return all;
	}

	/**
	 * Called from onPostExecute on the main thread. The super call is AsyncTask's empty default.
	 */
	protected void publishResults(ArrayList result) {
		super.onPostExecute(result);
		activity.results.clear();
		// Refills in place the list the adapter already holds, then passes it again through
		// setItems.
		activity.results.addAll(result);

		// judge list view is empty
		if (result.size() == 0) {
			activity.emptyView.setText(activity
					.getString(R.string.emptyview_no_data));
		}
		activity.adapter.setKeyword(activity.lastQuery);
		activity.adapter.setItems(activity.results);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList doInBackground(String[] arr) {
		return search(arr);
	}

	@Override
	protected void onPostExecute(ArrayList result) {
		publishResults(result);
	}
}
