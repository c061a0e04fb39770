/*
 * Provides one lazily created, shared MemoryCache limited to 100 entries.
 */
package org.rennenix.mixun.cache;

/**
 * 小对象缓存：
 * 
 */
public class SmallCache extends MemoryCache{
	private static SmallCache instance;

	private SmallCache() {
		super(100);
	}

	public static SmallCache getInstance() {		
		if(instance == null){
			instance = new SmallCache();
		}
		return instance;
	}
}
