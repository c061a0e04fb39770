/*
 * Runs as the job posted by AvatarImageHelper.processQueue. For each id, it looks up the mask
 * record, downloads the head bitmap by id, and stores it both as a file and in BitmapFileCache,
 * keyed by the record's maskHead.
 */
package org.rennenix.mixun.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.task.dispatch.ListenableJob;

class MaskHeadDownloadTask extends ListenableJob {

	private Integer[] maskIds;

	MaskHeadDownloadTask(Integer[] maskIds) {
		this.maskIds = maskIds;
	}

	@Override
	public Object compute() {
		for (Integer maskId : maskIds) {
			MaskInfo mask = DatabaseManager.getHeadStore().findByUuid(String.valueOf(maskId));
			// Ids with no record or an empty maskHead are skipped, since the cache key and file
			// path come from maskHead.
			if (mask == null || TextUtils.isEmpty(mask.maskHead)) {
				continue;
			}
			Logger.d(AvatarImageHelper.TAG, "download mask head, maskId = " + maskId);
			Bitmap head = AppController.getNetworkManager().fetchHeadBitmapById(maskId);
			// A failed download gives null; nothing is cached, and the id is not queued again
			// here.
			if (head != null) {
				BitmapUtils.saveBitmap(head, Preferences.getHeadCachePath(mask.maskHead));
				BitmapFileCache.getInstance().put(mask.maskHead, head);
			}
		}
		return null;
	}
}
