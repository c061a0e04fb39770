/*
 * Makes a click on the preview screen's back control behave like the system back key.
 */
package org.rennenix.mixun.ui;

import android.view.View;

class ImagePreviewBackListener implements View.OnClickListener {
  final ImagePreviewActivity activity;

  ImagePreviewBackListener(ImagePreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onBackPressed();
  }
}
