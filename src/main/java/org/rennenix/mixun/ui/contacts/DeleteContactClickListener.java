/*
 * Dialog button handler that starts a DeleteContactTask for the detail screen's contact, on
 * AsyncTask's default executor rather than the shared pool.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.DialogInterface;

class DeleteContactClickListener implements DialogInterface.OnClickListener {

	final ContactDetailActivity activity;
	DeleteContactClickListener(ContactDetailActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new DeleteContactTask(activity).execute(new Void[]{});
	}
	
}
