/*
 * Gathers mask ids into a set, so an id queued twice is downloaded once, and processQueue empties
 * it in one step and posts a single MaskHeadDownloadTask for the whole batch.
 */
package org.rennenix.mixun.util;

import java.util.HashSet;

import org.rennenix.mixun.task.dispatch.JobDispatcher;

/**
 * 角色(mask)头像下载队列: 先 queueMask 收集没有缓存头像的角色id, 再 processQueue 统一下载
 */
public class AvatarImageHelper {
	protected static final String TAG = AvatarImageHelper.class.getSimpleName();

	/**
	 * Guarded by the class monitor, which both queueMask and processQueue lock.
	 */
	static HashSet<Integer> pendingMaskIds = new HashSet<Integer>();

	private AvatarImageHelper() {
	}

	public static synchronized void queueMask(int maskId) {
		pendingMaskIds.add(maskId);
	}

	public static void processQueue() {
		Integer[] ids;
		synchronized (AvatarImageHelper.class) {
			if (pendingMaskIds.isEmpty()) {
				return;
			}
			ids = pendingMaskIds.toArray(new Integer[0]);
			pendingMaskIds.clear();
		}
		JobDispatcher.getInstance().post(new MaskHeadDownloadTask(ids));
	}
}
