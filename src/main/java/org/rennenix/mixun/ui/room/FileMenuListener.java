/*
 * Routes a choice from a cloud-file menu to the adapter method for the file captured at
 * construction: forwarding to a room or elsewhere, cancelling an upload, renaming, deleting,
 * re-uploading or the redownload item. Actions such as rename and delete only open a further
 * dialog from here.
 */
package org.rennenix.mixun.ui.room;

import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FileEntity;

class FileMenuListener implements DialogInterface.OnClickListener {

	final FileEntity file;
	final RoomCloudFileAdapter adapter;

	FileMenuListener(RoomCloudFileAdapter adapter, FileEntity file) {
		this.adapter = adapter;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is compared against menu item ids rather than list positions; any id not listed
		// here does nothing.
		switch (which) {
		case R.id.action_menu_cloudfile_forward_room:
			adapter.openCloudFileInRoom(file);
			break;
		case R.id.action_menu_cloudfile_forward:
			adapter.openCloudFile(file);
			break;
		case R.id.action_menu_cloudfile_cancelupload:
			adapter.showCancelDialog(file);
			break;
		case R.id.atcion_menu_cloudfile_rename:
			adapter.showRenameDialog(file);
			break;
		case R.id.action_menu_cloudfile_redownload:
			adapter.cancelTask(file);
			break;
		case R.id.action_menu_cloudfile_delete:
			adapter.showDeleteDialog(file);
			break;
		case R.id.action_menu_cloudfile_reupload:
			adapter.reupload(file);
			break;
		default:
			break;
		}
	}
}
