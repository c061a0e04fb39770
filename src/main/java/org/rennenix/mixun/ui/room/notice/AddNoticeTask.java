/*
 * Publishes a new notice in the background. It looks up the room and sends the "[title]body" text
 * with the room's Base64-decoded privateKey and roomType. It then records the result locally as a
 * FeedEntity and as an outgoing MessageEntity. The publish listener is removed before the request
 * and restored afterwards. On success the screen clears and closes; on failure a toast shows and
 * the text stays.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.ToastUtils;
import org.json.JSONException;
import org.json.JSONObject;

class AddNoticeTask extends AsyncTask<String, Void, Boolean> { 
	
    final RoomNoticeAddActivity activity;
    
    AddNoticeTask(RoomNoticeAddActivity activity) {
    	this.activity = activity;
    }
		
	@Override
	protected  Boolean doInBackground(String... params) { 
	    RoomEntity room =  DatabaseManager.getRoomStore().getRoom(activity.roomId);
	    String maskId = room.maskId;
		// An empty or null maskId becomes "-1", which also keeps the Integer.parseInt below from
		// failing on it.
		if(TextUtils.isEmpty(maskId)) 
			maskId = String.valueOf(-1);
	    
		final KeyPair host = new KeyPair(Base64.decode(room.privateKey, Base64.DEFAULT));
		JSONObject result = activity.apiService.addNotice(activity.roomId, host, params[0], room.roomType);
		// A null reply, or one missing uuid or time, counts as failure, and nothing is written
		// locally.
		if(result == null) {
			return false;
		}
		else {
			String uuid;
			String time;
			try {
				uuid = result.getString("uuid");
				time = result.getString("time");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} 
		    FeedEntity feed = new FeedEntity();
		    feed.roomId = activity.roomId;
		    // The server time is treated as milliseconds for the feed's "yyyy-MM-dd HH:mm:ss"
		    // display time, while the message keeps the raw string.
		    long t = Long.parseLong(time);
		    feed.time = activity.dateFormat.format(t);
		    feed.uuid = uuid;
		    feed.content = params[0];
		    feed.peerId = activity.userId;
		    feed.unread = true;
		    feed.maskId = maskId;
		    DatabaseManager.getNoticeStore().saveAndNotify(feed);    
		    
		    MessageEntity messageEntity = new MessageEntity();
			messageEntity.roomId = activity.roomId;
			messageEntity.msgTime = time;
			String peerId = DatabaseManager.getUserId();
			messageEntity.peerId = peerId;
			 messageEntity.maskId = Integer.parseInt(maskId);
			 messageEntity.msg = params[0];
			 messageEntity.msgType = 100006;
			 messageEntity.direction = "out";
			 messageEntity.extra = uuid;
		     messageEntity.unread = false;
		     DatabaseManager.getRoomMessageStore().saveAndNotify(messageEntity);
		}
		
		return true;
	} 
	
	protected void onPublished(Boolean result) {
		 activity.publishView.setOnClickListener(activity.clickListener);
		if (result) {
			// Passes null to the same getProfile().setNoticeDraft call that the activity's onPause makes with
			// the body text.
			DatabaseManager.getProfile().setNoticeDraft(activity.roomId, null);
			ToastUtils.showToast(activity, activity.getString(R.string.room_notice_add_success));
			activity.contentEdit.setText(null);
			activity.titleEdit.setText(null);
			activity.finish();
		}
		else {
			ToastUtils.showToast(activity, activity.getString(R.string.room_notice_add_failed));
		}
		super.onPostExecute(result);
	}
	
    /**
     * Runs on the UI thread before doInBackground; removing the listener stops a second tap from
     * starting another publish.
     */
    protected void onPreExecute() {
    	activity.publishView.setOnClickListener(null);
    }
    
	@Override
    protected void onPostExecute(Boolean result) {
		onPublished(result);
	}
}
