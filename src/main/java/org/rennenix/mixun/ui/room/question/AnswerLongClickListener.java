/*
 * Opens the answer menu on a long press, reading the answer from the view's tag, so every row view
 * must carry its Comment as tag.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;

import org.rennenix.mixun.data.model.Comment;

class AnswerLongClickListener implements View.OnLongClickListener {

        final AnswerListAdapter adapter;

		AnswerLongClickListener(AnswerListAdapter adapter) {
            this.adapter = adapter;
		}

		@Override
		public boolean onLongClick(View v) {
			Comment answer = (Comment) v.getTag();
			adapter.showAnswerMenu(answer);
			// Returning true consumes the long press.
			return true;
		}
		
	}
