package org.rennenix.mixun.ui.contacts;

class AdapterRefreshRunnable2 implements Runnable {
	final LoadContactsTask task;

	AdapterRefreshRunnable2(LoadContactsTask loadContactsTask) {
		this.task = loadContactsTask;
	}

	public void run() {
		task.fragment.adapter.prefetchVisibleItems();
	}
}
