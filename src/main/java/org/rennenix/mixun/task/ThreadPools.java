/*
 * Shared static executors: one with five fixed threads, one single thread running tasks in
 * submission order.
 */
package org.rennenix.mixun.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
	
	/**
	 * 固定数量线程池服务
	 */
	public static ExecutorService fixedPool = Executors.newFixedThreadPool(5);
	
	/**
	 * 单线程线程池服务
	 */
	public static ExecutorService singlePool = Executors.newSingleThreadExecutor();
}
