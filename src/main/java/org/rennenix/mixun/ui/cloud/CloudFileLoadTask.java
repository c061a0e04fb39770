/*
 * Loads the pending cloud file records from the local store on a background thread. On the UI
 * thread it then replaces the activity's file list with them and redraws the adapter; unlike the
 * sync task, it makes no network call.
 */
package org.rennenix.mixun.ui.cloud;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileRecord;

class CloudFileLoadTask extends AsyncTask<String, Void, List<FileRecord>> {
	final CloudFileActivity activity;
	
	CloudFileLoadTask(CloudFileActivity activity) {
		this.activity = activity;
	}
	
	protected List<FileRecord> loadCloudFiles(String... params) {
		List<FileRecord> beans = null;
		beans = DatabaseManager.getCloudFileStore().listPending();
		return beans;
	}

	protected void updateList(List<FileRecord> list) {
		super.onPostExecute(list);
		// A null result leaves the current list and the adapter untouched.
		if (null == list)
			return;
		else {
			activity.fileList.clear();
			activity.fileList.addAll(list);
			activity.adapter.setItems(activity.fileList);
			activity.adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected List<FileRecord> doInBackground(String... params) {
		return loadCloudFiles(params);
	}

	@Override
	protected void onPostExecute(List<FileRecord> result) {
		updateList(result);
	}

}
