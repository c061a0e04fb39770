/*
 * Cancel handler for the multi-image dialog: it clears sharing so send can open a new dialog, then
 * dismisses the dialog field.
 */
package org.rennenix.mixun.ui.share;

import android.view.View;

class ShareMultipleCancelListener implements View.OnClickListener{
	final ShareContactFragment fragment;
	ShareMultipleCancelListener(ShareContactFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.sharing = false;
		this.fragment.dialog.dismiss();
	}
}
