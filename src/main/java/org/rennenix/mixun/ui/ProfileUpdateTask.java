/*
 * Uploads the edited profile in the background while a loading dialog is shown. BitmapUtils stores
 * the chosen avatar twice, once with true and once with false, and both returned paths are sent
 * with the name and phone through ContactManager. Only on success are the old cached head images
 * deleted, the profile record updated and saved, and the temporary image removed. The main thread
 * then reports the outcome and posts bus message 11.
 */
package org.rennenix.mixun.ui;

import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ContactManager;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.ToastUtils;

class ProfileUpdateTask extends AsyncTask<Void, Void, Boolean> {
  private LoadingDialog progressDialog;
  String userName = null, phone = null;
  /**
   * Held weakly so a closed activity is not kept alive; each phase checks it and skips its work if
   * the activity is gone.
   */
  private final WeakReference<MyInfoActivity> activityRef;

  public ProfileUpdateTask(MyInfoActivity activity, String userName, String phone) {
    activityRef = new WeakReference<>(activity);
    this.userName = userName;
    this.phone = phone;
  }

  protected Boolean updateProfile(Void... params) {
    MyInfoActivity activity = activityRef.get();
    if (activity == null) {
      return false;
    }

    String path = BitmapUtils.scaleAndStore(activity.avatarBitmap, true);
    String path_thumb = BitmapUtils.scaleAndStore(activity.avatarBitmap, false);
    boolean isUploaded = ContactManager.getInstance().uploadPeerInfo(userName, phone, path_thumb, path);
    if (isUploaded) {
      // The old cache files are located from the hashes still stored in the profile, so this must
      // happen before the setters below replace those hashes.
      String oldHead = Preferences.getHeadCachePath(activity.profile.getBigHeadHash());
      File imageFile = new File(oldHead);
      if (imageFile.exists()) {
        imageFile.delete();
      }

      String oldHeadThumb = Preferences.getHeadCachePath(activity.profile.getHeadHash());
      File imageThumbFile = new File(oldHeadThumb);
      if (imageThumbFile.exists()) {
        imageThumbFile.delete();
      }

      activity.profile.setPhone(phone);
      activity.profile.setUsername(userName);
      activity.profile.setHeadHash(path_thumb);
      activity.profile.setBigHeadHash(path);
      activity.profile.save();

      File file = new File(activity.tempImagePath);
      if (file.exists()) {
        file.delete();
      }
    }
    return isUploaded;
  }

  protected void showResult(Boolean result) {
    super.onPostExecute(result);

    // The dialog is dismissed even when the activity is gone, because this runs before the null
    // check.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    MyInfoActivity activity = activityRef.get();
    if (activity == null) {
      return;
    }

    if (result) {
      ToastUtils.showToast(activity, R.string.my_info_update_success);
      MessageBus.post3(new BusMessage(11, null));
    } else {
      ToastUtils.showToast(activity, R.string.my_info_update_failed);
    }
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return updateProfile(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    showResult(result);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    MyInfoActivity activity = activityRef.get();
    if (activity == null) {
      return;
    }
    progressDialog = new LoadingDialog(activity);
    progressDialog.setMessage(activity.getString(R.string.my_info_update_processing));
    progressDialog.show();
  }
}
