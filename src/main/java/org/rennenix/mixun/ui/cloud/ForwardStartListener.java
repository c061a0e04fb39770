/*
 * Confirm-button handler that starts a ForwardFilesTask on the shared fixed thread pool for the
 * file described by the activity's fields.
 */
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
        // The six fields are read at click time and passed as the task's varargs parameters in
        // this order: id, name, length, hash, key, nonce.
        new ForwardFilesTask(activity).executeOnExecutor(ThreadPools.fixedPool, activity.fileId, activity.fileName, activity.fileLength, activity.fileHash, activity.encryptKey, activity.encryptNonce);
    }
}
