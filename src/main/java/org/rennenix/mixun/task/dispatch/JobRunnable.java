/*
 * Adapts a Job to Runnable: on a pool thread it calls compute and passes the result straight to
 * deliver.
 */
package org.rennenix.mixun.task.dispatch;

/**
 * 这里就看到了，是由使用Runnable类包装组合了一下Job，达到放到线程池的中，
 * 然后就有线程进行Job的执行
 *
 */
class JobRunnable implements Runnable {

	final Job job;
	
	final JobQueue owner;
	
	JobRunnable(JobQueue owner, Job job) {
		this.owner = owner;
		this.job = job;
	}

	@Override
	public void run() {
		this.job.deliver(this.job.compute());
	}

}
