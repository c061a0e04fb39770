/*
 * Holds the ImageViewerActivity it was built with and calls finish on it from the view-tap
 * callback, ignoring the tapped view and coordinates.
 */
package org.rennenix.mixun.ui;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/** A tap on the view closes the viewer. */
class ImageViewerViewTapListener implements PhotoViewAttacher.OnViewTapListener {
  final ImageViewerActivity activity;

  ImageViewerViewTapListener(ImageViewerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onViewTap(View view, float x, float y) {
    activity.finish();
  }
}
