/*
 * Run by RefreshAnswersTask after a delay; it asks the adapter to report visible answers against
 * the fragment's current totalCount.
 */
package org.rennenix.mixun.ui.room.question;

class ScrollToTopRunnable implements Runnable {

	ScrollToTopRunnable( RefreshAnswersTask refreshTask ) {
		this.refreshTask = refreshTask;
	}
	
	@Override
	public void run() {
		refreshTask.fragment.adapter.reportVisibleAnswers(refreshTask.fragment.totalCount);
	}
	
	final RefreshAnswersTask refreshTask;
}
