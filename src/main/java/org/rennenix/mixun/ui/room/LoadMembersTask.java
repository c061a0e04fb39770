/*
 * Fetches the member list of the activity's room off the UI thread behind a loading dialog, then
 * hands the list to the member adapter and redraws it.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.ToastUtils;

import java.util.List;

class LoadMembersTask extends AsyncTask<String, Void, List> {

    private LoadingDialog progressDialog;

    final MaskRoomMemberActivity activity;

    LoadMembersTask(MaskRoomMemberActivity activity) {
        this.activity = activity;
    }

    protected List doInBackground(String... params) {
        List result = AppController.getSyncManager().getMembers(activity.room.roomId);
        return result;
    }

    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        super.onPreExecute();
    }


    protected void onPostExecute(List result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        // A null list from the sync manager is treated as a failed query and only produces a
        // toast; the previous members and adapter contents stay as they were.
        if(result != null) {
            activity.members = result;
            activity.memberAdapter.setItems(activity.members);
            activity.memberAdapter.notifyDataSetChanged();
        }else{
            ToastUtils.showToast(activity,"查询群成员失败");
        }
    }
}
