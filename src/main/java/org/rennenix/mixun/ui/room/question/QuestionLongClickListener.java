/*
 * Opens a question's item menu on long press. In select mode it returns false, so the long press
 * is not consumed and no menu appears.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;

import org.rennenix.mixun.data.model.PollEntity;

class QuestionLongClickListener implements View.OnLongClickListener {
	final QuestionListAdapter adapter;

	QuestionLongClickListener(QuestionListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View view) {
		if (adapter.selectMode) {
			// 如果已经在多选模式下了
			return false;
		}

		PollEntity questionEntity = (PollEntity) view.getTag();
		adapter.showItemMenu(questionEntity);

		return true;
	}
}
