/*
 * Retry button handler for the message in the view's tag: a message whose direction is "out" is
 * resent, and any other direction, including null, is retried as a download.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.util.Logger;

class ResendMessageClickListener implements View.OnClickListener {
    final ChatListAdapter owner;

    ResendMessageClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // 防止重复点击
        v.setEnabled(false);
        // This handler does not enable the view again after the retry is started.
        MessageEntity entity = (MessageEntity) v.getTag();
        if ("out".equals(entity.direction)) {
            Logger.d(ChatListAdapter.TAG, "resend message");
            MessageSender.resendMessageRecord(entity);
        } else {
            Logger.d(ChatListAdapter.TAG, "re-download message");
            MessageSender.retryMessageRecord(entity);
        }
    }
}
