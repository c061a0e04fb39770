/*
 * Holds one shared MemoryCache, created with 100 when getInstance is first called under its lock,
 * then reused.
 */
package org.rennenix.mixun.cache;

/**
 * 新朋友请求缓存：peerId → PeerNotice
 */
public class NewFriendCache extends MemoryCache {

	private static NewFriendCache instance;

	private NewFriendCache() {
		super(100);
	}

	public static synchronized NewFriendCache getInstance() {
		if (instance == null) {
			instance = new NewFriendCache();
		}
		return instance;
	}
}
