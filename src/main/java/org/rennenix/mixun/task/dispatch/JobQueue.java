/*
 * Holds posted jobs in a concurrent queue; drain hands each to a cached thread pool wrapped in a
 * JobRunnable, so jobs run apart from the draining thread.
 */
package org.rennenix.mixun.task.dispatch;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JobQueue {

	protected static final String TAG = JobQueue.class.getSimpleName();
	
	private ExecutorService pool;
	
	private Queue jobs;
	
	private boolean draining;
	
	public JobQueue() {
		pool = Executors.newCachedThreadPool();
		jobs = new ConcurrentLinkedQueue();
		draining = false;
	}
	
	/**
	 * 将队列中的任务全部交给线程池执行
	 */
	public void drain() {
		while (!this.jobs.isEmpty()) {
			Job task = (Job) this.jobs.poll();
			// poll can still return null if another thread took the last job after isEmpty.
			if (task != null) {
				pool.execute(new JobRunnable(this, task));
			}
		}
	}
	
	public void enqueue(Job job) {
		if (job != null) {
			this.jobs.offer(job);
		}
	}
	
}
