package org.rennenix.mixun.ui.session;

import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.data.model.Message2;
import org.rennenix.mixun.message2.FriendEventHandler;
import org.rennenix.mixun.util.Logger;

/**
 * 云盘文件重名处理
 */
class CloudFileConflictListener implements DialogInterface.OnClickListener {

	final MessageAdapter adapter;
	final Message2 request;
	
	CloudFileConflictListener(MessageAdapter adapter, Message2 request) {
		this.adapter = adapter;
		this.request = request;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileRecord record = DatabaseManager.getFileRecordDao().findById(request.extra);
		String fname = record.fileName;
		ExtraRecord extra = DatabaseManager.getExtraRecordDao().findById(request.extra);
		switch ( which ) {
		case R.id.action_menu_replace:
		{
			String oldName = extra.originalName;
			Logger.d(MessageAdapter.TAG, "文件" + record.fileName + "替换成");
			record.fileName = oldName;
			Logger.d(MessageAdapter.TAG, "文件" + extra.originalName);
			DatabaseManager.getFileRecordDao().update(record);
			request.content = String.format(FriendEventHandler.getString(R.string.cloudfile_forward_same_file_change_name), fname, oldName);
			request.state = 1000;
			DatabaseManager.getMessage2Dao().update(request);
			break;
		}
		case R.id.action_menu_not_replace:
		{
			extra.originalName = record.fileName;
			DatabaseManager.getExtraRecordDao().update(extra);
			request.content = String.format(FriendEventHandler.getString(R.string.cloudfile_forward_same_file_keep_name), fname);
			request.state = 1000;
			DatabaseManager.getMessage2Dao().update(request);
			break;
		}
		default:
			break;
		}
	}
}
