/*
 * Toggles one file's selection in the cloud-file list. The file's hidden flag serves as the
 * selected state; the checkbox icon and the adapter's selectedItems map, keyed by rowId, follow
 * it. The hosting RoomFileListActivity is then asked to refresh its action text.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.ui.custom.ViewHolder;

class FileSelectListener implements View.OnClickListener {

	final FileEntity file;
	final ViewHolder holder;
	final RoomCloudFileAdapter adapter; 

	FileSelectListener(RoomCloudFileAdapter adapter, FileEntity file,
			ViewHolder holder) {
		this.adapter = adapter;
		this.file = file;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		// The flag is flipped first and then read, so the branch follows the new state: a tap on
		// an unselected file sets it true and adds the file.
		file.hidden = !file.hidden;

		if (file.hidden) {
			holder.setBackgroundResource2(R.id.iv_file_select,
					R.drawable.ic_image_checkbox_select_36dp);
			adapter.selectedItems.put(file.rowId, file);
		} else {
			holder.setBackgroundResource2(R.id.iv_file_select,
					R.drawable.ic_image_checkbox_normal_36dp);
			adapter.selectedItems.remove(Long.valueOf(file.rowId));
		}
		((RoomFileListActivity) adapter.context4).updateActionText();
	}
}
