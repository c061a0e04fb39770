/*
 * Confirms the preview by returning RESULT_OK and closing the screen. Only for preview type 1 does
 * the result intent carry the image path under result; other types return an empty intent.
 */
package org.rennenix.mixun.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ImagePreviewConfirmListener implements View.OnClickListener {
  final ImagePreviewActivity activity;

  ImagePreviewConfirmListener(ImagePreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent();

    switch (activity.previewType) {
      case 1: {
        intent.putExtra("result", activity.imagePath);
        break;
      }
    }

    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }
}
