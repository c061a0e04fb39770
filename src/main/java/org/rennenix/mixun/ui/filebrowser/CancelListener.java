/*
 * Closes the general browser from the dialog's neutral button without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener{

	final ItemClickListener itemListener;
	
	CancelListener(ItemClickListener listener){
		this.itemListener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		itemListener.activity.finish();
	}

}
