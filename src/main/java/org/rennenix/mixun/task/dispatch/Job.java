package org.rennenix.mixun.task.dispatch;

public interface Job {

	/**
	 * 处理并返回结果
	 *
	 */
	Object compute();
	
	/**
	 * 处理返回
	 *
	 * @param result {@link #compute()}返回Object
	 */
	void deliver(Object result);
}
