/*
 * Opens the contact picker for the current room when a view is clicked, passing the room id as the
 * "roomid" extra and using request code 101 so the activity can match the returned result.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.ui.contacts.ContactsPickActivity;

class AddRoomContactsClickListener implements View.OnClickListener {
	
	final AddRoomActivity activity;
	
	AddRoomContactsClickListener(AddRoomActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("roomid", activity.roomId);
		intent.setClass(activity, ContactsPickActivity.class);
		activity.startActivityForResult(intent, 101);
	}
	
}
