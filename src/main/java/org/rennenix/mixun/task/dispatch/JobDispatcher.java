/*
 * Process-wide dispatcher: post adds a job to its JobQueue and, if the MessageLoop is running,
 * sends an empty message whose handling drains the queue into a thread pool.
 */
package org.rennenix.mixun.task.dispatch;

import android.os.Message;

public class JobDispatcher {

	/**
	 * 单例
	 */
	private static volatile JobDispatcher instance = null;
	
	private MessageLoop loop;
	
	private JobQueue queue;
	
	private JobDispatcher() {
		queue = new JobQueue();
		ensureLoop();
	}
	
	public static JobDispatcher getInstance() {
		if (instance == null) {
			synchronized (JobDispatcher.class) {
				if (instance == null) {
					instance = new JobDispatcher();
				}
			}
		}
		return instance;
	}
	
	public void post(Job job) {
		queue.enqueue(job);

		if (loop != null) {
			if (this.loop.isRunning()) {
				Message msg = new Message();
				loop.send(msg);
			}
		}
	}
	
	public void ensureLoop() {
		if (loop == null) {
			loop = new MessageLoop(this.queue);
			loop.start();
		} else if (!loop.isRunning()) {
			// A loop that is not running is stopped and replaced, so a fresh handler thread serves
			// the same queue.
			loop.stop();
			loop = null;
			loop = new MessageLoop(this.queue);
			loop.start();
		}
	}
}
