/*
 * Bitmap LRU cache sized in bytes whose removal hook casts the key to String and the old and new
 * values to Bitmap. It logs each removal of a bitmap and leaves the bitmap itself untouched.
 */
package org.rennenix.mixun.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import org.rennenix.mixun.util.Logger;

class RecyclingBitmapLruCache extends LruCache {
	RecyclingBitmapLruCache(int i) {
		super(i);
	}

	protected int sizeOfBitmap(String s, Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	/**
	 * Following LruCache's entryRemoved contract, flag is true when the entry was evicted to make
	 * room, bitmap is the old value, and bitmap1 is the replacement, which is null on remove or
	 * eviction.
	 */
	protected void recycleEvicted(boolean flag, String s, Bitmap bitmap, Bitmap bitmap1) {
		if (bitmap != null) {
			// A view may still draw this bitmap, so leave its memory to the garbage collector.
			Logger.debug("memcache", "evict bitmap");
		}
	}

	@Override
	protected void entryRemoved(boolean flag, Object s, Object bitmap, Object bitmap1) {
		recycleEvicted(flag, (String) s, (Bitmap) bitmap, (Bitmap) bitmap1);
	}

	@Override
	protected int sizeOf(Object s, Object bitmap) {
		return sizeOfBitmap((String) s, (Bitmap) bitmap);
	}
}
