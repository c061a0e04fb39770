/*
 * Holds one shared MemoryCache, created with 1000 when getInstance is first called under its class
 * lock, then reused.
 */
package org.rennenix.mixun.cache;

/**
 * 聊天记录搜索索引：peerId/roomId → HashMap<msgId, NoticeInfo>
 */
public class SearchCache extends MemoryCache {

	private static SearchCache instance;

	private SearchCache() {
		super(1000);
	}

	public static synchronized SearchCache getInstance() {
		if (instance == null) {
			instance = new SearchCache();
		}
		return instance;
	}
}
