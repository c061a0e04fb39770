/*
 * Cancel handler for the single-image share dialog: it clears sharing, dismisses the dialog, and
 * recycles the preview bitmap decoded in shareImage to free its pixel memory.
 */
package org.rennenix.mixun.ui.share;

import android.graphics.Bitmap;
import android.view.View;

class ShareImageCancelListener implements View.OnClickListener {
	final ShareContactFragment fragment;
	final Bitmap bitmap;
	ShareImageCancelListener(ShareContactFragment fragment, Bitmap bitmap){
			this.fragment = fragment;
			this.bitmap = bitmap;
	}

	@Override
	public void onClick(View v) {
		this.fragment.sharing = false;
		this.fragment.dialog.dismiss();
		// The bitmap may be null, for example when decoding returned null, so recycle is guarded.
		if (this.bitmap != null) {
				this.bitmap.recycle();
		}
	}
}
