/*
 * Handles the agree and refuse choices of a request dialog. Agree starts the room or the friend
 * accept task on the fixed thread pool, chosen by message type 1013. Refuse first asks for a
 * reason of at most 50 characters, and DenyReasonCallback then starts the refuse task.
 */
package org.rennenix.mixun.ui.session;

import android.content.DialogInterface;
import android.text.InputFilter;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.util.DialogUtil;

class FriendRequestClickListener implements DialogInterface.OnClickListener {

	final MessageAdapter adapter;
	final SysMessage request;
	
	FriendRequestClickListener(MessageAdapter adapter, SysMessage request) {
		this.adapter = adapter;
		this.request = request;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case R.id.action_menu_agree:
		{
			if ( request.msgType == 1013 ) {
				new AgreeRoomRequestTask(adapter).executeOnExecutor(ThreadPools.fixedPool, request);
			} else {
				new AgreeFriendTask(adapter).executeOnExecutor(ThreadPools.fixedPool, request);
			}
			break;
		}
		case R.id.action_menu_deny:
		{
			DialogUtil.showInputDialog(adapter.context, "请填写拒绝的理由", new DenyReasonCallback(this))
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			break;
		}
		// Any other choice does nothing.
		default:
			break;
		}
	}
}
