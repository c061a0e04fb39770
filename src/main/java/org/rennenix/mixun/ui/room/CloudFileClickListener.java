/*
 * Click handler on a chat item that opens the cloud file screen, starting it from the adapter's
 * context rather than from the clicked view.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.ui.cloud.CloudFileActivity;

/**
 * 云文档消息监听.
 *
 */
class CloudFileClickListener implements View.OnClickListener {
    final ChatListAdapter owner;

    CloudFileClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.context, CloudFileActivity.class);
        //若该页面已在栈顶，则仅执行onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        owner.context.startActivity(intent);
    }
}
