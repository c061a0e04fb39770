/*
 * Returns the chosen file for sending: its absolute path under "filename" and a "delete" flag of
 * false, with RESULT_OK, then closes the browser. That flag is the only thing that tells this
 * result apart from DeleteConfirmListener's.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

class SendConfirmListener implements DialogInterface.OnClickListener{

	final ItemClickListener itemListener;
	final String fileName;
	
	SendConfirmListener(ItemClickListener listener,String fileName){
		this.itemListener = listener;
		this.fileName = fileName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		File currentDir = new File(itemListener.activity.currentPath);
		// The path is rebuilt from the activity's currentPath when the button is pressed, not when
		// the row was tapped.
		String filePath = currentDir.getAbsolutePath() + File.separator + fileName;;
		intent.putExtra("filename", filePath);
		intent.putExtra("delete", false);
		// setResult has to come before finish so the caller receives this intent.
		itemListener.activity.setResult(Activity.RESULT_OK , intent);
		itemListener.activity.finish();
	}

}
