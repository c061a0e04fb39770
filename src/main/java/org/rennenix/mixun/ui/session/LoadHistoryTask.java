package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class LoadHistoryTask extends AsyncTask<Void, Void, List>
{
	final SysInfoActivity	activity;

	LoadHistoryTask(SysInfoActivity sysInfoActivity)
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
		if (activity.historyCount > 20)
		{
			offset = activity.historyCount - 20;
			activity.historyCount = offset;
		}
		else
		{
			size = activity.historyCount;
			activity.historyCount = 0;
		}
		Logger.debug(SysInfoActivity.TAG, "offset = " + offset + ", size = " + size);

		return DatabaseManager.getRoomStore().queryRange(offset, size);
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
			Logger.debug(SysInfoActivity.TAG, "result.size = " + result.size());
			activity.messages.addAll(0, result);
			activity.messageAdapter.setItems(activity.messages);
			activity.messageAdapter.notifyDataSetChanged();

			int position = 0;
			if (activity.pendingScrollToEnd)
			{
				position = activity.messages.size();
				activity.pendingScrollToEnd = false;
				activity.listView.setOnScrollListener(activity.scrollListener);
			}
			else
				position = result.size();
			Logger.debug(SysInfoActivity.TAG, "position = " + position);
			activity.listView.setSelection(position);
		}
		else
			Logger.debug(SysInfoActivity.TAG, "result is null...");

		activity.loadingHistory = false;
	}
}
