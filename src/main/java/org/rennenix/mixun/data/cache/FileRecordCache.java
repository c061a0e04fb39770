package org.rennenix.mixun.data.cache;

import org.rennenix.mixun.cache.MemoryCache;

/**
 * 云文件缓存：fileId → FileRecord
 */
public class FileRecordCache extends MemoryCache {

	private static FileRecordCache instance;

	private FileRecordCache() {
		super(200);
	}

	public static synchronized FileRecordCache getInstance() {
		if (instance == null) {
			instance = new FileRecordCache();
		}
		return instance;
	}
}
