/*
 * Holds one shared MemoryCache, built with 1000 on the first synchronized getInstance call and
 * reused afterwards.
 */
package org.rennenix.mixun.cache;

/**
 * 匿名头像缓存：uuid → MaskInfo
 */
public class HeadCache extends MemoryCache {

	private static HeadCache instance;

	private HeadCache() {
		super(1000);
	}

	public static synchronized HeadCache getInstance() {
		if (instance == null) {
			instance = new HeadCache();
		}
		return instance;
	}
}
