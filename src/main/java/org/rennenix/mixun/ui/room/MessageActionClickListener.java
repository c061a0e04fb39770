/*
 * Click handler for the resend button: it takes the MessageEntity from the view's tag and passes
 * it straight to MessageSender.resendMessageRecord.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.transfer.MessageSender;

/**
 * 消息重发按钮listener.
 *
 */
class MessageActionClickListener implements View.OnClickListener {
    final ChatListAdapter owner;

    MessageActionClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MessageEntity messageEntity = (MessageEntity) v.getTag();
        MessageSender.resendMessageRecord(messageEntity);
    }

}
