/*
 * Sets every room's notification status to one value in the background. It reloads all rooms into
 * the activity and writes the new status for each room that differs. It then reports the overall
 * setting to the server through the service manager. Finally, on the main thread, it rebinds the
 * adapter to the list. Only the first argument is read.
 */
package org.rennenix.mixun.ui.setting;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.Logger;

final class RoomTipUpdateTask extends AsyncTask<Integer, Integer, List<RoomEntity>> {
    final RoomTipActivity activity;
    RoomTipUpdateTask(RoomTipActivity activity) {
        this.activity = activity;
    }

    /**
     * 设置所有房间的提醒状态
     */
    protected List<RoomEntity> updateAllTips(final Integer... optionTip){
        //获取所有房间
        activity.rooms = DatabaseManager.getRoomStore().listRooms();
        //全部打开或全部关闭
        for (RoomEntity entity : (List<RoomEntity>) activity.rooms) {
            // The Integer is unboxed for the comparison. For example, with 0 a room at 1 is set to
            // 0 and saved, while rooms already at 0 are only logged.
            if (entity.tipStatus != optionTip[0]) {
                entity.tipStatus = optionTip[0];
                DatabaseManager.getRoomStore().updateTipStatus(entity.roomId, entity.tipStatus);
            }
            Logger.debug(RoomTipActivity.TAG, entity.roomName + "    " + entity.tipStatus);
        }
        //请求服务器
        boolean isSaved = AppController.getServiceManager().setRoomTip(String.valueOf(optionTip[0]));
        // The server result is only logged; the local changes stay even when it is false.
        Logger.debug(RoomTipActivity.TAG, "change all：" + optionTip[0] + isSaved);
        return activity.rooms;
    }
    
    protected void applyResult(final List<RoomEntity> result){
        super.onPostExecute(result);
        activity.rooms = result;
        activity.adapter.setItems(activity.rooms);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected List<RoomEntity> doInBackground(Integer... params) {
        return updateAllTips(params);
    }

    @Override
    protected void onPostExecute(List<RoomEntity> result) {
        applyResult(result);
    }
    
}
