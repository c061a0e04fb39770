/*
 * Sends a choice from the head picker sheet to the fragment. The camera item calls takePhoto, the
 * gallery item calls pickFromGallery, and any other id does nothing.
 */
package org.rennenix.mixun.ui.regist;

import android.content.DialogInterface;

import org.rennenix.mixun.R;

class HeadSourceListener implements DialogInterface.OnClickListener {

    final ProfileFragment fragment;

    HeadSourceListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case R.id.action_menu_get_head_by_camera:
                fragment.takePhoto();
                break;
            case R.id.action_menu_get_head_by_gallery:
                fragment.pickFromGallery();
                break;
        }
    }
}
