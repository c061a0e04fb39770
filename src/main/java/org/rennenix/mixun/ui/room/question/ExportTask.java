/*
 * Exports questions to a file in the background while a loading dialog is shown. onPreExecute
 * opens the dialog on the UI thread, and doInBackground hands the work to the adapter's
 * export routine. onPostExecute then closes the dialog and reports the resulting path.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.ToastUtils;

class ExportTask extends AsyncTask<Boolean, Void, String> {
    final QuestionListAdapter adapter;
    private LoadingDialog loadingDialog;

    ExportTask(QuestionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected String doInBackground(final Boolean... params) {
        // The single Boolean argument is the export-all flag, so execute must be given exactly one
        // value.
        boolean isAll = params[0];
        return adapter.exportToFile(isAll, adapter.roomId);
    }

    @Override
    protected void onPostExecute(String filepath) {
        super.onPostExecute(filepath);
        if (adapter.context != null && loadingDialog != null) {
            loadingDialog.dismiss();
            // A null or empty path counts as failure, and only a success ends the adapter's
            // export action mode.
            if (!TextUtils.isEmpty(filepath)) {
                ToastUtils.showLongToast(adapter.context, "导出成功, 文件保存在: " + filepath);
                adapter.actionMode.finish();
            } else {
                ToastUtils.showToast(adapter.context, "导出失败, 请重新尝试");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        loadingDialog = new LoadingDialog((QuestionListActivity) adapter.context);
        loadingDialog.setMessage("正在导出");
        loadingDialog.show();

        super.onPreExecute();
    }
}
