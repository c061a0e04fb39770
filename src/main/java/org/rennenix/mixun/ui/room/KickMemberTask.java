/*
 * Removes one member from the room on a background thread, then updates the owner screen's list,
 * title count and adapter on the UI thread and shows a success or failure toast. The member comes
 * from the first execute argument and is kept in a field so onPostExecute can remove that same
 * object from the list.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.util.ToastUtils;

class KickMemberTask extends AsyncTask<Contact, Void, Boolean> {

	private Contact member;
	final MaskRoomMemberForOwnerActivity activity;
	
	KickMemberTask(MaskRoomMemberForOwnerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Contact... arg0) {
		member = arg0[0];
		//如果此用户是管理员，则把此用户从管理员名单中删除，作为一个中转操作
		if(activity.managerIds.contains(member.peerId)){
			AppController.getServiceManager().setRoomManager(activity.room.roomId,
					activity.room.ownerId, member.peerId, String.valueOf(false), activity.room.roomType);
		}
		return AppController.getServiceManager().kickMaskroomPeer(activity.room.roomId,
				member.peerId);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			activity.allMembers.remove(member);
			activity.updateTitle(activity.allMembers.size());
			activity.memberAdapter.notifyDataSetChanged();
			ToastUtils.showToast(activity,
					activity.getString(R.string.room_check_member_kick_success));
		} else {
			ToastUtils.showToast(activity,
					activity.getString(R.string.room_check_member_kick_failed));
		}
	}

}
