/*
 * Waits for a result from a dispatched job, then starts an ImageDecodeTask for the same record on
 * the shared fixed thread pool. The result value itself is not read, and nothing runs if the
 * activity is already gone.
 */
package org.rennenix.mixun.ui;

import java.lang.ref.WeakReference;

import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.task.dispatch.ResultListener;

class ImageLoadCallback implements ResultListener {
  private final WeakReference<ImageViewerActivity> activityRef;
  private ExtraRecord item;

  public ImageLoadCallback(ImageViewerActivity activity, ExtraRecord item) {
    activityRef = new WeakReference<>(activity);
    this.item = item;
  }

  @Override
  public void onResult(Object value) {
    ImageViewerActivity activity = activityRef.get();
    if (activity == null) {
      return;
    }

    new ImageDecodeTask(activity, item).executeOnExecutor(ThreadPools.fixedPool);
  }
}
