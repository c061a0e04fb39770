/*
 * Fetches the next page of room files when the list is scrolled near its end. doInBackground works
 * out an index range from activity.totalCount and how many files are already held, asks
 * activity.loadRoomCloudFiles for it, and falls back to the local database when that gives
 * nothing; onMoreLoaded appends the rows, clears activity.loadingMore so ScrollListener can
 * trigger again, and refreshes the adapter.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

// 加载更多任务，先从服务器获取一页的文件，如获取不到，再试图获取
// 本地数据库中更多的文件
class LoadMoreTask extends AsyncTask<Void, Void, List> {

    final RoomFileListActivity activity;
    
    LoadMoreTask(RoomFileListActivity a){
        activity = a;
    }
    
    @Override
    protected List doInBackground(Void ... params) {
        final int pageSize = 20;
        List result = null;
        // 计算start,end
        int start = 0;
        // end is the highest index not yet held, and start stays 0 unless more than a page
        // remains: totalCount 100 with 20 held gives end 79 and start 59, totalCount 25 gives end
        // 4 and start 0, and totalCount 20 gives end -1 and returns null.
        int end = activity.totalCount - activity.cloudFiles.size() - 1;
        if (end > pageSize)
            start = end - pageSize;

        if (start < 0 || end < 0)
            return null;
        
        Logger.d(RoomFileListActivity.TAG, "MoreQuestionTask, start = "
                + start + ", end = " + end);
        int roomType = DatabaseManager.getRoomStore().getRoomType(activity.roomId);
        
        result = activity.loadRoomCloudFiles(roomType, start, end);
        if (result == null || result.size() == 0) {
            // 重新查找一把试试本地数据库是否有更多的存在
            int total = activity.adapter.getCount();
            int localCount = DatabaseManager.getRoomCloudFileStore().countRoomFiles(activity.roomId);
            // Reads at most 20 rows, starting after the ones the adapter already holds, and only
            // when the database has more rows than that.
            if (localCount > total){
                int num = localCount - total;
                if (num > pageSize) num = pageSize;
                result = DatabaseManager.getRoomCloudFileStore().getRoomFiles(
                                activity.roomId, total, num);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List result) {
        this.onMoreLoaded(result);
    }
    
    protected void onMoreLoaded(List result){
        activity.loadingMore = false;
        if (result != null) {
            activity.cloudFiles.addAll(result);
        }
        
        activity.adapter.notifyDataSetChanged();
        super.onPostExecute(result);
    }
}
