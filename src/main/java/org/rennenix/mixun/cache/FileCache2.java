package org.rennenix.mixun.cache;

/**
 * 群文件缓存：fileId → FileEntity
 */
public class FileCache2 extends MemoryCache {

	private static FileCache2 instance;

	private FileCache2() {
		super(200);
	}

	public static synchronized FileCache2 getInstance() {
		if (instance == null) {
			instance = new FileCache2();
		}
		return instance;
	}
}
