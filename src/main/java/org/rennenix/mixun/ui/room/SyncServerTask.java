/*
 * Syncs the room file list with the server. In the background it asks for the room's cloud file
 * total, stores it in activity.totalCount and loads the newest page of at most 20 entries. On the
 * UI thread onSynced stops the refresh spinner, clears autoLoad, replaces cloudFiles when a result
 * arrived and redraws the list. A failure leaves list null, so the old rows stay.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;
import org.json.JSONObject;

// 服务器同步，最主要的任务
class SyncServerTask extends AsyncTask<Void, Void, Void>{

    final RoomFileListActivity activity;
    List list; // 服务器返回结果集合
    
    SyncServerTask(RoomFileListActivity a){
        activity = a;
    }
    
    protected Void doInBackground(Void ... params){
        final long t1 = System.currentTimeMillis();
        final int lastSyncTime = DatabaseManager.getRoomStore().getRoomType(
                this.activity.roomId);
        
        int start = 0, end = 0; // 往服务器查询的起始和结束位置
        try {
            final JSONObject json = AppController.getServiceManager()
                    .getRoomFileTotal(this.activity.roomId, "cloud",
                            lastSyncTime);
            // A null response ends the task early; onSynced still runs and keeps the existing
            // list.
            if (json == null)
                return null;
            
            this.activity.totalCount = Integer.parseInt(json
                    .getString("total"));
            // 计算start,end
            int size = 20;
            end = this.activity.totalCount; // 服务器最大序号
            // A total of 50 gives start 31 and end 50, and a total of 15 gives start 0 and end 15.
            if (this.activity.totalCount > size)
                start = this.activity.totalCount - size + 1;

            Logger.d(RoomFileListActivity.TAG, "server count = "
                    + this.activity.totalCount + ", start = " + start
                    + ", end = " + end);

            // 到服务器查询文件
            list = activity.loadRoomCloudFiles(lastSyncTime, start, end);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        final long t2 = System.currentTimeMillis();
        Logger.d(RoomFileListActivity.TAG, "total time = " + (t2 - t1) + "ms");
        return null;
    }
    
    protected void onPostExecute(Void result){
        this.onSynced(result);
    }
    
    protected void onSynced(Void result){
        super.onPostExecute(result);
        this.activity.refreshLayout.setRefreshing(false);
        this.activity.autoLoad = false;
        if (list != null){
            this.activity.cloudFiles.clear();
            this.activity.cloudFiles.addAll(list);
        }
        this.activity.adapter.setItems(this.activity.cloudFiles);
        this.activity.adapter.notifyDataSetChanged();
        
        activity.showEmptyView(activity.cloudFiles.isEmpty());
    }
}
