/*
 * Background job that replaces one contact's cached avatar. It loads the contact by peer id and
 * fetches the head bitmap over the network. When that succeeds, it moves the disk file and the
 * BitmapFileCache entry from the old head hash to the new one, then saves the contact with the new
 * hash.
 */
package org.rennenix.mixun.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.task.dispatch.ListenableJob;

class AvatarDownloadTask extends ListenableJob {
	
	private String peerId;
	private String newHeadHash = null;
	
	public AvatarDownloadTask(String peerId, String newHeadHash) {
		this.peerId = peerId;
		this.newHeadHash = newHeadHash;
	}
	
	@Override
	public Object compute() {
		Log.v(PendingHeads.TAG, "download user icon, peerid = " + peerId);
		// The contact must already be in the store, because contact.peerId is read without a null
		// check; HeadRefreshTask saves the contact before posting this job.
		Contact contact = DatabaseManager.getContactStore().getByPeerId(peerId);
		Bitmap head = AppController.getNetworkManager().fetchHeadBitmap(contact.peerId, false);
		// A null bitmap leaves the contact, the file and the cache unchanged.
		if (head != null) {
			Log.v(PendingHeads.TAG, "oldHeadHash = " + contact.headHash);
			Log.v(PendingHeads.TAG, "newHeadHash = " + newHeadHash);
			// The old path is built before headHash is overwritten; when old and new hash are
			// equal, this deletes the same path the save below writes again.
			File oldFile = new File(Preferences.getHeadCachePath(contact.headHash));
			if (oldFile.exists()) {
				oldFile.delete();
			}
			BitmapFileCache.getInstance().remove(contact.headHash);
			BitmapUtils.saveBitmap(head, Preferences.getHeadCachePath(newHeadHash));
			contact.headHash = newHeadHash;
			DatabaseManager.getContactStore().saveAndNotify(contact);
			BitmapFileCache.getInstance().put(contact.headHash, head);
		}
		return null;
	}
}
