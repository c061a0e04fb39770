/*
 * Posted by LoadSessionsTask one second after sessions are applied; it asks the session adapter to
 * refresh its visible rows.
 */
package org.rennenix.mixun.ui.session;

class RefreshSessionRunnable implements Runnable
{
	final LoadSessionsTask	task;
	final SessionFragment	fragment;

	RefreshSessionRunnable(LoadSessionsTask loadSessionsTask, SessionFragment fragment)
	{
		task = loadSessionsTask;
		this.fragment = fragment;
	}
	@Override
	public void run()
	{
		fragment.adapter.refreshVisibleItems();
	}
}
