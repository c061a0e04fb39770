/*
 * Avatar click handler that opens the contact detail screen for the peer fixed at construction, so
 * each avatar needs its own instance.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.ui.contacts.ContactDetailActivity;

/**
 * 群聊中用户点击消息头像显示对方个人信息的listener.
 *
 */
class ContactDetailClickListener implements View.OnClickListener {
    final ChatListAdapter owner;
    final String peerId;

    ContactDetailClickListener(ChatListAdapter owner, String peerId) {
        this.owner = owner;
        this.peerId = peerId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // The peer id travels under the extra key "peerid", and the receiving screen must use that
        // same key to read it.
        intent.putExtra("peerid", peerId);
        intent.setClass(owner.context, ContactDetailActivity.class);
        owner.context.startActivity(intent);
    }
}
