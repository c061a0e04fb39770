/*
 * Runs SearchFragment.searchAll on a worker thread for params[0], then on the UI thread refills
 * the fragment's results list in place and refreshes its adapter with that query as the highlight
 * keyword.
 */
package org.rennenix.mixun.ui.search;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.Logger;

class SearchTask extends AsyncTask {
	final SearchFragment owner;

	SearchTask(SearchFragment sFrag) {
		this.owner = sFrag;
	}

	protected ArrayList queryAll(String[] params) {
		long start = System.currentTimeMillis();
		ArrayList results = owner.searchAll(params[0]);
		// Written on the worker thread and read in showResults, so the highlight keyword matches
		// the query that produced these results.
		owner.appliedQuery = params[0];
		long end = System.currentTimeMillis();
		Logger.d(SearchFragment.logTag, "query task end, total: " + (end - start) + " ms");
		return results;
	}

	protected void showResults(ArrayList results) {
		super.onPostExecute(results);
		owner.results.clear();
		owner.results.addAll(results);
		if(results.size()==0){
			owner.emptyView.setText(owner.getString(R.string.emptyview_no_data));
		}
		owner.adapter.setKeyword(owner.appliedQuery);
		
		owner.adapter.setItems(owner.results);
		owner.adapter.notifyDataSetChanged();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return queryAll((String[]) params);
	}

	@Override
	protected void onPostExecute(Object results) {
		showResults((ArrayList) results);
	}
}
