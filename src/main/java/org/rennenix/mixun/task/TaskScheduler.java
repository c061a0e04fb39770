/*
 * Runs callables on an ExecutorService and keeps a handle for each in a list and in two indexes,
 * one by task id and one by the callable's identity hash. submit changes all three together under
 * the fair write lock. Before checking whether the same callable is still scheduled, it drops the
 * handles whose futures are done.
 */
package org.rennenix.mixun.task;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TaskScheduler {

	/**
	 * 线程池服务
	 */
	private final ExecutorService executor;
	
	/**
	 * 读写锁
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	
	/**
	 * 自增的task id值
	 */
	private long nextId = 1L;
	
	/**
	 * 任务列表
	 */
	private final List tasks;
	
	private final Map tasksById;
	
	private final SparseArray tasksByHash;
	
	/**
	 * 默认的构造器
	 */
	public TaskScheduler() {
		this(Executors.newCachedThreadPool(), null);
	}
	
	public TaskScheduler(ExecutorService executorService, Looper eventListenerLooper) {
		if (executorService == null) {
			throw new IllegalArgumentException("executorService must not be null!");
		}
		
		this.executor = executorService;
		
		//任务列表
		this.tasks = new ArrayList();
		//基于任务ID的资源管理
		this.tasksById = new HashMap();
		//基于哈希值的资源管理
		this.tasksByHash = new SparseArray();
	}
	
	/**
	 * 将任务提交到线程服务上
	 */
	public TaskHandle submit(final Callable runnable, String tag) {
		return this.submit(runnable, tag, null, null);
	}
	
	/**
	 * 
	 * @param tag 任务标签，为空时使用任务的类名
	 * @param group 任务分组
	 * @param params 扩展参数
	 */
	public TaskHandle submit(final Callable runnable, String tag, String group, Map params) {
		if (tag == null) {
			tag = runnable.getClass().getName();
		}
		
		// The identity hash, not hashCode(), keys the duplicate check, so two equal but distinct
		// callables are both accepted.
		int hashCode = System.identityHashCode(runnable);
		Future future = executor.submit(runnable);
		
		ScheduledTask handle = null;
		final ReentrantReadWriteLock.WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			// finished tasks leave the lists, so that a later callable of the same hash is taken
			for (int i = this.tasksByHash.size() - 1; i >= 0; i--) {
				ScheduledTask done = (ScheduledTask) this.tasksByHash.valueAt(i);
				if (done.isDone()) {
					this.tasks.remove(done);
					// Removes the map entry whose value is this handle, since its id key is not at
					// hand here.
					this.tasksById.values().remove(done);
					this.tasksByHash.removeAt(i);
				}
			}
			if (this.tasksByHash.get(hashCode) != null) {
				// A callable whose identity hash matches an unfinished task ends up here.
				throw new IllegalArgumentException("Callable is already scheduled!");
			} else {
				// Ids start at 1 and grow under the write lock, so the first handle gets 1 and the
				// next 2.
				long taskId = nextId ++;
				handle = new ScheduledTask(taskId, this, future, runnable, tag, group, params);
				this.tasks.add(handle);
				this.tasksById.put(taskId, handle);
				this.tasksByHash.put(hashCode, handle);
			}
		} finally {
			lock.unlock();
		}
		
		return handle;
	}
	
}
