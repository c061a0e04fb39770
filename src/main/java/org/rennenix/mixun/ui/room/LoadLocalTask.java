/*
 * Loads the first page of the room's files from the local database and then may start a server
 * sync. onPreExecute shows the empty view with a loading text, doInBackground counts the rows for
 * activity.roomId and reads at most 20 of them, and onLocalLoaded replaces activity.cloudFiles,
 * refreshes the adapter and empty view, and chains a SyncServerTask when activity.autoLoad is set.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

// 加载本地文件任务
class LoadLocalTask extends AsyncTask<String, Void, List> {

    final RoomFileListActivity activity;
    
    LoadLocalTask(RoomFileListActivity a){
        activity = a;
    }
    
    @Override
    protected List doInBackground(String ... params) {
        // 加载本地文件
        int total = DatabaseManager.getRoomCloudFileStore().countRoomFiles(activity.roomId);
        // Caps the page at 20 rows: a count of 35 reads 20, a count of 5 reads 5, and a count of 0
        // reads none.
        int size = total > 20 ? 20 : total;
        Logger.d(RoomFileListActivity.TAG, "load local count = "
                + total + ", start = "
                + 0 + ", size = " + size);
        return DatabaseManager.getRoomCloudFileStore().getRoomFiles(activity.roomId, 0, size);
    }
    
    @Override
    protected void onPostExecute(List result) {
        this.onLocalLoaded(result);
    }
    
    protected void onLocalLoaded(List result){
        super.onPostExecute(result);
        if (result != null){
            activity.cloudFiles.clear();
            activity.cloudFiles.addAll(result);
            activity.adapter.setItems(activity.cloudFiles);
            activity.adapter.notifyDataSetChanged();
            
            activity.showEmptyView(activity.cloudFiles.isEmpty());
        }
        // Checked even when the result is null, so a sync still follows a failed local read.
        if (activity.autoLoad)
            new SyncServerTask(activity).execute();
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.emptyView.setVisibility(View.VISIBLE);
        activity.emptyView.setText(activity.getString(R.string.room_file_loading));
    }
}
