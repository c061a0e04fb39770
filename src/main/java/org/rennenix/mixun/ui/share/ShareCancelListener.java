/*
 * Cancel handler for the text-share dialog: it clears the fragment's sharing flag so send can open
 * a new dialog, then dismisses the dialog.
 */
package org.rennenix.mixun.ui.share;

import android.view.View;

class ShareCancelListener implements View.OnClickListener{
	final ShareContactFragment fragment;
	ShareCancelListener(ShareContactFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.sharing = false;
		this.fragment.dialog.dismiss();
	}
}
