/*
 * Drives the contextual action bar used to pick questions for export. Check-all switches between
 * selecting every listed poll and clearing the selection, keeping each poll's selected flag and
 * the adapter's selectedItems map in step. Export asks for confirmation, with the wording chosen
 * by offline state, and then hands off to ToggleTaskCallback. Ending the mode resets the adapter's
 * selection state and redraws the rows.
 */
package org.rennenix.mixun.ui.room.question;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.ToastUtils;

class QuestionActionModeCallback implements ActionMode.Callback {
	final QuestionListAdapter adapter;

	QuestionActionModeCallback(QuestionListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.option_menu_checkall:
			// 全选
			if (!adapter.allSelected) {
				adapter.allSelected = true;
				for (PollEntity pollEntity : (List<PollEntity>) adapter.getItems()) {
					pollEntity.selected = true;
					// The map is keyed by rowId, so a poll already picked by a single tap just has
					// its entry replaced.
					adapter.selectedItems.put(pollEntity.rowId, pollEntity);
				}
			} else {
				adapter.allSelected = false;
				adapter.selectedItems.clear();
				for (PollEntity pollEntity : (List<PollEntity>) adapter.getItems()) {
					pollEntity.selected = false;
				}
			}
			adapter.notifyDataSetChanged();
			return true;
		case R.id.option_menu_export:
			// 导出
			if (adapter.selectedItems.isEmpty()) {
				ToastUtils.showToast(adapter.context, "请选择问题！");
				return false;
			}

			String message = null;
			// The offline result chooses the warning text and is also passed to
			// ToggleTaskCallback.
			boolean offLine = AppState.showOfflineHintIfNeeded();
			if (offLine) {
				message = "密讯处于离线状态, 导出的问题可能会不完整, 确定导出吗?";
			} else {
				message = "确定要导出本群已选中的问题吗? ";
			}

			DialogUtil.showConfirmDialog(adapter.context, message, new ToggleTaskCallback(this, offLine));
			return true;
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.room_question_export_action_menu, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// setSelectMode(false) empties selectedItems. The loop then clears each poll's flag, so
		// rebinding draws no highlight.
		adapter.actionMode = null;
		adapter.setSelectMode(false);
		for (PollEntity pollEntity : (List<PollEntity>) adapter.getItems()) {
			pollEntity.selected = false;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the menu needed no update.
		return false;
	}

}
