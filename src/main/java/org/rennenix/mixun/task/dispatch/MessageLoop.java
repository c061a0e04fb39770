/*
 * Owns a low-priority HandlerThread whose Handler drains the JobQueue through QueueDrainCallback
 * each time a message is sent. start must run before send, since the Handler exists only after
 * start.
 */
package org.rennenix.mixun.task.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class MessageLoop {

	protected static final String TAG = MessageLoop.class.getSimpleName();
	
	JobQueue queue;
	
	private boolean running = false;
	
	private Handler handler;
	
	private HandlerThread thread;

	public MessageLoop(JobQueue queue) {
		this.queue = queue;
		
		this.thread = new HandlerThread("task_thread");
		this.thread.setPriority(Thread.MIN_PRIORITY);
	}
	
	public void start() {
		this.thread.start();
		// getLooper waits until the started thread has prepared its looper.
		this.handler = new Handler(this.thread.getLooper(), new QueueDrainCallback(this));
		this.running = true;
	}
	
	public void send(Message msg) {
		this.handler.sendMessage(msg);
	}
	
	public void stop() {
		this.thread.quit();
		this.running = false;
		this.thread = null;
	}
	
	public boolean isRunning() {
		return this.running;
	}
}
