/*
 * An Rx map step that fills BitmapCache with one gallery item's thumbnail and returns its input
 * unchanged for the display step that follows. On a miss under the item's file name, it finds the
 * item's ExtraRecord by file id, decrypts the file at getFileDirPath with the record's nonce and
 * key, decodes it with BitmapFactory and caches the result under that path.
 */
package org.rennenix.mixun.ui.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.util.Logger;

import rx.functions.Func1;

class ThumbLoadFunc implements Func1 {
	final ImageLoader imageLoader;
	final GalleryImage item;

	ThumbLoadFunc(ImageLoader imageLoader, GalleryImage item) {
		this.imageLoader = imageLoader;
		this.item = item;
	}

	public GalleryImage loadThumb(GalleryImage o) {
		Bitmap bitmap = (Bitmap) BitmapCache.getInstance().get(this.item.getFileName());
		if (bitmap == null) {
			ExtraRecord record = DatabaseManager.getFileExtraStore().findByFileId(
					this.item.getFileId());
			if (record != null) {
				// Decryption failures are caught and logged, and a null or undecodable result only
				// logs a warning, so a bad file does not end the Rx chain.
				try {
					byte[] thumbBytes = FileCipher.decryptFileToBytes(
							record.getFileDirPath(), record.fileNonce,
							record.fileKey);
					if (thumbBytes != null)
						bitmap = BitmapFactory.decodeByteArray(thumbBytes, 0,
								thumbBytes.length);
				} catch (Exception e) {
					Logger.error(ImageLoader.TAG,
							"decrypt thumb image file failed...");
				}
				if (bitmap != null) {
					Logger.info(ImageLoader.TAG, "load thumb bitmap success...");
					BitmapCache.getInstance().put(record.getFileDirPath(),
							bitmap);
				} else {
					Logger.warn(ImageLoader.TAG, "thumb bitmap is null...");
				}
			}
		}
		return o;
	}

	@Override
	public Object call(Object t) {
		return loadThumb((GalleryImage) t);
	}

}
