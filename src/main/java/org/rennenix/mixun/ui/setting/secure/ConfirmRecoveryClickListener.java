/*
 * Handles the confirm tap in the recovery list header. When the activity's failed-room list is
 * null or empty it shows a toast and stops; otherwise it hands the whole list to
 * SubmitRecoveryTask.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.view.View;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.util.ToastUtils;

class ConfirmRecoveryClickListener implements View.OnClickListener {
    final RoomRecoveryActivity activity;

    ConfirmRecoveryClickListener(RoomRecoveryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        @SuppressWarnings("unchecked")
        List rooms = activity.failedRooms;
        // failedRooms stays null until LoadRoomsTask stores a result, so a tap before loading ends
        // lands here.
        if (rooms == null || rooms.size() == 0) {
            ToastUtils.showToast(activity, R.string.setting_room_recovery_no_failed_room);
            return;
        }
        new SubmitRecoveryTask(activity).execute(rooms);
    }
}
