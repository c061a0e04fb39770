/*
 * Holds one shared MemoryCache, built with 200 on the first synchronized getInstance call and
 * reused afterwards.
 */
package org.rennenix.mixun.cache;

/**
 * 问题缓存：uuid → PollEntity
 */
public class PollCache extends MemoryCache {

	private static PollCache instance;

	private PollCache() {
		super(200);
	}

	public static synchronized PollCache getInstance() {
		if (instance == null) {
			instance = new PollCache();
		}
		return instance;
	}
}
