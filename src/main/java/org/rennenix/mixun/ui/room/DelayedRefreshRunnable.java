/*
 * Deferred step of the member load that asks the adapter to queue downloads for avatars missing
 * from the visible rows.
 */
package org.rennenix.mixun.ui.room;

class DelayedRefreshRunnable implements Runnable {

	final LoadOwnerMembersTask loader;
	
	DelayedRefreshRunnable(LoadOwnerMembersTask loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		loader.activity.memberAdapter.loadVisibleAvatars();
	}
}
