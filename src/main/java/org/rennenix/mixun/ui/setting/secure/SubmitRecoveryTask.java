/*
 * Requests keys for failed rooms. doInBackground splits the pairs into normal ids (type 300000)
 * and all other ids and asks the service for keys for each group. onPostExecute shows a success or
 * failure toast and resets the profile's decrypt-failed count on success.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.ToastUtils;

class SubmitRecoveryTask extends AsyncTask<List, Void, Boolean> {
    final RoomRecoveryActivity activity;

    SubmitRecoveryTask(RoomRecoveryActivity activity) {
        this.activity = activity;
    }

    protected Boolean submitRooms(List... params) {
        @SuppressWarnings("unchecked")
        List roomList = params[0];
        List<String> normalIds = new ArrayList<String>();
        List<String> maskIds = new ArrayList<String>();
        for (Object element : roomList) {
            Pair pair = (Pair) element;
            int type = ((Integer) pair.second).intValue();
            if (type == 300000) {
                normalIds.add((String) pair.first);
            } else {
                maskIds.add((String) pair.first);
            }
        }
        // The mask group is requested only when the normal request returns true, and the result is
        // true only when both requests do. Either group may be an empty array.
        boolean failed = AppController.getServiceManager().requestKeys(300000,
                (String[]) normalIds.toArray(new String[0]));
        if (failed) {
            failed = AppController.getServiceManager().requestKeys(300001, (String[]) maskIds.toArray(new String[0]));
        }
        return failed;
    }

    protected void showSubmitResult(Boolean result) {
        if (result.booleanValue()) {
            ToastUtils.showToast(activity, "请求发送成功！");
            // The counter is zeroed only after both requests reported success.
            DatabaseManager.getProfile().setDecryptFailedCount(0);
        } else {
            ToastUtils.showToast(activity, "请求发送失败，请重新尝试！");
        }
        super.onPostExecute(result);
    }

    protected Boolean doInBackground(List... params) {
        return submitRooms(params);
    }

    protected void onPostExecute(Boolean result) {
        showSubmitResult(result);
    }
}
