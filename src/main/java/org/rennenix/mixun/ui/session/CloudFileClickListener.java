/*
 * Opens the cloud file activity when a view is clicked, using the context held by the chat list
 * adapter this listener was built with.
 */
package org.rennenix.mixun.ui.session;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.ui.cloud.CloudFileActivity;

/**
 * 功能描述：进入云文件管理器<br>
 */
class CloudFileClickListener implements View.OnClickListener {

    final ChatListAdapter adapter;

    CloudFileClickListener(final ChatListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // A new intent is built on each click; the single-top flag below decides whether an open
        // screen is reused.
        Intent intent = new Intent(adapter.context, CloudFileActivity.class);
        /** 云文件页面已在栈顶时直接复用，不再新建 */
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        adapter.context.startActivity(intent);
    }
}
