/*
 * Confirm handler for sharing plain text. It closes the dialog and sends the text to a person via
 * submitTextMessage or to a room via sendPendingMessage. It then opens that chat and finishes the
 * share activity.
 */
package org.rennenix.mixun.ui.share;

import android.view.View;

import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.session.SessionChatActivity;

class SendTextClickListener implements View.OnClickListener {
    final ShareFragment fragment;
    final ShareItem target;
    final String sharedText;

    SendTextClickListener(ShareFragment fragment, ShareItem target, String text) {
        this.fragment = fragment;
        this.target = target;
        this.sharedText = text;
    }

    @Override
    public void onClick(View v) {
        fragment.shareDialog.dismiss();
        fragment.busy = false;
        // Type 1 targets are addressed by userId, every other type by extra.
        switch (target.type) {
            case 1:
                MessageSender.submitTextMessage(target.userId, sharedText);
                SessionChatActivity.openChat(target.userId, null);
                break;

            default:
                MessageSender.sendPendingMessage(target.extra, sharedText);
                RoomChatActivity.start(target.extra, null);
                break;
        }

        fragment.getActivity().finish();
    }
}
