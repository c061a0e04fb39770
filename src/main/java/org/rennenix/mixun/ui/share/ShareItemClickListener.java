/*
 * Routes a tap on a share target to the matching ShareFragment method. The choice depends on the
 * action and MIME type read from the incoming intent: ACTION_SEND with plain text or one image,
 * ACTION_SEND_MULTIPLE with images, or the app's own share action.
 */
package org.rennenix.mixun.ui.share;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
    final ShareFragment fragment;

    ShareItemClickListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(
            AdapterView<?> parent,
            View view, int position, long id) {
        // position 0 is the list header
        if (position != 0) {
            // The header shifts positions by one, so position 1 maps to adapter item 0.
            ShareItem shareItem = (ShareItem) fragment.adapter.getItem(position - 1);
            if (shareItem != null) {
                // ACTION_SEND with any other MIME type, such as "video/mp4", matches no branch,
                // and the tap does nothing.
                if (Intent.ACTION_SEND.equals(fragment.action) && fragment.mimeType != null) {
                    if ("text/plain".equals(fragment.mimeType)) {
                        fragment.shareText(fragment.intent, shareItem);
                    } else if (fragment.mimeType.startsWith("image/")) {
                        fragment.shareImage(fragment.intent, shareItem);
                    }

                } else if (Intent.ACTION_SEND_MULTIPLE.equals(fragment.action)
                        && fragment.mimeType != null) {
                    if (fragment.mimeType.startsWith("image/")) {
                        fragment.shareMultipleImages(fragment.intent, shareItem);
                    }
                } else if ("org.rennenix.mixun.share".equals(fragment.action)) {
                    fragment.shareCustom(fragment.intent, shareItem);
                }

            }
        }
    }
}
