/*
 * Confirms the chosen certificate file: builds its absolute path from the activity's current
 * directory and the selected name, returns it under the "filename" extra with RESULT_OK, and
 * closes the browser.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

class CertConfirmListener implements DialogInterface.OnClickListener{

	final CertItemClickListener itemListener;
	final String fileName;
	
	CertConfirmListener(CertItemClickListener listener,String fileName){
		this.itemListener = listener;
		this.fileName = fileName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		File currentDir = new File(itemListener.activity.currentPath);
		String filePath = currentDir.getAbsolutePath() + File.separator + fileName;;
		intent.putExtra("filename", filePath);
		// setResult has to come before finish for the caller to receive this intent.
		itemListener.activity.setResult(Activity.RESULT_OK , intent);
		itemListener.activity.finish();
	}

}
