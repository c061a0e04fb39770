/*
 * Confirmation callback that, once the user confirms, starts an ExportTask on the adapter and
 * passes the inverse of enable as the task's export-all flag.
 */
package org.rennenix.mixun.ui.room.question;

import org.rennenix.mixun.util.ConfirmCallback;

class ToggleTaskCallback implements ConfirmCallback {
    final QuestionActionModeCallback callback;
    final boolean enable;

    ToggleTaskCallback(QuestionActionModeCallback callback, boolean enable) {
        this.callback = callback;
        this.enable = enable;
    }

    @Override
    public void onConfirm(Object o) {
        ExportTask task = new ExportTask(callback.adapter);
        task.execute(new Boolean[]{!enable});
    }
}
