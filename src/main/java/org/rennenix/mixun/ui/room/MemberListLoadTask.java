/*
 * Loads a room's members and manager ids in the background while a loading dialog is shown. It
 * then stores them on the activity and refreshes the adapter and the title count. onPreExecute
 * creates the dialog that onPostExecute dismisses, so that order matters. A null result shows only
 * a failure toast and leaves the earlier members in place.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;

import java.util.Collection;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.ToastUtils;

/**
 * 群成员列表 - 群成员加载
 */
class MemberListLoadTask extends AsyncTask<String, Void, Pair<List<Contact>, Collection<String>>> {
	final NormalRoomMemberActivity activity;
	private LoadingDialog progressDialog;
	
	MemberListLoadTask(NormalRoomMemberActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Pair<List<Contact>, Collection<String>> doInBackground(String... params) {
		// Returns a pair: first is the member list, second is the collection of manager peer ids.
		return AppController.getSyncManager().getMembers2(activity.room.roomId);
	}

	@Override
	protected void onPostExecute(Pair<List<Contact>, Collection<String>> list) {
		super.onPostExecute(list);
		progressDialog.dismiss();
		if (list != null) {
			activity.members = (List<Contact>) list.first;
			// The existing managers collection is cleared and refilled rather than replaced, so
			// code that holds a reference to it sees the new ids.
			activity.managers.clear();
			activity.managers.addAll((Collection<String>) list.second);
			activity.adapter.updateMembers(activity.members, activity.managers);
			activity.adapter.notifyDataSetChanged();
			
			if (activity.members != null) {
				activity.updateTitleCount(activity.members.size());
			}
			
			// Runs on the UI thread's looper, because onPostExecute runs there. After 800 ms it
			// asks the adapter to load avatars for the visible cells.
			new Handler().postDelayed(new MemberRefreshRunnable(this), 800);
		} else {
			ToastUtils.showToast(activity.getApplicationContext(),
					activity.getString(R.string.room_check_member_failed));
		}
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new LoadingDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.room_check_member_loading));
		progressDialog.show();
		super.onPreExecute();
	}
	
}
