/*
 * Looks up whether the open conversation's peer is online and shows the result in the title. The
 * background step asks the service for live status and picks out the value for the current peer.
 * The UI step appends the online text only for "1", so any other value, or no answer at all, shows
 * offline.
 */
package org.rennenix.mixun.ui.session;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线状态查询任务
 *
 */
class OnlineStatusTask extends AsyncTask<Void, Void, String> {

	final SessionChatActivity activity;
	
	OnlineStatusTask(SessionChatActivity activity) {
		this.activity = activity;
	}
	
	protected String fetchOnlineState(Void... params) {
		JSONObject object = AppController.getServiceManager().getLiveStatus(SessionChatActivity.currentPeerId);
		if ( object != null ) {
			try {
				// Expected shape: {"alivelist":[{"uid":"A","live":"1"}]}; with current peer "A",
				// this returns "1". A missing key throws JSONException, which is logged, and the
				// method then returns null.
				JSONArray array = object.getJSONArray("alivelist");
				for (int i = 0; i < array.length(); ++i) {
					JSONObject jsonObj = array.getJSONObject(i);
					String uid = jsonObj.getString("uid");
					String live = jsonObj.getString("live");
					// Entries for other uids, or an empty live value, are skipped, and the loop
					// keeps searching.
					if ( SessionChatActivity.currentPeerId.equals(uid) ) {
						if ( !TextUtils.isEmpty(live) ) {
							return live;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	protected void showOnlineState(String result) {
		if ( "1".equals(result) ) {
			activity.setCenterTitle(StringUtils.emptyToDefault(StringUtils.getDisplayName(activity.contact)) + activity.getString(R.string.contact_online));
		} else {
			activity.setCenterTitle(StringUtils.emptyToDefault(StringUtils.getDisplayName(activity.contact)) + activity.getString(R.string.contact_offline));
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(Void... params) {
		return fetchOnlineState(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showOnlineState(result);
	}
}
