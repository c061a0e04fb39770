/*
 * An Rx map step that warms BitmapCache for one gallery item and then passes its input through
 * unchanged, so later display steps read the bitmap from the cache. On a cache miss it looks up
 * the item's ExtraRecord by file id, then decrypts the file at getThumbPath with the record's
 * nonce and key and decodes it. If that yields no bitmap, it decrypts and decodes the file at
 * getFileDirPath instead, unless that one is already cached. Each decoded bitmap is cached under
 * the path it came from.
 */
package org.rennenix.mixun.ui.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;

import rx.functions.Func1;

class RealImageLoadFunc implements Func1 {
	final ImageLoader imageLoader;
	final GalleryImage item;

	RealImageLoadFunc(ImageLoader imageLoader, GalleryImage item) {
		this.imageLoader = imageLoader;
		this.item = item;
	}

	/**
	 * Works on the item given to the constructor rather than on the argument; decryption or
	 * decoding errors are caught and logged so the stream keeps going, and a missing record leaves
	 * the cache unchanged.
	 */
	public GalleryImage loadRealImage(GalleryImage o) {
		Bitmap bitmap = (Bitmap) BitmapCache.getInstance().get(this.item.getFilePath());
		if (bitmap == null) {
			ExtraRecord record = DatabaseManager.getFileExtraStore().findByFileId(
					this.item.getFileId());
			if (record != null) {
				try {
					byte[] realBytes = FileCipher.decryptFileToBytes(
							record.getThumbPath(), record.fileNonce,
							record.fileKey);
					if (realBytes != null)
						bitmap = BitmapUtils.decodeBytes(realBytes);
				} catch (Exception e) {
					Logger.error(ImageLoader.TAG,
							"decrypt real image file failed...");
				}
				if (bitmap != null) {
					Logger.info(ImageLoader.TAG, "load real bitmap success...");
					BitmapCache.getInstance().put(record.getThumbPath(),
							bitmap);
				} else {
					// fall back to the thumbnail
					Logger.warn(ImageLoader.TAG, "real bitmap is null...");
					Bitmap thumbBitmap = (Bitmap) BitmapCache.getInstance().get(
							record.getFileDirPath());
					if (thumbBitmap == null) {
						try {
							byte[] thumbBytes = FileCipher.decryptFileToBytes(
									record.getFileDirPath(), record.fileNonce,
									record.fileKey);
							if (thumbBytes != null)
								thumbBitmap = BitmapFactory.decodeByteArray(
										thumbBytes, 0, thumbBytes.length);
						} catch (Exception e) {
							Logger.error(ImageLoader.TAG,
									"decrypt thumb image file failed...");
						}
						if (thumbBitmap != null) {
							Logger.info(ImageLoader.TAG,
									"load thumb bitmap success...");
							BitmapCache.getInstance().put(record.getFileDirPath(),
									thumbBitmap);
						}
					}
				}
			}
		}
		return o;
	}

	@Override
	public Object call(Object t) {
		return loadRealImage((GalleryImage) t);
	}

}
