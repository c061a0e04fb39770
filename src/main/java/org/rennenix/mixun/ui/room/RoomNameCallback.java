/*
 * Handles the confirmed rename dialog: the string form of the dialog result becomes the new name,
 * which is rejected with a toast if empty and otherwise sent to UpdateRoomNameTask on the fixed
 * pool.
 */
package org.rennenix.mixun.ui.room;

import android.text.TextUtils;

import org.rennenix.mixun.R;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.ConfirmCallback;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class RoomNameCallback implements ConfirmCallback {

    final NRoomInfoActivity activity;

    RoomNameCallback(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object result) {
        // result must be non-null, since toString is called before any check.
        String newName = result.toString();
        Logger.d(NRoomInfoActivity.TAG, "new name is " + newName);
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.showToast(activity.context, activity.getString(R.string.cloudfile_delete_not_null));
        } else {
            new UpdateRoomNameTask(activity).executeOnExecutor(ThreadPools.fixedPool, new String[]{newName});
        }
    }
}
