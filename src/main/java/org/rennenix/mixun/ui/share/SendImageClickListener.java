/*
 * Wired as the cancel handler of the single-image dialog. It clears busy and closes the dialog,
 * then recycles the preview bitmap to free its pixel memory. The bitmap must not be drawn after
 * this.
 */
package org.rennenix.mixun.ui.share;

import android.graphics.Bitmap;
import android.view.View;

class SendImageClickListener implements View.OnClickListener {
    final ShareFragment fragment;
    final Bitmap image;

    SendImageClickListener(ShareFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.image = bitmap;
    }

    @Override
    public void onClick(View v) {
        fragment.busy = false;
        fragment.shareDialog.dismiss();
        if (image != null) {
            image.recycle();
        }
    }
}
