/*
 * Handles a tap on a room row by showing a confirmation dialog. The dialog names the room and
 * either the file name or, for files of type "image", a picture label. Confirming starts the
 * forward through ForwardConfirmListener, and cancelling only dismisses the dialog.
 */
package org.rennenix.mixun.ui.cloud;

import android.app.AlertDialog;
import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.RoomEntity;

class ForwardItemClickListener implements View.OnClickListener {
	final RoomPickAdapter adapter;
	
	ForwardItemClickListener(RoomPickAdapter adapter) {
		this.adapter = adapter;
	};

	@Override
	public void onClick(View view) {
		// 构造用于转发提示的dialog
		// 获得所点击房间对应的房间实体
		final RoomEntity room = (RoomEntity) view.getTag();
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
		builder.setTitle(adapter.activity.getString(R.string.cloudfile_forward_dialog_title));
		String msg ;
		if (adapter.activity.fileType.equals("image"))
			msg = String.format(adapter.activity.getString(R.string.cloudfile_forward_room_dialog_message),"图片",room.roomName);
		else {
			msg = String.format(adapter.activity.getString(R.string.cloudfile_forward_room_dialog_message),"文件：" + adapter.activity.fileName,room.roomName);
		}
		builder.setMessage(msg);
		builder.setPositiveButton(adapter.activity.getString(R.string.global_action_confirm),
				new ForwardConfirmListener(this, room));
		builder.setNegativeButton(adapter.activity.getString(R.string.global_action_cancel),
				new ForwardCancelListener(this));
		builder.create();
		builder.show();
	}
}
