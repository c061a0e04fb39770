/*
 * Confirm handler for sharing one image. It resolves the shared Uri to a file path and drops the
 * share if that path lies inside the app's own data directory. Otherwise it sends the image to the
 * chosen person or room and opens that chat. The activity is finished either way.
 */
package org.rennenix.mixun.ui.share;

import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.IOException;

import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.session.SessionChatActivity;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;

class SendFileClickListener implements View.OnClickListener {
    final ShareFragment fragment;
    final Uri fileUri;
    final ShareItem target;

    SendFileClickListener(ShareFragment fragment, Uri imageUri, ShareItem target) {
        this.fragment = fragment;
        this.fileUri = imageUri;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        fragment.busy = false;
        fragment.shareDialog.dismiss();
        String path = BitmapUtils.getPathFromUri(fileUri);
        Logger.d(ShareFragment.TAG, "filePath = " + path);
        // Files under the app's data directory are never sent; the activity just closes.
        if (isInAppDataDir(path)) {
            fragment.getActivity().finish();
            return;
        }
        // Type 1 targets are addressed by userId, all others by extra, both for sending and for
        // opening the chat.
        switch (target.type) {
            case 1:
                MessageSender.sendImageMessage(target.userId, path);
                SessionChatActivity.openChat(target.userId, null);
                break;

            default:
                MessageSender.sendRoomImage(target.extra, path);
                RoomChatActivity.start(target.extra, null);
                break;
        }

        fragment.getActivity().finish();
    }

    /**
     * Canonical paths resolve ".." segments and symlinks, so "/data/data/app/../app/x" is caught
     * as "/data/data/app/x". Matching on dataDir plus a separator keeps a sibling such as
     * "/data/data/app2" from counting as inside "/data/data/app".
     */
    private boolean isInAppDataDir(String path) {
        // A null path is not treated as inside, so the share goes ahead with it.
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
            // If either path cannot be canonicalized, the file is treated as inside and is not
            // sent.
            return true;
        }
    }
}
