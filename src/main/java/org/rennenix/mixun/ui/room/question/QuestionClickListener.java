/*
 * Handles taps on a question row whose tag holds its PollEntity. In select mode, a tap flips the
 * poll's selection and updates both the row background and the adapter's selectedItems. Otherwise,
 * it reports the poll's uuid to the adapter's callback.
 */
package org.rennenix.mixun.ui.room.question;

import android.graphics.Color;
import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.PollEntity;

class QuestionClickListener implements View.OnClickListener {
	final QuestionListAdapter adapter;

	QuestionClickListener(QuestionListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		PollEntity pollEntity = (PollEntity) view.getTag();
		if (adapter.selectMode) {
			// 是否选中
			pollEntity.selected = !pollEntity.selected;
			if (pollEntity.selected) {
				view.setBackgroundResource(R.drawable.line_select_background);
				adapter.selectedItems.put(pollEntity.rowId, pollEntity);
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
				adapter.selectedItems.remove(pollEntity.rowId);
			}
		} else {
			if (adapter.callback != null) {
				adapter.callback.onExported(pollEntity.uuid);
			}
		}
	}
}
