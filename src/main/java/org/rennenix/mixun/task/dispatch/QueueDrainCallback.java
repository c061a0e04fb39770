/*
 * Drains the loop's queue on any message, whatever it carries; returning false lets the Handler's
 * own handleMessage run too.
 */
package org.rennenix.mixun.task.dispatch;

import android.os.Handler;
import android.os.Message;

/**
 * 收到消息时清空任务队列
 *
 */
class QueueDrainCallback implements Handler.Callback {

	final MessageLoop loop;
	
	QueueDrainCallback(MessageLoop task) {
		this.loop = task;
	}
	
	public boolean handleMessage(Message msg) {
		this.loop.queue.drain();
		return false;
	}

}
