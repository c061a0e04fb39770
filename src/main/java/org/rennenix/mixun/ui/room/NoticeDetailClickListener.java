/*
 * Notice message click handler that opens the room notice detail screen for the message in the
 * view's tag. It passes the notice uuid from extra, the message's room id and the adapter's
 * isOwner flag under the keys notice_uuid, roomid and isowner.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.ui.room.notice.RoomNoticeDetailActivity;

class NoticeDetailClickListener implements View.OnClickListener {
    final ChatListAdapter owner;

    NoticeDetailClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MessageEntity messageEntity = (MessageEntity) v.getTag();
        Intent intent = new Intent();
        intent.setClass(owner.context, RoomNoticeDetailActivity.class);
        intent.putExtra("notice_uuid", messageEntity.extra);
        intent.putExtra("roomid", messageEntity.roomId);
        intent.putExtra("isowner", owner.isOwner);
        owner.context.startActivity(intent);
    }
}
