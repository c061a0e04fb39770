/*
 * Job whose deliver forwards the computed result to an optional ResultListener on the pool thread;
 * with no listener the result is dropped.
 */
package org.rennenix.mixun.task.dispatch;

public abstract class ListenableJob implements Job {

	/**
	 * 监听器
	 */
	ResultListener listener;
	
	public void deliver(Object result) {
		if (this.listener != null) {
			this.listener.onResult(result);
		}
	}
	
	public void setListener(ResultListener listener) {
		this.listener = listener;
	}
}
