/*
 * Loads one conversation's cached matching messages off the UI thread and shows them in
 * SearchListActivity's list. queryRecordTags puts a category 1 header first, then the category 5
 * items from the SearchCache map for the key in params[0] whose content contains the activity's
 * keyword; showRecordTags replaces the activity's results with that list and refreshes its
 * adapter.
 */
package org.rennenix.mixun.ui.search;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.rennenix.mixun.R;
import org.rennenix.mixun.cache.SearchCache;
import org.rennenix.mixun.data.model.NoticeInfo;

class RecordTagTask extends AsyncTask {
	final SearchListActivity activity;

	RecordTagTask(SearchListActivity activity) {
		this.activity = activity;
	}

	protected ArrayList queryRecordTags(String[] params) {
		ArrayList arrayList = new ArrayList();
		NoticeInfo noticeInfo = new NoticeInfo();
		noticeInfo.category = 1;//搜索类别title
		noticeInfo.name = activity.getString(R.string.search_tag_record);
		arrayList.add(noticeInfo);
		HashMap<?, ?> hashMap = (HashMap<?, ?>) SearchCache.getInstance().get(params[0]);
		// With no cache entry for the key, the list holds only the header, so the screen shows a
		// lone section title.
		if (hashMap != null) {
			Iterator<?> it = hashMap.keySet().iterator();
			while (it.hasNext()) {
				NoticeInfo item = (NoticeInfo) hashMap.get(it.next());
				if (item.category == 5
						&& item.content.contains(activity.keyword)) {
					arrayList.add(item);
				}
			}
		}
		return arrayList;
	}

	protected void showRecordTags(ArrayList resultList) {
		super.onPostExecute(resultList);
		activity.results.clear();
		activity.results.addAll(resultList);
		activity.adapter.setItems(activity.results);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return queryRecordTags((String[]) params);
	}

	@Override
	protected void onPostExecute(Object results) {
		showRecordTags((ArrayList) results);
	}
}
