/*
 * Started by a tap on the vote layout. It sends roomId, noticeUuid and roomType through
 * getSyncManager().doVote and feeds the returned state and count to updateVoteView, the same path
 * VoteTask takes when the screen opens.
 */
package org.rennenix.mixun.ui.room.notice;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;

class VoteStatusTask extends AsyncTask<String, Void, int[]> {
		final RoomNoticeDetailActivity activity;
	    
	    VoteStatusTask(RoomNoticeDetailActivity activity) {
			this.activity = activity;
		}
		
		protected void applyResult(int[] vote) {
			activity.updateVoteView(vote);
			super.onPostExecute(vote);
		}
	
		protected int[] requestVoteStatus(String... params) { // roomId, uuid, roomType
			int[] vote = null;
			try {
				// Any exception is swallowed, so a failed toggle still redraws the view, using
				// null.
				vote = AppController.getSyncManager().doVote(params[0], params[1], params[2]);
			}
			catch(Exception e) {
				// on failure the view falls back to the stored vote data
			}
			return vote;
		}
	
		@Override
		protected int[] doInBackground(String... params) {
			return requestVoteStatus(params);
		}
	
		@Override
		protected void onPostExecute(int[] result) {
			applyResult(result);
		}
}
