/*
 * Checks the name entered in the rename dialog and starts RenameTask with the new name and the
 * file key as its two parameters; an empty name only shows a toast.
 */
package org.rennenix.mixun.ui.room;

import android.text.TextUtils;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.util.ConfirmCallback;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class RenameListener implements ConfirmCallback {

	final FileEntity file;
	final RoomCloudFileAdapter adapter;

	RenameListener(RoomCloudFileAdapter adapter, FileEntity file) {
		this.adapter = adapter;
		this.file = file;
	}

	@Override
	public void onConfirm(Object arg) {
		// arg must be non-null; the name is not trimmed, so a name made only of spaces passes the
		// empty check.
		String name = arg.toString();
		Logger.d(RoomCloudFileAdapter.TAG, "new name is " + name);
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast(adapter.context4, adapter.getString(R.string.cloudfile_delete_not_null));
		} else {
			new RenameTask(adapter, file).execute(name, file.fileKey);
		}
	}
}
