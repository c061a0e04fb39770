/*
 * Runnable that asks the loading task's fragment adapter to prefetch its visible items.
 */
package org.rennenix.mixun.ui.contacts;

class PrefetchVisibleRunnable implements Runnable {
	final LoadContactsTask task;

	PrefetchVisibleRunnable(LoadContactsTask loadContactsTask) {
		this.task = loadContactsTask;
	}

	public void run() {
		task.fragment.adapter.prefetchVisibleItems();
	}
}
