/*
 * Forwards each path in the list given to execute as a message tied to the shared record, in the
 * background, then shows a short toast. The deleteAfter flag picks forwardMessageCopy over
 * forwardMessage for every path. Only the first argument list is read.
 */
package org.rennenix.mixun.ui;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.util.ToastUtils;

class ShareImagesTask extends AsyncTask<ArrayList<String>, Void, Void> {
  final ImageViewerActivity activity;
  private boolean deleteAfter;
  private ExtraRecord shareItem;

  public ShareImagesTask(ImageViewerActivity activity, boolean deleteAfter, ExtraRecord shareItem) {
    super();
    this.activity = activity;
    this.deleteAfter = deleteAfter;
    this.shareItem = shareItem;
  }

  protected Void shareFiles(ArrayList<String>... params) {
    ArrayList<String> list = params[0];
    Iterator<String> iter = list.iterator();
    // An empty list forwards nothing but still ends with the toast.
    while (iter.hasNext()) {
      String path = iter.next();
      if (deleteAfter) {
        MessageSender.forwardMessageCopy(path, shareItem);
      } else {
        MessageSender.forwardMessage(path, shareItem);
      }
    }
    return null;
  }

  protected void showShareResult(Void result) {
    super.onPostExecute(result);
    ToastUtils.showShort("已分享");
  }

  @Override
  protected Void doInBackground(ArrayList<String>... params) {
    return shareFiles(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    showShareResult(result);
  }
}
