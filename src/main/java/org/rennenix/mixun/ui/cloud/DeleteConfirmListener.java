/*
 * Positive-button handler of the batch delete dialog: it logs the start and launches a
 * DeleteFilesTask on the shared fixed thread pool, passing along the adapter and the ActionMode so
 * the task can end the mode when done.
 */
package org.rennenix.mixun.ui.cloud;

import android.content.DialogInterface;
import android.support.v7.view.ActionMode;

import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.Logger;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ActionModeCallback parent;
    final ActionMode mode;

    DeleteConfirmListener(ActionModeCallback parent, ActionMode mode) {
        this.parent = parent;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        Logger.d(CloudFileAdapter.TAG, "开始删除");
        // The task reads the selection from the adapter when it runs in the background, not at
        // click time.
        new DeleteFilesTask(parent.adapter, mode).executeOnExecutor(ThreadPools.fixedPool);
    }
}
