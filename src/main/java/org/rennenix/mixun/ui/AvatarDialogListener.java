/*
 * Routes a dialog choice to the avatar source on the owning activity: the camera item calls
 * takePhoto, the gallery item calls pickFromGallery, and any other which value is ignored.
 */
package org.rennenix.mixun.ui;

import android.content.DialogInterface;

import org.rennenix.mixun.R;

class AvatarDialogListener implements DialogInterface.OnClickListener {
  final MyInfoActivity activity;

  AvatarDialogListener(MyInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case R.id.action_menu_get_head_by_camera: {
        activity.takePhoto();
        break;
      }
      case R.id.action_menu_get_head_by_gallery: {
        activity.pickFromGallery();
        break;
      }
    }
  }
}
