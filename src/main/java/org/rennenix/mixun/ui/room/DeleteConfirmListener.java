/*
 * Dialog confirm listener that starts a BatchDeleteTask for the owning activity on the shared
 * fixed thread pool; the task itself reads the current selection, shows progress and reports the
 * result.
 */
package org.rennenix.mixun.ui.room;

import android.content.DialogInterface;

import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.Logger;

// 删除确认回调，回调执行删除操作
class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final RoomFileListActivity activity;
    
    DeleteConfirmListener(RoomFileListActivity a){
        activity = a;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.d(RoomFileListActivity.TAG, "开始删除");
        final BatchDeleteTask deleteTask = new BatchDeleteTask(activity);
        deleteTask.executeOnExecutor(ThreadPools.fixedPool);
    }    
}
