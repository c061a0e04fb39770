/*
 * Click handler that opens the question list for the room with the tagged message's extra as
 * question_uuid, plus the room id and the manager flag from the hosting RoomChatActivity. Unlike
 * QuestionItemClickListener, it has no branch for an empty extra or for "-100".
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.ui.room.question.QuestionListActivity;

class QuestionListClickListener implements View.OnClickListener {
    final ChatListAdapter owner;

    QuestionListClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MessageEntity messageEntity = (MessageEntity) v.getTag();
        Intent intent = new Intent();
        RoomChatActivity activity = (RoomChatActivity) owner.context;
        intent.putExtra("roomid", owner.roomInfo.roomId);
        intent.putExtra("question_uuid", messageEntity.extra);
        intent.putExtra("ismanager", activity.isManager());
        intent.setClass(owner.context, QuestionListActivity.class);
        owner.context.startActivity(intent);
    }
}
