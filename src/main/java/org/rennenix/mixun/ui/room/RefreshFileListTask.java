/*
 * Reloads the room file list through activity.fetchRoomCloudFiles and redraws it, clearing
 * autoRefresh and stopping the pull-to-refresh spinner. The background step swaps the contents of
 * activity.cloudFiles in place, passing it the value getRoomType returns for the room, and
 * onReloaded then pushes that list to the adapter on the UI thread.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;

// 重新加载文件列表任务
class RefreshFileListTask extends AsyncTask<Void, Void, Void>{

    final RoomFileListActivity activity;
    
    RefreshFileListTask(RoomFileListActivity a){
        activity = a;
    }
    
    protected Void doInBackground(Void ... params) {
        final int localCount = DatabaseManager.getRoomStore().getRoomType(activity.roomId);
        List fileslist = null;
        try {
            // An exception is only printed, so the list keeps its old contents and onReloaded
            // still stops the spinner.
            fileslist = this.activity.fetchRoomCloudFiles(localCount);
            if (fileslist != null){
                this.activity.cloudFiles.clear();
                this.activity.cloudFiles.addAll(fileslist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    protected void onPostExecute(Void result) {
        this.onReloaded(result);
    }
    
    protected void onReloaded(Void result){
        this.activity.autoRefresh = false;
        this.activity.refreshLayout.setRefreshing(false);
        this.activity.adapter.setItems(activity.cloudFiles);
        this.activity.adapter.notifyDataSetChanged();
        
        activity.showEmptyView(this.activity.cloudFiles.isEmpty());
        super.onPostExecute(result);
    }
}
