/*
 * Deferred step of the member load that asks the adapter to queue downloads for avatars missing
 * from the visible rows.
 */
package org.rennenix.mixun.ui.room;

class DelayedRefreshRunnable implements Runnable {

	final LoadMembersTask2 loader;
	
	DelayedRefreshRunnable(LoadMembersTask2 loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		loader.activity.memberAdapter.loadVisibleAvatars();
	}
}
