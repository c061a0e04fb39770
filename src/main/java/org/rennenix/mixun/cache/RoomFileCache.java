/*
 * Holds one shared MemoryCache, created with 200 when getInstance is first called under its lock,
 * then reused.
 */
package org.rennenix.mixun.cache;

/**
 * 群文件缓存：fileId → FileEntity
 */
public class RoomFileCache extends MemoryCache {

	private static RoomFileCache instance;

	private RoomFileCache() {
		super(200);
	}

	public static synchronized RoomFileCache getInstance() {
		if (instance == null) {
			instance = new RoomFileCache();
		}
		return instance;
	}
}
