/*
 * Prefetches the visible rows 800 ms after RecoverContactsTask has refreshed the list.
 */
package org.rennenix.mixun.ui.contacts;

class RecoveryRefreshRunnable implements Runnable {

	final RecoverContactsTask task;

	RecoveryRefreshRunnable(RecoverContactsTask recoverContactsTask) {
		this.task = recoverContactsTask;
	}

	public void run() {
		task.fragment.adapter.prefetchVisibleItems();
	}
}
