/*
 * Provides one lazily created, shared MemoryCache limited to 200 entries.
 */
package org.rennenix.mixun.cache;

/**
 * 
 * 最近消息缓存：
 * 
 */
public class RecentCache extends MemoryCache {

	private static RecentCache instance;

	private RecentCache() {
		super(200);
	}

	public static RecentCache getInstance() {
		if (instance == null) {
			instance = new RecentCache();
		}
		return instance;
	}
}
