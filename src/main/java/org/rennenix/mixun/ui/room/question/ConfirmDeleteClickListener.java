/*
 * Handles the confirm button of the tag delete dialog. It closes the adapter's shared dialog
 * first, then starts a DeleteTagTask for the one tag captured when the dialog was built.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;

import org.rennenix.mixun.data.model.RoomAlias;

class ConfirmDeleteClickListener implements View.OnClickListener {
    final TagListAdapter adapter;
    final RoomAlias tag;

    ConfirmDeleteClickListener(TagListAdapter adapter, RoomAlias tag) {
        this.adapter = adapter;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        adapter.dialog.dismiss();
        new DeleteTagTask(adapter).execute(new RoomAlias[] {tag});
    }
}
