/*
 * Wraps an Android LruCache behind synchronized get, put and remove that ignore null keys. The
 * constructors either build a plain LruCache limited by entry count or adopt a given one, which
 * lets subclasses change sizing and eviction.
 */
package org.rennenix.mixun.cache;

import android.util.LruCache;

import java.util.Map;

import org.rennenix.mixun.util.Logger;

/**
 * 内存高速缓存
 * 
 */

public class MemoryCache {

	private LruCache lruCache;

	private static int DEFAULT_SIZE = 50;

	public MemoryCache(){
		this(DEFAULT_SIZE);
	}
	
	public MemoryCache(int size) {

		if (lruCache == null)
			lruCache = new LruCache(size);
	}

	public MemoryCache(LruCache cache) {
		this.lruCache = cache;
	}

	public synchronized Object get(Object key) {

		if (key == null) {
			return null;
		}
		return lruCache.get(key);
	}

	public synchronized void put(Object key, Object data) {

		if (key == null || data == null) {
			return;
		}

		// An existing key keeps its old value, so a caller that wants to replace a value must
		// remove it first, as AnswerDao and CloudFileDao do before re-caching a saved entity.
		if (lruCache.get(key) != null) {
			return;
		}

		lruCache.put(key, data);
	}

	public synchronized Object remove(Object key) {

		if (key == null || lruCache == null) {
			return null;
		}
		return lruCache.remove(key);
	}

	public void clear() {
		if (lruCache != null && lruCache.size() > 0) {
			Logger.log("memcache", "size = " + lruCache.size());
			lruCache.evictAll();
			Logger.log("memcache", "size = " + lruCache.size());
		}
	}

	public Map snapshot() {

		if (lruCache != null && lruCache.size() > 0) {
			return lruCache.snapshot();
		}

		return null;
	}

}
