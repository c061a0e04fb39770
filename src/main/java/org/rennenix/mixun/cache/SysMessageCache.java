/*
 * Holds one shared MemoryCache, created with 200 when getInstance is first called under its class
 * lock, then reused.
 */
package org.rennenix.mixun.cache;

/**
 * 系统消息缓存：rowId → data.model.SysMessage
 */
public class SysMessageCache extends MemoryCache {

	private static SysMessageCache instance;

	private SysMessageCache() {
		super(200);
	}

	public static synchronized SysMessageCache getInstance() {
		if (instance == null) {
			instance = new SysMessageCache();
		}
		return instance;
	}
}
