/*
 * Batches peer ids whose profiles and avatars need refreshing. Callers add ids to a shared set,
 * and a flush hands a snapshot of the set to a HeadRefreshTask while emptying it. The set is
 * guarded by the PendingHeads class lock, which HeadRefreshTask also takes.
 */
package org.rennenix.mixun.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.task.dispatch.JobDispatcher;

public class PendingHeads {
	protected static final String TAG = PendingHeads.class.getSimpleName();

	/**
	 * The HashSet collapses repeated ids, so a peer appears at most once per flush.
	 */
	static HashSet pendingPeerIds = new HashSet();

	private PendingHeads() {
	}

	public static void flushPendingHeads() {
		String[] ids = null;
		synchronized (PendingHeads.class) {
			if (pendingPeerIds.size() > 0) {
				// Snapshot and clear happen under one lock, so an id added at the same time lands
				// in either this batch or the next.
				ids = (String[]) pendingPeerIds.toArray(new String[0]);
				pendingPeerIds.clear();
			} else {
				ids = null;
			}
			if (ids != null) {
				int len = ids.length;
				int i = 0;
				String sids = "";
				while (i < len) {
					sids += ids[i] + ",";
					i++;
				}
				if (!TextUtils.isEmpty(sids)) {
					// Removes the trailing comma: ids a and b give "a,b," and then "a,b".
					sids = sids.substring(0, sids.length() - 1);
					Log.v(TAG, "update head, peerids = " + sids);
				}
			}
		}
		if (ids != null) {
			// The job is posted after the lock is released, so the dispatcher call doesn't hold
			// it.
			JobDispatcher.getInstance().post(new HeadRefreshTask(ids));
		}
	}

	public static void addPendingHead(String peerId) {
		// The signed-in user's own id is never queued.
		if (!DatabaseManager.getUserId().equals(peerId)) {
			synchronized (PendingHeads.class) {
				pendingPeerIds.add(peerId);
			}
		}
	}
}
