/*
 * Sends a praise vote for one answer and applies the server's verdict locally. The response
 * carries a vote flag and a total; the answer's praise flag and count are set from them and saved,
 * and the vote is returned to choose the toast.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.util.ToastUtils;
import org.json.JSONObject;

class PraiseAnswerTask extends AsyncTask<Comment, Void, Integer> {

	final AnswerListAdapter adapter;

	PraiseAnswerTask(AnswerListAdapter adapter) {
        this.adapter = adapter;
    }

	@Override
	protected Integer doInBackground(Comment... param) {
		return praiseAnswer(param);
	}

	@Override
	protected void onPostExecute(Integer param) {
		showPraiseResult(param);
	}

	protected Integer praiseAnswer(Comment... param) {

		Integer vote = null;
		int total = 0;
		JSONObject jsonObject = null;
		Comment answer = param[0];
		int roomType = DatabaseManager.getRoomStore()
				.getRoomType(answer.extraId);

		try {
			jsonObject = AppController.getServiceManager()
					.praiseAnswer(answer.extraId, answer.uuid, answer.qid,
							roomType);
			// Each field is parsed on its own, so a vote that fails to parse still lets total be
			// read; an unparsable vote is left unset and an unparsable total becomes 0.
			if (jsonObject != null) {
				try {
					vote = Integer.parseInt(jsonObject
							.getString("vote"));
				} catch (NumberFormatException e) {
					vote = null;
					e.printStackTrace();
				} catch (NullPointerException e) {
					vote = null;
					e.printStackTrace();
				}

				try {
					total = Integer.parseInt(jsonObject
							.getString("total"));
				} catch (NumberFormatException e) {
					total = 0;
					e.printStackTrace();
				} catch (NullPointerException e) {
					total = 0;
					e.printStackTrace();
				}
			}
			// Example: vote "1" with total "5" sets praise true and count 5; vote 0 clears praise.
			// Any other vote saves nothing, and a null response or unparsable vote saves nothing
			// and returns no vote.
			if (vote == null) {
				return null;
			}
			switch (vote) {
			case 0:
				answer.praise = false;
				answer.count = total;
				DatabaseManager.getAnswerStore().saveAndNotify(
						answer);
				break;
			case 1:
				answer.praise = true;
				answer.count = total;
				DatabaseManager.getAnswerStore().saveAndNotify(
						answer);
				break;
			default:
				break;
			}
			return vote;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void showPraiseResult(Integer param) {
		super.onPostExecute(param);
		// Only a vote of exactly 1 shows the first toast; 0 and other values show the second,
		// and failures show none.
		if (param == null) {
			return;
		}
		if (param == 1) {
			ToastUtils.showToast(adapter.context, "已赞");
		} else {
			ToastUtils.showToast(adapter.context, "已取消赞");
		}
	}
}
