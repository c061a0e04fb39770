/*
 * Requests the vote pair for roomId, uuid and roomType off the UI thread and passes it to
 * updateVoteView. Any exception is swallowed and yields null.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;

class VoteTask extends AsyncTask<String, Void, int[]> {
	final RoomNoticeDetailActivity activity;
    
    VoteTask(RoomNoticeDetailActivity activity) {
		this.activity = activity;
	}
	
	protected void applyResult(int[] vote) {
		// Reached on the UI thread whether or not vote is null, so the vote view is redrawn after
		// every request.
		activity.updateVoteView(vote);
		super.onPostExecute(vote);
	}

	protected int[] requestVote(String... params) { // roomId, uuid, roomType
		int[] vote = null;
		try {
			vote = AppController.getSyncManager().getVoteResult(params[0], params[1], params[2]);
		}
		catch(Exception e) {
			// on failure the view falls back to the stored vote data
		}
		return vote;
	}

	@Override
	protected int[] doInBackground(String... params) {
		return requestVote(params);
	}

	@Override
	protected void onPostExecute(int[] result) {
		applyResult(result);
	}
}
