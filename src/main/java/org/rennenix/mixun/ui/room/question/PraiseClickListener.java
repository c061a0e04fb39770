/*
 * Toggles praise on a tapped answer row: the Comment comes from the view's tag, its question is
 * read from the local media store, and PraiseAnswerTask runs only while that question is not
 * finished.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.data.model.PollEntity;

class PraiseClickListener implements View.OnClickListener {

        final AnswerListAdapter adapter;

		PraiseClickListener(AnswerListAdapter adapter) {
            this.adapter = adapter;
		}

		@Override
		public void onClick(View v) {

            Comment answer = (Comment) v.getTag();
			PollEntity q = DatabaseManager.getQuestionStore()
					.getByUuid(answer.qid);
			// closed questions can no longer be praised
			if (q.finish) {
			} else {
				new PraiseAnswerTask(adapter)
						.execute(answer);
			}
		}
	}
