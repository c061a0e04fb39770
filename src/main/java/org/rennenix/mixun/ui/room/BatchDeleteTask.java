/*
 * Deletes the files selected in the room file list off the UI thread and reports a summary toast.
 * onPreExecute shows a loading dialog and takes the adapter's selected items; doInBackground walks
 * that map, sending each file through MessageSender and counting successes and failures;
 * onPostExecute passes the summary text to showResult, which closes the dialog, resets the toolbar
 * and shows the toast.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import java.util.Iterator;
import java.util.Map;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

// 批量删除任务
public class BatchDeleteTask extends AsyncTask<Void, Void, String>{

    final RoomFileListActivity activity;
    
    public BatchDeleteTask(RoomFileListActivity a){
        activity = a;
    }
    
    private LoadingDialog progressDialog;
    /**
     * Maps file id to FileEntity and is filled on the UI thread in onPreExecute before
     * doInBackground reads it; a null or empty map gives the no-file message instead of a summary.
     */
    private Map selectedFiles;

    @Override
    protected String doInBackground(Void ... params) {
        String result;
        if (selectedFiles != null && selectedFiles.size() != 0) { 
            
            int succCount = 0;
            int failCount = 0;
            StringBuilder failedNames = new StringBuilder();           

            for(Iterator it = selectedFiles.keySet().iterator(); it.hasNext(); ) {
                Long fileId = (Long) it.next();
                FileEntity ubean = (FileEntity)selectedFiles.get(fileId);
                int status = ubean.status;
                Logger.d(RoomFileListActivity.TAG, "正在删除" + ubean.fileName);
                boolean isDeleted;
				// Files whose status is one of these five codes go through cancelImageMission, and
				// any other status goes through cancelAndDeleteImage; the boolean either call
				// returns decides whether the file counts as a success or a failure.
				if(status==300002||status==300006||status==300004||status==300003||status==300050){
					isDeleted = MessageSender.cancelImageMission(ubean);		
				}else{
					isDeleted = MessageSender.cancelAndDeleteImage(ubean);
				}
                if (isDeleted) {
                    succCount++;
                } else {
                    failedNames.append(ubean.fileName + "、");
                    failCount++;
                }
                
            }
            // Each failed name is followed by a separator, so the last one is cut off: a and b
            // collected as "a、b、" become "a、b".
            String names = "";
            if (failedNames.length() > 0)
                names = failedNames.substring(0, failedNames.length() - 1);
            
            result = String.format(activity.getString(R.string.cloudfile_batchdelete_result), succCount, failCount);
            if (failCount > 0)
                result += String.format(activity.getString(R.string.cloudfile_batchdelete_failed), names);
            Logger.d(RoomFileListActivity.TAG, "删除文件信息：：："+result);
        } else {
            result = activity.getString(R.string.cloudfile_forward_no_cloudfile);
        }
        return result;
    }
    
    protected void showResult(String result) {        
        progressDialog.dismiss();
        activity.updateToolbar(false);
        super.onPostExecute(result);
        
        ToastUtils.showLongToast(activity, result);
    }

    @Override
    protected void onPostExecute(String result) {
        this.showResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.setMessage("正在删除");
        progressDialog.show();
        
        selectedFiles = activity.adapter.getSelectedItems();
        super.onPreExecute();
    }
}
