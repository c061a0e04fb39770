package org.rennenix.mixun.data.cache;

import org.rennenix.mixun.cache.MemoryCache;

/**
 * 回答缓存：uuid → Comment
 */
public class CommentCache extends MemoryCache {

	private static CommentCache instance;

	private CommentCache() {
		super(200);
	}

	public static synchronized CommentCache getInstance() {
		if (instance == null) {
			instance = new CommentCache();
		}
		return instance;
	}
}
