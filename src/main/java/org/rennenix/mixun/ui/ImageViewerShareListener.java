/*
 * Opens the share screen for the image record stored as the clicked view's tag, passing an inner
 * share count of one and the record's file id. It waits for the result with request code 1; a view
 * without a tag does nothing.
 */
package org.rennenix.mixun.ui;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.ui.share.ShareActivity;

class ImageViewerShareListener implements View.OnClickListener {
  final ImageViewerActivity activity;

  ImageViewerShareListener(ImageViewerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    ExtraRecord item = (ExtraRecord) v.getTag();
    if (item != null) {
      Intent intent = new Intent();
      intent.setClass(activity, ShareActivity.class);
      intent.setAction("org.rennenix.mixun.share");
      intent.putExtra("inner_share_count", 1);
      intent.putExtra("fileid", item.fileId);
      activity.startActivityForResult(intent, 1);
    }
  }
}
