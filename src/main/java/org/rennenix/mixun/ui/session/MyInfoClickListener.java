/*
 * Opens the user's own profile screen, MyInfoActivity, through the adapter's context; the intent
 * carries no extras.
 */
package org.rennenix.mixun.ui.session;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.ui.MyInfoActivity;

/**
 * 我的资料点击监听器
 *
 */
class MyInfoClickListener implements View.OnClickListener {

	final ChatListAdapter owner;
	
	MyInfoClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(owner.context, MyInfoActivity.class);
		owner.context.startActivity(intent);
	}
}
