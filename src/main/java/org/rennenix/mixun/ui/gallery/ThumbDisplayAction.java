/*
 * An Rx action that shows one gallery item's cached bitmap in an ImageView, looking in BitmapCache
 * under the file path first and then under the file name, and falling back to a placeholder
 * drawable.
 */
package org.rennenix.mixun.ui.gallery;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.cache.BitmapCache;

import rx.functions.Action1;

class ThumbDisplayAction implements Action1 {
	final ImageLoader imageLoader;
	final ImageView imageView;

	ThumbDisplayAction(ImageLoader imageLoader, ImageView imageView) {
		this.imageLoader = imageLoader;
		this.imageView = imageView;
	}

	public void showImage(GalleryImage o) {
		// skip views that were recycled for another item
		if (o == this.imageView.getTag()) {
			Bitmap bitmap = (Bitmap) BitmapCache.getInstance().get(o.getFilePath());
			if (bitmap == null) {
				bitmap = (Bitmap) BitmapCache.getInstance().get(
						o.getFileName());
			}
			if (bitmap != null)
				this.imageView.setImageBitmap(bitmap);
			else
				this.imageView.setImageResource(R.drawable.shape_default_image);
		}
	}

	@Override
	public void call(Object t) {
		showImage((GalleryImage) t);
	}
}
