/*
 * Holds one shared MemoryCache, created with 200 when getInstance is first called under its lock,
 * then reused.
 */
package org.rennenix.mixun.cache;

/**
 * 会话缓存：peerId → Conversation
 */
public class SessionCache extends MemoryCache {

	private static SessionCache instance;

	private SessionCache() {
		super(200);
	}

	public static synchronized SessionCache getInstance() {
		if (instance == null) {
			instance = new SessionCache();
		}
		return instance;
	}
}
