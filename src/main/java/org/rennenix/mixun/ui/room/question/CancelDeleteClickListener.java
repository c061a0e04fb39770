/*
 * Closes the tag adapter's shared confirmation dialog when its cancel button is tapped, leaving
 * the tag and the list untouched.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;

class CancelDeleteClickListener implements View.OnClickListener {
    final TagListAdapter adapter;

    CancelDeleteClickListener(TagListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.dialog.dismiss();
    }
}
