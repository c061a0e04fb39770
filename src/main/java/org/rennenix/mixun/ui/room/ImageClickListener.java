/*
 * Image tap handler that opens the full-screen image viewer, with a fade transition, for the
 * message stored in the view's tag.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.ui.ImageViewerActivity;

class ImageClickListener implements View.OnClickListener {
    final ChatListAdapter owner;

    ImageClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; a tagged view must hold a MessageEntity, whose extra is
        // used as the file id.
        if (v.getTag() != null) {
            MessageEntity messageRecord = (MessageEntity) v.getTag();
            ExtraRecord info = DatabaseManager.getFileExtraStore().findByFileId(messageRecord.extra);
            // The viewer opens only when a local file record exists for that id, so a tap on an
            // image without one does nothing.
            if (info != null) {
                Intent intent = new Intent();
                intent.setClass(owner.roomActivity, ImageViewerActivity.class);
                intent.putExtra("fileid", messageRecord.extra);
                owner.roomActivity.startActivity(intent);
                owner.roomActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

}
