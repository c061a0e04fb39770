/*
 * Pull-to-refresh handler for the room file list: when the adapter's cache is valid and no search
 * is running it reloads through RefreshFileListTask, and otherwise it runs a SyncServerTask; both
 * run on the shared fixed pool.
 */
package org.rennenix.mixun.ui.room;

import android.support.v4.widget.SwipeRefreshLayout;

import org.rennenix.mixun.task.ThreadPools;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final RoomFileListActivity activity;
    
    RefreshListener(RoomFileListActivity a){
        activity = a;
    }
    
    @Override
	public void onRefresh() {
        // 缓存列表有效且不在搜索中时重新加载列表，否则同步服务器
        if (activity.adapter.isCacheValid() && !activity.isSearching()){
            new RefreshFileListTask(activity).executeOnExecutor(ThreadPools.fixedPool);
        }
        else
            new SyncServerTask(activity).executeOnExecutor(ThreadPools.fixedPool);
	}

}
