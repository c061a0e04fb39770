/*
 * Implements onRefresh() by starting a CloudFileSyncTask for the held CloudFileActivity on the shared
 * fixed thread pool.
 */
package org.rennenix.mixun.ui.cloud;

import android.support.v4.widget.SwipeRefreshLayout;

import org.rennenix.mixun.task.ThreadPools;

class CloudFileRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final CloudFileActivity activity;

	CloudFileRefreshListener(CloudFileActivity activityVar) {
		activity = activityVar;
	}

	@Override
	public void onRefresh() {
		new CloudFileSyncTask(activity).executeOnExecutor(
				ThreadPools.fixedPool, new Void[0]);
	}
}
