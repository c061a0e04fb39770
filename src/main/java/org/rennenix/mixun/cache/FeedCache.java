/*
 * Holds one shared MemoryCache, built with 200 on the first synchronized getInstance call and
 * reused afterwards.
 */
package org.rennenix.mixun.cache;

/**
 * 群公告缓存：uuid → FeedEntity
 */
public class FeedCache extends MemoryCache {

	private static FeedCache instance;

	private FeedCache() {
		super(200);
	}

	public static synchronized FeedCache getInstance() {
		if (instance == null) {
			instance = new FeedCache();
		}
		return instance;
	}
}
