/*
 * Handle for one callable submitted to a TaskScheduler, holding its id, owning scheduler, executor
 * Future and the name, group and params from submit. Completion is read from the Future. Two
 * handles are equal only when both id and scheduler match, and the scheduler's list and map
 * removals rely on that.
 */
package org.rennenix.mixun.task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 调度任务
 *
 */
final class ScheduledTask implements TaskHandle {
	
	/**
	 * 任务标识
	 */
	private final long id;
	
	/**
	 * 调度器
	 */
	private final TaskScheduler scheduler;
	
	/**
	 * 可执行的任务
	 */
	private final Callable callable;
	
	/**
	 * 返回结果
	 */
	private final Future future;
	
	/**
	 * 可读的任务名称
	 */
	private final String name;
	
	/**
	 * 任务分组
	 */
	private final String group;
	
	/**
	 * 配置参数
	 */
	private final Map params;

	public ScheduledTask(long id, TaskScheduler scheduler, Future future, Callable callable, String name, String group, Map params) {
		super();
		this.id = id;
		this.scheduler = scheduler;
		this.callable = callable;
		this.future = future;
		this.name = name;
		this.group = group;
		if (params != null) {
			// Copies the map so later changes to the caller's map do not reach this task; a null
			// map stays null.
			this.params = new HashMap(params);
		} else {
			this.params = null;
		}
	}

	public TaskScheduler getScheduler() {
		return scheduler;
	}

	boolean isDone() {
		return future.isDone();
	}
	
	/**
	 * 
	 * @return 负数表示未知，否则为任务进度
	 */
	public int getProgress() {
		return 0;
	}
	
	/**
	 * Name, group and params are not compared, so handles with the same id from the same scheduler
	 * instance are equal.
	 */
	public boolean equals(Object that) {
		boolean result = true;
		if (this == that) {
			result = true;
		} else if (!(that instanceof ScheduledTask)) {
			result = false;
		} else {
			ScheduledTask other = (ScheduledTask) that;
			if (this.id != other.id) {
				result = false;
			} else if (this.scheduler != other.getScheduler()) {
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Keeps only the low 32 bits of the id; equal handles share an id, so they share a hash.
	 */
	public int hashCode() {
		//根据ID做hash
		return (int) this.id;
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Task[id=").append(this.id);
		builder.append(", name=\"").append(this.name).append('"');
		builder.append(", progress=");
		int progress = this.getProgress();
		if (progress < 0) {
			builder.append("unknown");
		} else {
			builder.append(progress);
		}
		
		builder.append(']');
		
		return builder.toString();
	}
}
