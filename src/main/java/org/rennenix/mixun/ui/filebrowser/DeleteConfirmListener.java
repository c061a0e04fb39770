/*
 * Returns the chosen file with a "delete" flag of true and RESULT_OK, then closes the browser. The
 * path is built the same way as in SendConfirmListener. Nothing here removes the file; only the
 * flag travels back to the caller.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener{

	final ItemClickListener itemListener;
	final String fileName;
	
	DeleteConfirmListener(ItemClickListener listener,String fileName){
		this.itemListener = listener;
		this.fileName = fileName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		File currentDir = new File(itemListener.activity.currentPath);
		String filePath = currentDir.getAbsolutePath() + File.separator + fileName;;
		intent.putExtra("filename", filePath);
		intent.putExtra("delete", true);
		// setResult has to come before finish so the caller receives this intent.
		itemListener.activity.setResult(Activity.RESULT_OK , intent);
		itemListener.activity.finish();
	}

}
