/*
 * Opens an image viewer for the ChatMessage stored as the clicked view's tag, but only if a local
 * file record exists for the message's extraId. The viewer receives that id under the key
 * "fileid".
 */
package org.rennenix.mixun.ui.session;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.ui.ImageViewerActivity;

/**
 * 功能描述：图片查看监听器
 */
class ImageOpenClickListener implements View.OnClickListener {

    final ChatListAdapter adapter;

    ImageOpenClickListener(final ChatListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; a tag of any other type would fail the cast below.
        if (v.getTag() != null) {
            ChatMessage message = (ChatMessage) v.getTag();
            ExtraRecord fileRecord = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);
            // With no local record there is nothing to show, so the click does nothing and gives
            // no feedback.
            if (fileRecord != null) {
                Intent intent = new Intent();
                intent.setClass(adapter.activity, ImageViewerActivity.class);
                // 跳转到查看图片界面
                intent.putExtra("fileid", message.extraId);
                adapter.activity.startActivity(intent);
                // 使用淡入淡出的过渡动画
                adapter.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }

    }
}
