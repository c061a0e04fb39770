/*
 * Handles a tap on a tag chip. It checks the tapped chip, records its RoomAlias as the activity's
 * selectedTag, then unchecks every other checked chip whose tag name differs. Tapping a chip that
 * is already checked leaves it checked, so there is no way to clear the choice.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;
import android.widget.CheckedTextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.util.Logger;

class TagSelectListener implements View.OnClickListener{

    final QuestionAddActivity activity;

    TagSelectListener(QuestionAddActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // renderTags stored this RoomAlias as the view tag.
        RoomAlias tag = (RoomAlias)v.getTag();
        CheckedTextView tagView = (CheckedTextView)v;
        tagView.setChecked(true);
        tagView.setBackgroundResource(R.drawable.shape_toggle_checked);

        activity.selectedTag = tag;

        int childCount = activity.tagContainer.getChildCount();
        for(int i = 0; i<childCount; i++){
            View child = activity.tagContainer.getChildAt(i);
            if(child instanceof CheckedTextView){
                CheckedTextView otherView = (CheckedTextView)child;
                RoomAlias otherTag = (RoomAlias)otherView.getTag();
                // Compared by name, so a chip with the same name as the tapped one is left as it
                // is.
                if(!tag.name.equals(otherTag.name) && otherView.isChecked()){
                    otherView.setChecked(false);
                    otherView.setBackgroundResource(R.drawable.shape_toggle_uncheck);
                }
            }
        }
        Logger.debug(QuestionAddActivity.TAG, "selected tag = "+ tagView.getText());
    }

}
