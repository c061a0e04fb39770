/*
 * Runs after the user confirms the clear-history dialog, starting a LeaveRoomTask on the shared
 * fixed pool for the listener's activity and room id.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ConfirmCallback;

class ClearRecordCallback implements ConfirmCallback {

    final RoomInfoClickListener outer;

    ClearRecordCallback(RoomInfoClickListener listener) {
        outer = listener;
    }

    @Override
    public void onConfirm(Object result) {
        new LeaveRoomTask(this.outer.activity).executeOnExecutor(ThreadPools.fixedPool, outer.activity.roomId);
    }
}
