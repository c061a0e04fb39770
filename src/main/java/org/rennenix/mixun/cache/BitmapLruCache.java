/*
 * Sizes LruCache entries by each bitmap's byte count, so the maximum size given to the constructor
 * is a byte budget rather than an entry count.
 */
package org.rennenix.mixun.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache {
	BitmapLruCache(int i) {
		super(i);
	}

	protected int sizeOfBitmap(String s, Bitmap bitmap) {

		return bitmap.getByteCount();
	}

	@Override
	protected int sizeOf(Object s, Object bitmap) {
		return sizeOfBitmap((String) s, (Bitmap) bitmap);
	}
}
