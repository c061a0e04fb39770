/*
 * Closes the certificate browser from the dialog's cancel button without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.content.DialogInterface;

class CertCancelListener implements DialogInterface.OnClickListener{

	final CertItemClickListener itemListener;
	
	CertCancelListener(CertItemClickListener listener){
		this.itemListener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		itemListener.activity.finish();
	}

}
