/*
 * Loads one page of system messages for SysInfoActivity in the background and prepends it to the
 * activity's list. fetchHistory moves totalCount back by one page, and applyHistory adds the rows,
 * updates the adapter and selects a position. loadingHistory stays true from the start of
 * fetchHistory until applyHistory ends.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class LoadSysMessagesTask extends AsyncTask<Void, Void, List>
{
	final SysInfoActivity	activity;

	LoadSysMessagesTask(SysInfoActivity sysInfoActivity)
	{
		super();
		activity = sysInfoActivity;
	}

	@Override
	protected List doInBackground(Void... params)
	{
		return fetchHistory(params);
	}

	protected List fetchHistory(Void... params)
	{
		activity.loadingHistory = true;

		int offset = 0;
		int size = 20;
		// Paging runs from the end backwards: totalCount 45 reads offset 25, size 20 and leaves
		// 25, then offset 5 leaves 5, then size 5 at offset 0 leaves 0.
		if (activity.totalCount > 20)
		{
			offset = activity.totalCount - 20;
			activity.totalCount = offset;
		}
		else
		{
			size = activity.totalCount;
			activity.totalCount = 0;
		}
		Logger.debug(SysInfoActivity.logTag, "offset = " + offset + ", size = " + size);

		return DatabaseManager.getSysMessageStore().getSysMessagesPage(offset, size);
	}

	@Override
	protected void onPostExecute(final List result)
	{
		applyHistory(result);
	}

	protected void applyHistory(final List result)
	{
		super.onPostExecute(result);

		if (result != null)
		{
			Logger.debug(SysInfoActivity.logTag, "result.size = " + result.size());
			activity.messages.addAll(0, result);
			activity.adapter.setItems(activity.messages);
			activity.adapter.notifyDataSetChanged();

			int position = 0;
			// The first page selects past the last row and installs the scroll listener
			// afterwards; later pages select result.size() so the row that was on top stays put.
			if (activity.isLoaded)
			{
				position = activity.messages.size();
				activity.isLoaded = false;
				activity.listView.setOnScrollListener(activity.scrollListener);
			}
			else
				position = result.size();
			Logger.debug(SysInfoActivity.logTag, "position = " + position);
			activity.listView.setSelection(position);
		}
		else
			Logger.debug(SysInfoActivity.logTag, "result is null...");

		activity.loadingHistory = false;
	}
}
