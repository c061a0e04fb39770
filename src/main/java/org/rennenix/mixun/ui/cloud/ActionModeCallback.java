/*
 * Drives the contextual action bar for batch work on the cloud file list. It reads and changes
 * shared CloudFileAdapter state: the selectedItems map, the selectionEnabled toggle, the
 * actionMode reference and each FileRecord's cancelled flag, which serves as the row's selected
 * mark. The check-all item flips every row at once. The delete item opens a confirm dialog whose
 * positive button hands the ActionMode to DeleteConfirmListener, so the later delete task can
 * close the mode.
 */
package org.rennenix.mixun.ui.cloud;

import android.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FileRecord;

class ActionModeCallback implements ActionMode.Callback {
    /**
     * DeleteConfirmListener reaches the adapter through this field.
     */
    final CloudFileAdapter adapter;

    ActionModeCallback(CloudFileAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Returns true only for the two handled menu ids; any other item leaves flag false and is
     * reported as not handled.
     */
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case R.id.option_menu_checkall:// 全选或者全不选
                // selectionEnabled records only the last check-all press, not the actual
                // selection, and rows picked by hand do not change it. When it is false, every
                // item is put into selectedItems keyed by recordId and marked; otherwise the map
                // is emptied and every mark is cleared.
                if (!adapter.selectionEnabled) {// 将全部未被选择变成被选择
                    adapter.selectionEnabled = true;
                    for (FileRecord temp : (List<FileRecord>) adapter.getItems()) {
                        adapter.selectedItems.put(temp.recordId, temp);
                        temp.cancelled = true;
                    }
                } else {// 将全部被选择变成未被选择
                    adapter.selectionEnabled = false;
                    adapter.selectedItems.clear();
                    for (FileRecord temp : (List<FileRecord>) adapter.getItems()) {
                        temp.cancelled = false;
                    }
                }
                // Redraws all rows so their backgrounds follow the new cancelled flags.
                adapter.notifyDataSetChanged();
                flag = true;
                break;
            case R.id.option_menu_delete:// 开启询问对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context2);
                builder.setTitle(adapter.getString(R.string.cloudfile_delete_dialog_title));
                builder.setMessage(adapter.getString(R.string.cloudfile_delete_dialog_message));
                // The ActionMode is passed on so the delete task can finish it when its work is
                // done.
                builder.setPositiveButton(adapter.getString(R.string.global_action_confirm), new DeleteConfirmListener(this, mode));
                builder.setNegativeButton(adapter.getString(R.string.global_action_cancel), new DialogDismissListener(this));
                builder.create();
                builder.show();
                flag = true;
                break;
        }
        return flag;
    }

    /**
     * Returning true lets the mode start with the inflated menu; returning false would abort it.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.actionmode_option_menu, menu);
        return true;
    }

    /**
     * Runs whenever the mode ends, including when DeleteFilesTask finishes it. It drops the
     * adapter's reference, leaves batch mode, clears every row's mark and then redraws.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.actionMode = null;
        adapter.setBatchMode(false);
        for (FileRecord item : (List<FileRecord>) adapter.getItems()) {
            item.cancelled = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returning false tells the framework the menu was not changed, so nothing is refreshed here.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
