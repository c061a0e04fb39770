/*
 * Once the user confirms, starts a RoomInfoDismissTask on the shared fixed pool, passing the
 * activity's room id as the task's only parameter.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ConfirmCallback;

class DismissRoomCallback implements ConfirmCallback {

    final NRoomInfoActivity activity;

    DismissRoomCallback(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object result) {
        new RoomInfoDismissTask(activity).executeOnExecutor(ThreadPools.fixedPool, activity.roomId);
    }
}
