/*
 * Renames a room cloud file on the server on a background thread and reports the result with a
 * toast. renameFile loads the file's room, rebuilds the room key pair from the room's Base64
 * private key, and calls the service manager with the new name as params[0] and the file key as
 * params[1]. The local FileEntity is renamed and saved only on success.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.util.Base64;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.ToastUtils;

class RenameTask extends AsyncTask<String, Object, Boolean> {
	
	private FileEntity item;
	final RoomCloudFileAdapter owner;
	public RenameTask(RoomCloudFileAdapter owner, FileEntity item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return renameFile(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			// Redraws the list so the renamed item shows its new name.
			owner.notifyDataSetChanged();
			ToastUtils.showToast(owner.context4,
					owner.getString(R.string.cloudfile_rename_success));
		} else {
			ToastUtils.showToast(owner.context4,
					owner.getString(R.string.cloudfile_rename_failed));
		}
	}

	protected Boolean renameFile(String... params) {
		RoomEntity room = DatabaseManager.getRoomStore().getRoom(item.roomId);
		KeyPair kp = new KeyPair(Base64.decode(room.privateKey, Base64.DEFAULT));
		
		boolean res = AppController.getServiceManager().renameFile(item.roomId, item.fileId, params[0], item.nonce, kp, params[1], room.roomType);
		if(res){
			// The item is changed only after the server call succeeds, so a failure leaves the old
			// name in memory and in the store.
			item.fileName = params[0];
			DatabaseManager.getRoomCloudFileStore().saveAndNotify(item);
		}
		return res;
	}

}
