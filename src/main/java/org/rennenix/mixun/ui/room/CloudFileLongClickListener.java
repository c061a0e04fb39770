/*
 * Long-press handler tied to one row's FileEntity that opens the adapter's operation menu for that
 * item. Returning true consumes the event, so no click follows.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.data.model.FileEntity;

class CloudFileLongClickListener implements
		View.OnLongClickListener {

	final FileEntity item;
	final RoomCloudFileAdapter adapter;

	CloudFileLongClickListener(final RoomCloudFileAdapter adapter, final FileEntity item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public boolean onLongClick(View v) {
		adapter.showOperationMenu(item);
		return true;
	}
}
