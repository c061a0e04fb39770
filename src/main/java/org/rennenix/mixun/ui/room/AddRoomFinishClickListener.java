/*
 * Click handler that, once a group chat has been created, opens the chat for that room and then
 * closes the add-room screen.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

/**
 * ClassName:AddRoomFinishClickListener <br/>
 * Function: 添加群聊完成后点击listener，进入群聊界面. <br/>
 */
class AddRoomFinishClickListener implements View.OnClickListener {
    final AddRoomActivity owner;

    AddRoomFinishClickListener(AddRoomActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View arg0) {
        RoomChatActivity.start(owner.roomId, null);
        owner.finish();
    }
}
