package org.rennenix.mixun.ui.room;

import android.view.View;

/**
 * 创建群聊按钮listener.
 */
class CreateRoomClickListener implements View.OnClickListener {
    final AddRoomActivity activity;

    CreateRoomClickListener(AddRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.createRoom();
    }
}
