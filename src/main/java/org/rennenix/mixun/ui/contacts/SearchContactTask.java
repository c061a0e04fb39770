/*
 * Looks up a peer id through the network layer while a loading dialog is shown. On success it
 * opens the own-info screen when the id equals the stored user id, or the contact detail screen
 * otherwise, and closes the search screen; on failure it shows the no-result layout.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.MyInfoActivity;
import org.rennenix.mixun.ui.custom.LoadingDialog;

class SearchContactTask extends AsyncTask<String, Void, Boolean> {

	private String peerId;
	private LoadingDialog dialog;
	final SearchContactActivity activity;

	public SearchContactTask(SearchContactActivity activity, String peerId) {
		super();
		this.activity = activity;
		this.peerId = peerId;
	}

	protected Boolean searchPeer(String... params) {
		// The id comes from the constructor; the execute arguments are not read.
		return AppController.getNetworkManager().refreshPeer(peerId);
	}

	protected void onSearchResult(Boolean result) {
		try {
			// Waits one second on the main thread before dismissing the dialog, so the dialog
			// stays up at least that long after the lookup ends.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		if (result) {
			activity.noResultLayout.setVisibility(View.GONE);
			Intent intent = new Intent();
			if(peerId.equals(DatabaseManager.getUserId())){
				intent.setClass(activity, MyInfoActivity.class);
			}else{
				intent.putExtra("peerid", peerId);
				intent.setClass(activity, ContactDetailActivity.class);
			}
			activity.startActivity(intent);
			activity.finish();
		} else {	
			activity.noResultLayout.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return searchPeer(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onSearchResult(result);
	}

	@Override
	protected void onPreExecute() {
		dialog = new LoadingDialog(activity);
		dialog.setMessage("正在搜索...");
		dialog.show();
		super.onPreExecute();
	}

}
