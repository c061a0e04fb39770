/*
 * Closes a ShareDialog and clears the ShareFragment's busy flag, so another share can be started
 * from that fragment.
 */
package org.rennenix.mixun.ui.share;

import android.view.View;

import org.rennenix.mixun.ui.custom.ShareDialog;

class DismissClickListener implements View.OnClickListener {
	final ShareFragment fragment;
	final ShareDialog dialog;
	DismissClickListener(ShareFragment fragment, ShareDialog dialog){
		this.fragment = fragment;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		fragment.busy = false;
		this.dialog.dismiss();
	}
}
