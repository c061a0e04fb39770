/*
 * Turns a tap on the add-tag dialog's button into an add request: it trims the text typed into the
 * input, refuses a blank name, and otherwise closes the activity's input dialog and hands a new
 * RoomAlias for the activity's room to AddTagTask.
 */
package org.rennenix.mixun.ui.room.question;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class AddTagClickListener implements View.OnClickListener {
    final QuestionTagActivity activity;
    final EditText tagNameInput;

    AddTagClickListener(QuestionTagActivity activity, EditText tagNameInput) {
        this.activity = activity;
        this.tagNameInput = tagNameInput;
    }

    @Override
    public void onClick(View view) {
        String tagName = tagNameInput.getText().toString().trim();
        Logger.d(QuestionTagActivity.TAG, "tag is " + tagName);
        // Trimming comes first, so input made only of spaces, such as "   ", becomes empty and is
        // refused here with the dialog left open.
        if (TextUtils.isEmpty(tagName)) {
            ToastUtils.showToast(activity.getApplicationContext(),
                R.string.room_question_tag_name_not_null);
            return;
        }
        activity.inputDialog.dismiss();
        RoomAlias tag = new RoomAlias();
        tag.name = tagName;
        tag.roomId = activity.roomId;
        new AddTagTask(activity).execute(new RoomAlias[] {tag});
    }
}
