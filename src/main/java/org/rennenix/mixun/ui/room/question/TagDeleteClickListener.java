/*
 * Starts tag deletion from a row's delete button: the RoomAlias bound to the tapped view is handed
 * to the adapter's confirmation dialog.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;

import org.rennenix.mixun.data.model.RoomAlias;

class TagDeleteClickListener implements View.OnClickListener {
    final TagListAdapter adapter;

    TagDeleteClickListener(TagListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        RoomAlias tag = (RoomAlias) view.getTag();
        // A view without a bound tag is ignored.
        if (tag != null) {
            adapter.confirmDelete(tag);
        }
    }
}
