/*
 * Receives the text entered in the rename dialog, rejects an empty name with a toast, and
 * otherwise starts a RenameFileTask for the captured FileRecord.
 */
package org.rennenix.mixun.ui.cloud;

import android.text.TextUtils;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.util.ConfirmCallback;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class RenameDialogCallback implements ConfirmCallback {
    final CloudFileAdapter adapter;
    final FileRecord item;

    RenameDialogCallback(CloudFileAdapter adapter, FileRecord item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onConfirm(Object o) {
        String newName = o.toString();
        Logger.d(CloudFileAdapter.TAG, "new name is " + newName);
        // TextUtils.isEmpty is true for null or "", so an empty entry ends here with no task
        // started; a name of only spaces still passes.
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.showToast(adapter.context2, adapter.getString(R.string.cloudfile_delete_not_null));
            return;
        }
        RenameFileTask renameFileTask = new RenameFileTask(adapter, item);
        // execute runs on AsyncTask's default serial executor, unlike the delete and forward
        // tasks, which use ThreadPools.fixedPool.
        renameFileTask.execute(newName);
    }
}
