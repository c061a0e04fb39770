package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.contacts.ContactsPickActivity;

/**
 * 群信息页面成员头像列表的点击: 最后一项"邀请成员"打开联系人选择, 联系人项打开联系人详情
 */
class NRoomMemberItemClickListener implements AdapterView.OnItemClickListener {

	final NRoomInfoActivity activity;

	NRoomMemberItemClickListener(NRoomInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == parent.getCount() - 1) { // 邀请成员
			Intent intent = new Intent();
			intent.putExtra("roomid", activity.roomId);
			intent.setClass(activity.context, ContactsPickActivity.class);
			activity.startActivityForResult(intent, 1001);
		} else {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof Contact) {
				activity.openContactDetail((Contact) item);
			}
		}
	}
}
