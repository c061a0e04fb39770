package org.rennenix.mixun.ui.cloud;

import android.content.DialogInterface;

import org.rennenix.mixun.task.ThreadPools;

class ForwardStartListener implements DialogInterface.OnClickListener {
    final CloudFileForwardActivity activity;

    ForwardStartListener(CloudFileForwardActivity cloudFileForwardActivity) {
        activity = cloudFileForwardActivity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        new ForwardTask(activity).executeOnExecutor(ThreadPools.fixedPool, activity.cloudFileId, activity.cloudFileName, activity.fileNonce, activity.fileKey, activity.receiverId, activity.receiverName);
    }
}
