/*
 * Opens the room's file list, passing the room id and the manager flag from the hosting
 * RoomChatActivity that the cast requires.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

class FileListClickListener implements View.OnClickListener {
    final ChatListAdapter owner;

    FileListClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        RoomChatActivity activity = (RoomChatActivity) owner.context;
        RoomFileListActivity.start(activity, owner.roomInfo.roomId, activity.isManager());
    }
}
