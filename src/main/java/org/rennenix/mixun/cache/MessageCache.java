/*
 * Provides one lazily created, shared MemoryCache limited to 1000 entries, created under a
 * synchronized getter.
 */
package org.rennenix.mixun.cache;

/**
 * 消息缓存：
 * 
 */
public class MessageCache extends MemoryCache{
	private static MessageCache instance;

	private MessageCache() {
		super(1000);
	}

	public static synchronized MessageCache getInstance() {		
		if(instance == null){
			instance = new MessageCache();
		}
		return instance;
	}
}
