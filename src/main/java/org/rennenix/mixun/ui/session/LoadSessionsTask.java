/*
 * Loads the conversation list from the session store on a background thread, then on the UI thread
 * copies it into the fragment's shared sessions list and refreshes the adapter. The fragment is
 * held weakly, so a load that finishes after the fragment is collected changes nothing. After each
 * successful apply, a RefreshSessionRunnable is posted one second later to refresh the visible
 * rows.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.util.Logger;

class LoadSessionsTask extends AsyncTask<Void, Void, List>
{
	private final WeakReference<SessionFragment>	fragmentRef;

	public LoadSessionsTask(SessionFragment sessionFragment)
	{
		fragmentRef = new WeakReference<SessionFragment>(sessionFragment);
	}

	@Override
	protected List doInBackground(Void... params)
	{
		return fetchSessions(params);
	}

	protected List fetchSessions(Void... params)
	{
		List result = DatabaseManager.getSessionStore().listSessions();
		// Each element is treated as a Conversation and logged at debug level.
		for (Conversation bean : (List<Conversation>) result)
			Logger.debug(SessionFragment.TAG, bean.toString());
		return result;
	}

	@Override
	protected void onPostExecute(final List result)
	{
		applySessions(result);
	}

	protected void applySessions(final List result)
	{
		super.onPostExecute(result);
		final SessionFragment fragment = fragmentRef.get();
		if (fragment == null)
			return;
		// A null result leaves the current list untouched, and no delayed refresh is scheduled.
		if (result == null)
			return;

		// The list is cleared and refilled rather than replaced, so it stays the same object that
		// SessionBeanSubscriber and PeerUpdateSubscriber edit and lock.
		fragment.sessions.clear();
		fragment.sessions.addAll(result);
		fragment.adapter.setItems(fragment.sessions);
		fragment.adapter.notifyDataSetChanged();

		new Handler().postDelayed(new RefreshSessionRunnable(this, fragment), 1000);
	}
}
