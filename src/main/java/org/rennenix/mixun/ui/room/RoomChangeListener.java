package org.rennenix.mixun.ui.room;

import android.text.TextUtils;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.Message2;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;

class RoomChangeListener extends EmptyMessageListener {

    final RoomInfoActivity activity;

    RoomChangeListener(RoomInfoActivity activity, int id) {
        super(id);
        this.activity = activity;
    }

    @Override
    public void onResponse(Message2 msg) {
        RoomEntity bean = (RoomEntity) msg.getPayload();
        if (bean != null && activity.roomId.equals(bean.roomId)) {
            Logger.d(RoomInfoActivity.TAG, "room bean changed...");
            activity.roomNameView.setText(bean.roomName);

            // 只有该类型的群才显示群主
            if (activity.room.roomType != 300000) {
                return;
            }

            String ownerName = "";
            Contact ownerInfo = DatabaseManager.getContactStore().getContact(activity.room.ownerId);
            activity.currentUserId = DatabaseManager.getProfile().userId;
            if (activity.currentUserId.equals(activity.room.ownerId)) {
                activity.isOwner = true;
                Logger.i(RoomInfoActivity.TAG, "the current user[" + activity.currentUserId + "] is owner");
            } else {
                activity.isOwner = false;
            }
            if (activity.isOwner) {
                ownerName = DatabaseManager.getProfile().getDisplayName();
            } else {
                ownerName = StringUtils.getDisplayName(ownerInfo);
            }
            if (TextUtils.isEmpty(ownerName)) {
                ownerName = activity.getString(R.string.roominfo_loading_failed);
            }
            activity.setInfoRow(activity.ownerView, R.string.roominfo_owner, ownerName);
        }
    }

    @Override
    public void onNotify(Message2 msg) {
        RoomEntity room = (RoomEntity) msg.getPayload();
        if (room != null && activity.roomId.equals(room.roomId)) {
            activity.finish();
        }
    }
}
