/*
 * Resolves a name clash between a cloud file and its extra record after the user picks an option
 * in a dialog. Both records are looked up by the file id held in the system message's extra field.
 * Either choice makes the two names equal, saves the changed record, and turns the request into a
 * result message of type 1000.
 */
package org.rennenix.mixun.ui.session;

import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.message2.FriendEventHandler;
import org.rennenix.mixun.util.Logger;

/**
 * 云盘文件重名处理
 */
class CloudFileConflictListener implements DialogInterface.OnClickListener {

	final MessageAdapter adapter;
	final SysMessage request;
	
	CloudFileConflictListener(MessageAdapter adapter, SysMessage request) {
		this.adapter = adapter;
		this.request = request;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileRecord record = DatabaseManager.getCloudFileStore().getByFileId(request.extra);
		// Captured before any change, so the result text can quote the cloud file's name as it
		// was.
		String fname = record.fileName;
		ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(request.extra);
		switch ( which ) {
		case R.id.action_menu_replace:
		{
			// Replace: the cloud record takes the name held by the extra record, and the text
			// quotes the previous name and then the new one.
			String oldName = extra.fileName;
			Logger.d(MessageAdapter.TAG, "文件" + record.fileName + "替换成");
			record.fileName = oldName;
			Logger.d(MessageAdapter.TAG, "文件" + extra.fileName);
			DatabaseManager.getCloudFileStore().saveAndNotify(record);
			request.msg = String.format(FriendEventHandler.getString2(R.string.cloudfile_forward_same_file_change_name), fname, oldName);
			request.msgType = 1000;
			DatabaseManager.getSysMessageStore().saveAndNotify(request);
			break;
		}
		case R.id.action_menu_not_replace:
		{
			// Keep: the extra record is given the cloud record's name instead, and the cloud
			// record is left as it is.
			extra.fileName = record.fileName;
			DatabaseManager.getFileExtraStore().saveAndNotify(extra);
			request.msg = String.format(FriendEventHandler.getString2(R.string.cloudfile_forward_same_file_keep_name), fname);
			request.msgType = 1000;
			DatabaseManager.getSysMessageStore().saveAndNotify(request);
			break;
		}
		// Any other choice changes nothing, although both records were already looked up above.
		default:
			break;
		}
	}
}
