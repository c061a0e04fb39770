/*
 * Saves one room's notification switch. It takes the room from the switch's tag and acts only when
 * the new state differs from the room's tipStatus. It then updates the entity and the local room
 * store, and sends the room id with "1" or "0" through SaveRoomTipTask on ThreadPools.fixedPool.
 */
package org.rennenix.mixun.ui.setting;

import android.widget.CompoundButton;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.task.ThreadPools;

final class RoomTipCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RoomTipAdapter adapter;
    RoomTipCheckListener(RoomTipAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        RoomEntity entity = (RoomEntity) buttonView.getTag();
        if (entity != null) {
            int tipStatus = 0;
            if (isChecked) {
                tipStatus = 1;
            }
            // Because of this equality check, a setChecked call made while binding a row does
            // nothing, since the room already holds that state.
            if (entity.tipStatus != tipStatus) {
                entity.tipStatus = (isChecked ? 1 : 0);
                // The local store is updated on the calling thread before the server task is
                // queued.
                DatabaseManager.getRoomStore().updateTipStatus(entity.roomId, entity.tipStatus);
                String id = entity.roomId;
                String status = String.valueOf(entity.tipStatus);
                new SaveRoomTipTask(adapter.activity).executeOnExecutor(
                        ThreadPools.fixedPool, id, status);
            }
        }
    }
}
