/*
 * Renames one cloud file on the server in the background and then updates local state. renameFile,
 * run from doInBackground, sends the file id, the new name, the record's nonce and the decrypted
 * password to the service manager. showRenameResult, run on the UI thread from onPostExecute,
 * refreshes the list and toasts the outcome.
 */
package org.rennenix.mixun.ui.cloud;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.util.ToastUtils;

class RenameFileTask extends AsyncTask<String, Object, Boolean> {// 重命名云盘里面的文件的异步任务
    final CloudFileAdapter adapter;
    private FileRecord item;

    public RenameFileTask(CloudFileAdapter adapter, FileRecord item) {
        super();
        this.adapter = adapter;
        this.item = item;
    }

    protected Boolean renameFile(String... params) {
        String decryptedPassword = Preferences.getInstance().getDecryptedPassword();
        // params[0] is the name passed to execute by RenameDialogCallback.
        boolean result = AppController.getServiceManager().renameFile(item.fileId, params[0], item.fileNonce, decryptedPassword);
        // The local record is renamed and saved through the cloud file store only after the server
        // reports success, so a failure leaves the old name in place.
        if (result) {
            item.fileName = params[0];//这是更新本地的记录的名称
            DatabaseManager.getCloudFileStore().saveAndNotify(item);
        }
        return result;
    }

    protected void showRenameResult(Boolean result) {
        super.onPostExecute(result);
        // On success the list is redrawn, a success toast is shown and the adapter's renameFile
        // receives the changed record; on failure only the failure toast appears.
        if (result) {
            adapter.notifyDataSetChanged();
            ToastUtils.showToast(adapter.context2, adapter.getString(R.string.cloudfile_rename_success));
            adapter.renameFile(item);
        } else {
            //重命名失败的提示
            ToastUtils.showToast(adapter.context2, adapter.getString(R.string.cloudfile_rename_failed));
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return renameFile(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showRenameResult(result);
    }
}
