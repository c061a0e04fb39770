/*
 * Keeps CustomEditView's flag in step with focus. The right drawable is shown only while the field
 * is focused and holds at least one character, and losing focus always hides it.
 */
package org.rennenix.mixun.ui.custom;

import android.view.View;

class EditFocusListener implements View.OnFocusChangeListener {

    final CustomEditView editView;
    
    EditFocusListener(CustomEditView editView) {
        this.editView = editView;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        editView.flag = hasFocus;
        if (editView.flag) {
            boolean visible = editView.getText().toString().length() < 1 ? false : true;
            editView.setRightDrawableVisible(visible);
        } else {
            editView.setRightDrawableVisible(false);
        }
    }

}
