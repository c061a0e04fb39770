/*
 * Click handler for question items. It opens the room's question list either in its default form
 * or with one question uuid.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.ui.room.question.QuestionListActivity;

class QuestionItemClickListener implements View.OnClickListener {
    final ChatListAdapter owner;

    QuestionItemClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MessageEntity messageEntity = (MessageEntity) v.getTag();
        // A message whose extra is null or empty has no question to open, so the click is ignored.
        if (TextUtils.isEmpty(messageEntity.extra)) {
            return;
        }
        RoomChatActivity activity = (RoomChatActivity) owner.context;
        // The value "-100" opens the list through QuestionListActivity.start with no question
        // uuid; any other value is sent as question_uuid along with the room id and manager flag.
        if (messageEntity.extra.equals("-100")) {
            QuestionListActivity.start(activity, owner.roomInfo.roomId, null);
        } else {
            Intent intent = new Intent();
            intent.putExtra("roomid", owner.roomInfo.roomId);
            intent.putExtra("question_uuid", messageEntity.extra);
            intent.putExtra("ismanager", activity.isManager());
            intent.setClass(owner.context, QuestionListActivity.class);
            owner.context.startActivity(intent);
        }
    }
}
