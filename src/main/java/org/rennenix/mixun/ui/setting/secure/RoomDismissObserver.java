/*
 * Bus listener for a request message. It removes from the recovery activity's failedRooms every
 * entry whose id equals the payload room's roomId, then rebinds the adapter.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.util.Pair;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class RoomDismissObserver extends EmptyMessageListener {
    final RoomRecoveryActivity activity;

    RoomDismissObserver(RoomRecoveryActivity activity, int key) {
        super(key);
        this.activity = activity;
    }

    public void onRequest(BusMessage msg) {
        // Locks on the list object itself; RoomDismissTask takes the same lock when it removes
        // entries.
        synchronized (activity.failedRooms) {
            RoomEntity mRoom = (RoomEntity) msg.getPayload();
            for (int i = 0; i < activity.failedRooms.size(); i++) {
                Pair pair = (Pair) activity.failedRooms.get(i);
                if (((String) pair.first).equals(mRoom.roomId)) {
                    activity.failedRooms.remove(i);
                    // Stepping back after a remove keeps the element that shifted into index i
                    // from being skipped. For example, matches at indexes 2 and 3 are both
                    // removed.
                    i--;
                }
            }
        }
        activity.adapter.setRooms(activity.failedRooms);
        activity.adapter.notifyDataSetChanged();
    }
}
