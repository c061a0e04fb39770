/*
 * Loads an encrypted thumbnail for the image viewer off the main thread and shows it. The file at
 * the record's thumb path is hashed, and it is decrypted with the record's nonce and key only when
 * that hash matches fileHash. The decoded bitmap, or null on any failure, goes to the activity on
 * the main thread.
 */
package org.rennenix.mixun.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.ToastUtils;

class ImageDecodeTask extends AsyncTask<Void, Void, Bitmap> {
  private ExtraRecord item;
  /**
   * A weak reference lets the activity be collected if it closes while decoding; results for an
   * activity that is gone are dropped.
   */
  private final WeakReference<ImageViewerActivity> activityRef;

  public ImageDecodeTask(ImageViewerActivity activity, ExtraRecord item) {
    activityRef = new WeakReference<>(activity);
    this.item = item;
  }

  protected Bitmap decodeImage(Void... params) {
    String hash = BitmapUtils.hashFile(new File(item.getThumbPath()));
    if (!TextUtils.isEmpty(hash) && hash.equals(item.fileHash)) {
      byte[] bytes = FileCipher.decryptFileToBytes(item.getThumbPath(),
          item.fileNonce, item.fileKey);
      if (bytes != null) {
        return BitmapUtils.decodeBytes(bytes);
      }
    }
    return null;
  }

  protected void showImage(Bitmap value) {
    super.onPostExecute(value);

    ImageViewerActivity activity = activityRef.get();
    if (activity == null) {
      return;
    }

    if (value != null) {
      // The bitmap is kept on the activity, and the share button is shown only once an image is on
      // screen.
      activity.cachedBitmap = value;
      activity.photoView.setImageBitmap(value);
      if (activity.progressBar.getVisibility() == View.VISIBLE) {
        activity.progressBar.setVisibility(View.GONE);
      }
      activity.shareButton.setVisibility(View.VISIBLE);
    } else {
      activity.progressBar.setVisibility(View.GONE);
      activity.shareButton.setVisibility(View.GONE);
      ToastUtils.showShort(R.string.image_viewer_load_image_failed);
    }
  }

  @Override
  protected Bitmap doInBackground(Void... params) {
    return decodeImage(params);
  }

  @Override
  protected void onPostExecute(Bitmap result) {
    showImage(result);
  }
}
