/*
 * Runs on the main thread after a thumbnail load. If the target view is still tagged with the same
 * item, it shows that item's bitmap from the cache.
 */
package org.rennenix.mixun.ui.gallery;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.rennenix.mixun.cache.BitmapCache;

import rx.functions.Action1;

class ThumbnailAction implements Action1<GalleryImage> {

	final ImageLoader loader;
	final ImageView view;
	
	ThumbnailAction(ImageLoader loader, ImageView view) {
		this.loader = loader;
		this.view = view;
	}
	
	public void setBitmapIfCurrent(GalleryImage item) {
		// Skip if the view has been reused for another item
		if (item == view.getTag()) {
			// The bitmap is read from the cache by file name, so a cache miss leaves the view as
			// it was.
			Bitmap cacheEntry = (Bitmap) BitmapCache.getInstance().get(item.getFileName());
			if (cacheEntry != null) {
				view.setImageBitmap(cacheEntry);
			}
		}
	}

	@Override
	public void call(GalleryImage item) {		
		setBitmapIfCurrent(item);
	}
	
}
