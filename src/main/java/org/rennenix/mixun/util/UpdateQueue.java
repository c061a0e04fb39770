/*
 * Keeps query tasks in a thread-safe, unbounded queue, with a shared instance available from
 * getInstance. Each enqueue adds the task and submits a QueryCallable for this instance to the
 * scheduler, under the name "update".
 */
package org.rennenix.mixun.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.rennenix.mixun.task.TaskScheduler;

/**
 * @ClassName: UpdateQueue
 * @Description: 获取更新信息的队列
 */
public class UpdateQueue {
	protected final static String TAG = UpdateQueue.class.getSimpleName();
	// 查询队列
	final Queue queue = new ConcurrentLinkedQueue();
	// 队列更新任务
	private TaskScheduler updater = new TaskScheduler();

	UpdateQueue(){
	}

	/**
	 * 获取实例对象
	 * 
	 * @return
	 */
	public static UpdateQueue getInstance() {
		return SharedHolder.sharedInstance;
	}

	/**
	 * 添加到队列
	 * @param task
	 */
	public void enqueue(QueryTask task) {
		queue.offer(task);
		updater.submit(new QueryCallable(this),"update");
	}
}
