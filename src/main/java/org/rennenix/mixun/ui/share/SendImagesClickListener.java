/*
 * Confirm handler for sharing several images. Each Uri is resolved to a path and sent as its own
 * message to the chosen person or room, skipping any file inside the app's data directory. After
 * the loop, the matching chat is opened once and the activity finishes.
 */
package org.rennenix.mixun.ui.share;

import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.session.SessionChatActivity;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;

class SendImagesClickListener implements View.OnClickListener {
    final ShareFragment fragment;
    final ArrayList uris;
    final ShareItem target;

    SendImagesClickListener(ShareFragment fragment, ArrayList uris, ShareItem target) {
        this.fragment = fragment;
        this.uris = uris;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        fragment.busy = false;
        fragment.shareDialog.dismiss();
        for (Uri uri : (ArrayList<Uri>) uris) {
            String path = BitmapUtils.getPathFromUri(uri);
            Logger.d(ShareFragment.TAG, "filePath = " + path);
            // Skipped files do not stop the loop. With three Uris where the second lies under the
            // data directory, the first and third are still sent.
            if (isInAppDataDir(path)) {
                continue;
            }

            // Type 1 targets are sent by userId, all others by extra.
            switch (target.type) {
                case 1:
                    MessageSender.sendImageMessage(target.userId, path);
                    break;

                default:
                    MessageSender.sendRoomImage(target.extra, path);
                    break;
            }
        }

        // The chat opens even when every image was skipped or the list was empty.
        switch (target.type) {
            case 1:
                SessionChatActivity.openChat(target.userId, null);
                break;

            default:
                RoomChatActivity.start(target.extra, null);
                break;
        }

        fragment.getActivity().finish();
    }

    /**
     * Canonical paths are compared so that ".." and symlinks cannot place a private file outside
     * the check. The separator suffix keeps a sibling directory with the same prefix from
     * matching. A failed canonicalization counts as inside, so that image is skipped.
     */
    private boolean isInAppDataDir(String path) {
        // A null path returns false, so an image whose Uri gave no path is not skipped.
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(fragment.getActivity().getApplicationInfo().dataDir)
                    .getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return canonical.equals(dataDir)
                    || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }
}
