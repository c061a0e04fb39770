/*
 * Holds the ImageViewerActivity it was built with and calls finish on it from the photo-tap
 * callback, ignoring the tapped view and coordinates.
 */
package org.rennenix.mixun.ui;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/** A tap on the photo closes the viewer. */
class ImageViewerPhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
  final ImageViewerActivity activity;

  ImageViewerPhotoTapListener(ImageViewerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPhotoTap(View view, float x, float y) {
    activity.finish();
  }
}
