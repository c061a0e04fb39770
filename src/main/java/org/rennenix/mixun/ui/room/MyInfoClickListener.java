/*
 * Click handler that starts MyInfoActivity from the adapter's context with an explicit intent and
 * no extras.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.ui.MyInfoActivity;

/**
 * 我的信息监听.
 *
 */
class MyInfoClickListener implements View.OnClickListener {
    final ChatListAdapter owner;

    MyInfoClickListener(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(owner.context, MyInfoActivity.class);
        owner.context.startActivity(intent);
    }
}
