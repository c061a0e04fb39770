/*
 * Opens the FileEntity held in the clicked view's tag with an outside app. It builds a file URI
 * from filePath, guesses the MIME type from the URL extension, and shows a toast if no activity
 * can handle the intent.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.util.Logger;

class OpenFileClickListener implements View.OnClickListener {
	final RoomCloudFileAdapter adapter;

	OpenFileClickListener(RoomCloudFileAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View paramView) {
		FileEntity item = (FileEntity) paramView
				.getTag();
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.VIEW");
		// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
		localIntent.addFlags(268435456);
		Uri data = Uri.fromFile(new File(item.filePath));
		String mime = MimeTypeMap
				.getFileExtensionFromUrl(data.toString());
		String mimetype = MimeTypeMap
				.getSingleton().getMimeTypeFromExtension(mime);
		Logger.info(RoomCloudFileAdapter.TAG, "mimetype = " + mimetype);
		localIntent.setDataAndType(data, mimetype == null ? "*/*" : mimetype);
		try {
			adapter.context4.startActivity(localIntent);
		} catch (Exception e) {
			Toast.makeText(this.adapter.context4, "请安装合适的软件打开此文件",
					Toast.LENGTH_SHORT).show();
		}
	}
}
