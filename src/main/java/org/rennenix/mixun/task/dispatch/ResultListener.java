/*
 * Callback that receives each result a ListenableJob delivers.
 */
package org.rennenix.mixun.task.dispatch;

public interface ResultListener {

	/**
	 * 监听执行结果
	 *
	 */
	void onResult(Object result);
}
