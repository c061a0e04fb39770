/*
 * Fetches the room's members and manager ids from the sync manager while a loading dialog is
 * shown. It then copies them into the activity's lists, rebinds the adapter and refreshes the
 * title count. Pair.first is treated as the member collection and Pair.second as the manager-id
 * collection. After a successful load, avatar fetching for visible rows is scheduled 800 ms later
 * through DelayedRefreshRunnable.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;

import java.util.Collection;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.ToastUtils;

class LoadOwnerMembersTask extends AsyncTask<String, Void, Pair> {
	private LoadingDialog progressDialog;
	final MaskRoomMemberForOwnerActivity activity;

	LoadOwnerMembersTask(MaskRoomMemberForOwnerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new LoadingDialog(activity);
		progressDialog.setMessage(R.string.room_check_member_loading);
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Pair doInBackground(String... arg0) {
		Pair response = AppController
				.getSyncManager().getMembers2(
						activity.room.roomId);
		return response;
	}

	@Override
	protected void onPostExecute(Pair dataPair) {
		super.onPostExecute(dataPair);
		progressDialog.dismiss();
		if (dataPair != null) {
			// The lists are cleared and refilled in place rather than replaced, so every reference
			// to activity.allMembers and managerIds stays valid.
			activity.allMembers.clear();
			activity.allMembers.addAll((Collection) dataPair.first);
			activity.managerIds.clear();
			activity.managerIds.addAll((Collection) dataPair.second);

			activity.memberAdapter.setMembers(activity.allMembers,
					activity.managerIds);
			activity.memberAdapter.notifyDataSetChanged();
			if (activity.allMembers != null) {
				activity.updateTitle(activity.allMembers.size());
			}
			// loadVisibleAvatars reads the ListView's current child views, so it is deferred
			// rather than run right after notifyDataSetChanged.
			new Handler().postDelayed(new DelayedRefreshRunnable(this), 800); 
		} else {
			ToastUtils.showToast(activity, R.string.room_check_member_failed);
		}
	}

}
