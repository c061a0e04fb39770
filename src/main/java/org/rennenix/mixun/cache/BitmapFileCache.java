/*
 * Serves bitmaps from one shared memory cache. On a miss it falls back to
 * BitmapUtils.loadCachedBitmap and stores any bitmap it finds, so later lookups by the same key
 * hit memory. Entries are sized in bytes against a cap of one sixth of the maximum heap, and
 * RecyclingBitmapLruCache handles what happens when an entry is removed.
 */
package org.rennenix.mixun.cache;

import android.graphics.Bitmap;

import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;

/**
 * bitmap缓存，缓存中没有时从文件加载
 * 
 */
public class BitmapFileCache extends MemoryCache {
	private static BitmapFileCache instance;
	private static final int MAX_SIZE = (int) (Runtime.getRuntime().maxMemory() / 6);
	static {
		Logger.debug("memcache", "BITMAP CACHE MAX SIZE: " + MAX_SIZE / (double) (1024 * 1024) + "M");
	}

	private BitmapFileCache() {
		super(new RecyclingBitmapLruCache(MAX_SIZE));
	}

	public static synchronized BitmapFileCache getInstance() {
		if (instance == null) {
			instance = new BitmapFileCache();
		}
		return instance;
	}

	public Bitmap loadBitmap(String imageKey) {

		Bitmap bitmap = (Bitmap) super.get(imageKey);
		if (bitmap == null) {
			bitmap = BitmapUtils.loadCachedBitmap(imageKey);
			if (bitmap != null) {
				super.put(imageKey, bitmap);
			}
		}
		return bitmap;

	}

	@Override
	public Object get(Object key) {
		// Routing the inherited get through loadBitmap makes every plain lookup use the file
		// fallback; a non-String key makes the cast throw.
		return loadBitmap((String) key);
	}

}
