/*
 * Background job that refreshes stored contacts from server profiles, for a batch of peer ids
 * taken from PendingHeads. It fetches all profiles in one call and writes name, pinyin, phone and
 * head hash into each contact, creating the contact with its friend flag when it is missing. It
 * saves each contact, and posts an AvatarDownloadTask when the profile's image hash has no cached
 * file yet. Finished ids are removed from the shared pending set under the PendingHeads class
 * lock.
 */
package org.rennenix.mixun.util;

import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.ProfileRecord;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.task.dispatch.JobDispatcher;
import org.rennenix.mixun.task.dispatch.ListenableJob;

class HeadRefreshTask extends ListenableJob {
	private String peerIds[];
	
	public HeadRefreshTask(String[] arr) {
		peerIds = arr;
	}
	
	@Override
	public Object compute() {
		List<ProfileRecord> profiles = AppController.getNetworkManager().fetchContacts(peerIds);
		// A null result, or a list whose size differs from the request, clears the whole pending
		// set. flushPendingHeads has already removed this batch, so this clear drops only ids
		// queued since then.
		if (profiles == null) {
			synchronized (PendingHeads.class) {
				PendingHeads.pendingPeerIds.clear();
			}
		} else {
			if (peerIds.length != profiles.size()) {
				synchronized (PendingHeads.class) {
					PendingHeads.pendingPeerIds.clear();
				}
			} else {
				for (int i = 0; i < peerIds.length; i++) {
					Contact contact = DatabaseManager.getContactStore().getByPeerId(peerIds[i]);
					// Profiles are matched to ids by index, which the size check above relies on.
					ProfileRecord profileRecord = profiles.get(i);
					if (profileRecord == null) {
						synchronized (PendingHeads.class) {
							PendingHeads.pendingPeerIds.remove(peerIds[i]);
						}
						continue;
					}
					if (contact == null) {
						boolean isFriend = false;
						try {
							isFriend = AppController.getServiceManager().isFriend(peerIds[i]);
						} catch (ReportException e1) {
							e1.printStackTrace();
							// When the friend lookup fails, the id is skipped without being
							// removed from the pending set.
							continue;
						}
						contact = new Contact();
						contact.peerId = peerIds[i];
						contact.isFriend = isFriend;
					}
					contact.userName = profileRecord.getSubtitle();
					// The sort key comes from the remark, then from the user name, and falls back
					// to the raw peer id; with no remark and userName "Li" it is toPinyin("Li").
					contact.pinyin = !TextUtils.isEmpty(contact.remark) ? PinyinUtil.toPinyin(contact.remark) :
						!TextUtils.isEmpty(contact.userName) ? PinyinUtil.toPinyin(contact.userName) : contact.peerId;
					// Phone and head hash are filled only when empty, so existing local values win
					// over the profile.
					if (TextUtils.isEmpty(contact.phone)) {
						contact.phone = profileRecord.getLabel();
					}
					String newImageHash = profileRecord.getImage();
					if (TextUtils.isEmpty(contact.headHash)) {
						contact.headHash = profileRecord.getImage();
					}
					// The contact is saved before the download is posted, so AvatarDownloadTask
					// finds it in the store.
					DatabaseManager.getContactStore().saveAndNotify(contact);
					
					if (!TextUtils.isEmpty(newImageHash)) {
						File file = new File(Preferences.getHeadCachePath(newImageHash));
						// The download is posted only when no cache file exists yet for the new
						// hash.
						if (!file.exists()) {
							JobDispatcher.getInstance().post(new AvatarDownloadTask(peerIds[i], newImageHash));
						}
					}
					synchronized (PendingHeads.class) {
						PendingHeads.pendingPeerIds.remove(peerIds[i]);
					}
				}
			}
		}
		return null;
	}
}
