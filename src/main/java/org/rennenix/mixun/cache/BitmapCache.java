/*
 * Holds one shared, lazily created in-memory bitmap cache whose LRU store is sized by each
 * bitmap's byte count, with a cap of one sixth of the VM's maximum heap.
 */
package org.rennenix.mixun.cache;

/**
 * bitmap高速缓存
 * 
 */

public class BitmapCache extends MemoryCache {

	 private static final int MAX_SIZE = (int)(Runtime.getRuntime().maxMemory()/6);//使用内存的1/6
	 
	private static BitmapCache instance;

	private BitmapCache() {
		super(new BitmapLruCache(MAX_SIZE));
	}

	public static synchronized BitmapCache getInstance() {

		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

}
