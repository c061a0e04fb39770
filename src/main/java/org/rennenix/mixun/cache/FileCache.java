/*
 * Holds one shared MemoryCache, built with 200 on the first synchronized getInstance call and
 * reused afterwards.
 */
package org.rennenix.mixun.cache;

/**
 * 文件附加信息缓存：fileId → ExtraRecord
 */
public class FileCache extends MemoryCache {

	private static FileCache instance;

	private FileCache() {
		super(200);
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}
}
