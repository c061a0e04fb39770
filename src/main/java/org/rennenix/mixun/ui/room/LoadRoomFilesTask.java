/*
 * Reads the files that getPeerFiles returns for this room and the current user id from the local
 * database, then replaces activity.cloudFiles and refreshes the adapter and empty view; when
 * activity.autoRefresh is set it then starts a RefreshFileListTask.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;

// 加载本地文件任务
class LoadRoomFilesTask extends AsyncTask<Void, Void, List> {

    final RoomFileListActivity activity;
    
    LoadRoomFilesTask(RoomFileListActivity a){
        activity = a;
    }
    
    @Override
    protected List doInBackground(Void ... params) {
        // 加载本地文件
        return DatabaseManager.getRoomCloudFileStore().getPeerFiles(activity.roomId, DatabaseManager.getUserId());
    }

    @Override
    protected void onPostExecute(List result) {
        this.onLoaded(result);
    }

    protected void onLoaded(List result){
        super.onPostExecute(result);
        if (result != null){
            activity.cloudFiles.clear();
            activity.cloudFiles.addAll(result);
            activity.adapter.setItems(activity.cloudFiles);
            activity.adapter.notifyDataSetChanged();
            
            activity.showEmptyView(activity.cloudFiles.isEmpty());
        }

        // Checked whether or not the read returned rows.
        if (activity.autoRefresh)
            new RefreshFileListTask(activity).execute();
    }
}
