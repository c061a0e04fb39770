/*
 * Handles taps in the general file list. A directory row changes the browsed path and reloads the
 * model. A file row is checked for name length and size before a dialog offers send, delete or
 * cancel. The three dialog listeners receive this object and reach FileBrowserActivity through its
 * activity field to return a result and finish.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class ItemClickListener implements AdapterView.OnItemClickListener{

	
	final FileBrowserActivity activity;
	
	
	ItemClickListener(FileBrowserActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		
		
		// A type of "DIR" marks a directory row, including the ".." entry.
		if ("DIR".equals(((FileItem) activity.fileList.files.elementAt(position)).getType())) {
			
			File currentDir = new File(activity.currentPath);
			if (((FileItem) activity.fileList.files.elementAt(position)).getName().equals("..")) {
				// At the top of the tree getParent is null, so currentPath stays the same and that
				// directory is reloaded.
				if (currentDir.getParent() != null)
					activity.currentPath = currentDir.getParent();
			} else {
				// While the current path equals the system root directory, no descent happens and
				// the listing is only reloaded.
				if (!Environment.getRootDirectory().getAbsolutePath().equals(activity.currentPath)) {
					activity.currentPath = currentDir.getAbsolutePath() + File.separator
							+ ((FileItem) activity.fileList.files.elementAt(position)).getName();
					File dir = new File(activity.currentPath);
					activity.currentPath = dir.getAbsolutePath();// 获取当前访问路径
				}
			}
			//刷新filelist
			activity.fileList.changeDirectory(activity.currentPath);
			activity.adapter.notifyDataSetChanged();
			// Shows the model's own path after changeDirectory, not activity.currentPath.
			activity.pathView.setText(activity.fileList.currentPath);

		} else {
			//获取选中的文件名
			String fileName = String.valueOf(((TextView) view.findViewById(R.id.tv_name)).getText());
			// The name comes from the row's tv_name text. Names longer than 64 characters stop
			// here with a toast and no dialog.
			if(fileName.length() > 64 ){
				Logger.d("spy","来了");
				ToastUtils.showLongToast(activity, "文件名长度大于64个字符,无法上传！");
			}else{
				//获取选中文件的路径
				String filepath = activity.currentPath + File.separator + fileName;
				Logger.d(FileBrowserActivity.TAG,"current path = " + filepath);
				File file = new File(filepath);
				// Files larger than 524288000 bytes (500 × 1024 × 1024) are refused. The log uses
				// integer megabytes, so 629145600 bytes logs 600.
				if(file.exists() && file.isFile() && (file.length() > 524288000L) ){
					ToastUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.cloudfile_choose_max_size));
					Logger.d(FileBrowserActivity.TAG,"file size = " + (file.length()/(1024*1024)));
				}else{
					AlertDialog.Builder ab = new AlertDialog.Builder(activity);
					ab.setTitle(R.string.file_browser_send_dialog_title);
					ab.setMessage(activity.getString(R.string.file_browser_send_dialog_message)+fileName+"?");
					// The negative button means delete and the neutral button cancels; only send
					// and delete return a result.
					ab.setPositiveButton(R.string.file_browser_send_dialog_confirm, new SendConfirmListener(this,fileName));
					ab.setNegativeButton(R.string.file_browser_send_dialog_delete, new DeleteConfirmListener(this,fileName));
					ab.setNeutralButton(R.string.file_browser_send_dialog_cancel, new CancelListener(this));
					ab.create();
					ab.show();
				}
			}
		}
	}

}
