/*
 * Loads gallery images off the main thread with RxJava. Each call tags the view with the item,
 * wraps the item in an Observable, maps it on the io scheduler, and delivers the result to an
 * action on the main thread. Instances come from GalleryHolder.
 */
package org.rennenix.mixun.ui.gallery;

import android.widget.ImageView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageLoader {

	protected static final String TAG = ImageLoader.class.getSimpleName();

	ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return GalleryHolder.imageLoader;
	}

	public void loadThumbnail(GalleryImage galleryImage, ImageView imageView) {
		
		// The tag records which item the view should show. ThumbnailAction compares it by identity
		// and ignores results for a view that has since been rebound.
		imageView.setTag(galleryImage);
		
		Observable.just(galleryImage).map(new ThumbLoadFunc(this, galleryImage))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ThumbnailAction(this, imageView));
	}

	public void loadOriginal(GalleryImage galleryImage, ImageView imageView) {
		
		imageView.setTag(galleryImage);
		
		Observable.just(galleryImage).map(new RealImageLoadFunc(this, galleryImage))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ThumbDisplayAction(this, imageView));
	}
	
}
