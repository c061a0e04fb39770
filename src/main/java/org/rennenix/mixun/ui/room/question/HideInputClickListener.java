/*
 * Closes the activity's tag-name input dialog without reading its text or starting any task.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;

class HideInputClickListener implements View.OnClickListener {
    final QuestionTagActivity activity;

    HideInputClickListener(QuestionTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.inputDialog.dismiss();
    }
}
