/*
 * Wipes locally stored chat data and two cached image directories on a background thread, then
 * shows a short toast on the main thread. doInBackground hands off to clearCaches and
 * onPostExecute to showClearResult, so all deletion stays off the main thread. The settings
 * activity is held only for its application context, which is used both to cancel notifications
 * and to show the toast.
 */
package org.rennenix.mixun.ui.setting;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Notifier;

final class ClearCacheTask extends AsyncTask<Void, Void, Void> {
    final SettingActivity activity;
    ClearCacheTask(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * 清空缓存数据
     */
    protected Void clearCaches(final Void... params){
        //清空用户表
        DatabaseManager.getRoomMessageStore().deleteAll();
        //清空消息表
        List<RoomEntity> entitys = DatabaseManager.getRoomStore().listRooms();
        // The room list is read once before the loop. For each room, its tagged notification is
        // cancelled, the room is removed through removeAndNotify, and its unread-notice flag in
        // the profile is cleared.
        for (RoomEntity entity : entitys) {
            Notifier.cancelIfTagged(activity.getApplicationContext(), entity.roomId);
            DatabaseManager.getRoomStore().removeAndNotify(entity);
            DatabaseManager.getProfile().setUnreadNotice(entity.roomId, false);
        }
        //清空群表
        DatabaseManager.getNoticeStore().deleteAll();
        //清空日志表
        for (Object session : DatabaseManager.getSessionStore().listSessions()) {
            DatabaseManager.getSessionStore().removeAndNotify(session);
        }
        //清空同步表
        DatabaseManager.getMessageStore().deleteAll();
        //清空相册表
        DatabaseManager.getAnswerStore().delete(null, null);
        //清空房间
        DatabaseManager.getSysMessageStore().deleteAll();

        // Any exception while deleting the two directories is printed and swallowed, so the task
        // still returns and the result toast still appears.
        try {
            //删除缓存在本地的图片
            FileUtils.deleteRecursively(Preferences.getUserIndexDir());
            FileUtils.deleteRecursively(Preferences.getUserImageDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The task has no result to report, so it always returns null.
        return null;
    }
    
    protected void showClearResult(final Void result){
        // This calls AsyncTask's own onPostExecute, not the override. The override calls this
        // method, so calling it again would recurse.
        super.onPostExecute(result);
        Toast.makeText(activity.getApplicationContext(), R.string.setting_message_clear_result, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return clearCaches(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showClearResult(result);
    }
}
