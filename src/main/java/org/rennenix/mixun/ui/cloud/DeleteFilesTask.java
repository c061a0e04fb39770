/*
 * Deletes every record in the adapter's selectedItems map off the UI thread and reports a summary.
 * onPreExecute shows a LoadingDialog, doInBackground delegates to deleteSelected, and
 * onPostExecute delegates to showDeleteResult. showDeleteResult must come after onPreExecute
 * because it dismisses the dialog created there. Finishing the ActionMode triggers
 * ActionModeCallback.onDestroyActionMode, which resets the row marks.
 */
package org.rennenix.mixun.ui.cloud;

import android.os.AsyncTask;
import android.support.v7.view.ActionMode;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class DeleteFilesTask extends AsyncTask<Void, Object, String> {
    final CloudFileAdapter adapter;
    private ActionMode actionMode;
    private LoadingDialog progressDialog;

    public DeleteFilesTask(CloudFileAdapter adapter, ActionMode actionMode) {
        super();
        this.adapter = adapter;
        this.actionMode = actionMode;
    }

    protected String deleteSelected(Void... arg0) {
        String dertailStr = "";
        // A null or empty selection returns only the no-file message, so counting and failure
        // names are skipped.
        if (adapter.selectedItems == null || adapter.selectedItems.size() == 0) {
            dertailStr = adapter.getString(R.string.cloudfile_forward_no_cloudfile);
            return dertailStr;
        }
        int sunNum = 0;
        int failedNum = 0;
        StringBuilder failedNames = new StringBuilder();
        for (long temp : adapter.selectedItems.keySet()) {
            FileRecord attachment = adapter.selectedItems.get(temp);
            int status = attachment.status;
            Logger.d(CloudFileAdapter.TAG, "正在删除" + attachment.fileName);
            // 传输中的任务先取消再删除
            boolean deleteResult = (300002 == status
                                    || 300006 == status
                                    || 300004 == status
                                    || 300003 == status
                                    || 300050 == status) ? MessageSender
                                  .cancelAndDeleteAttachment(attachment) : MessageSender
                                  .tryCancelAttachment(adapter.context2, attachment);// 否则就进行删除操作
            if (deleteResult) {
                sunNum++;// 累计成功删除的次数
            } else {
                failedNum++;// 累计失败的次数
                failedNames.append(attachment.fileName + "、");
            }
        }
        // Each name is followed by "、", so the final one is cut off: "a.txt、b.txt、" becomes
        // "a.txt、b.txt".
        if (failedNames.length() > 0) {
            failedNames = new StringBuilder(failedNames.substring(0, failedNames.length() - 1));
        }
        // Example: three selected with one failure gives the result format filled with 2 and 1,
        // followed by the failed message naming that one file.
        dertailStr = String.format(adapter.getString(R.string.cloudfile_batchdelete_result), sunNum, failedNum);
        if (failedNum > 0) {
            dertailStr += String.format(adapter.getString(R.string.cloudfile_batchdelete_failed), failedNames);
        }
        Logger.d(CloudFileAdapter.TAG, "删除文件信息：：：" + dertailStr);
        return dertailStr;
    }

    protected void showDeleteResult(String result) {
        // Ending the mode here makes ActionModeCallback clear the marks and leave batch mode
        // before the toast shows.
        actionMode.finish();
        progressDialog.dismiss();
        super.onPostExecute(result);
        ToastUtils.showLongToast(adapter.context2, result);
    }

    @Override
    protected String doInBackground(Void... arg0) {
        return deleteSelected(arg0);
    }

    @Override
    protected void onPostExecute(String result) {
        showDeleteResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog((CloudFileActivity) adapter.context2);
        progressDialog.setMessage("正在删除");
        progressDialog.show();
        super.onPreExecute();
    }
}
