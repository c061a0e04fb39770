/*
 * Sends an edited notice in the background. Only if the service call returns true does it write
 * the new content into the FeedEntity from the group store. Like AddNoticeTask, it removes the
 * publish listener while it runs. It then either passes null to getProfile().setNoticeDraft and closes the
 * screen, or shows a failure toast.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;
import android.util.Base64;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.ToastUtils;

class EditNoticeTask extends AsyncTask<String, Void, Boolean> {
	final RoomNoticeAddActivity activity;
	
	EditNoticeTask(RoomNoticeAddActivity activity) {
		this.activity = activity;
	}
		
	@Override
	protected Boolean doInBackground(String... params) { 
		// params are roomId, userId, the notice uuid and the "[title]body" content, in the order
		// updateNotice passes them. params[0] is also the room lookup key.
		RoomEntity r =  DatabaseManager.getRoomStore().getRoom(params[0]);
		final KeyPair host = new KeyPair(Base64.decode(r.privateKey, Base64.DEFAULT));
		String id = params[0];
		String uuid = params[2];
	    String content = params[3];
	    int type = r.roomType;
	    boolean isOK =  AppController.getServiceManager().editNotice(id, uuid, host, content, type);
		if (isOK) {
			FeedEntity feed = DatabaseManager.getNoticeStore().getByUuid(uuid);
			feed.content = content;
			DatabaseManager.getNoticeStore().saveAndNotify(feed);
		}
		return isOK;
	}
	
	protected void onEdited(Boolean result) {
		 activity.publishView.setOnClickListener(activity.clickListener);
		if (result) {
			ToastUtils.showToast(activity, activity.getString(R.string.room_notice_edit_success));
			DatabaseManager.getProfile().setNoticeDraft(activity.roomId, null);
			activity.contentEdit.setText(null);
			// Unlike publishing, only the body field is cleared before the screen finishes.
			activity.finish();
		}
		else {
			ToastUtils.showToast(activity, activity.getString(R.string.room_notice_edit_failed));
		}
		super.onPostExecute(result);
	}

    protected void onPreExecute() {
    	activity.publishView.setOnClickListener(null);
    }
    
	@Override
    protected void onPostExecute(Boolean result) {
		onEdited(result);
	}
}
