/*
 * Action-mode callback for batch management of chat messages. It inflates the action mode menu and
 * toggles selection of every loaded message in the adapter. Delete starts
 * DeleteSelectedMessagesTask, and when the mode ends it resets the adapter's selection state.
 */
package org.rennenix.mixun.ui.room;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.util.Logger;

/**
 * ClassName:MultiSelectActionModeCallback <br/>
 * Function: 对聊天框内容批量管理Callback. <br/>
 *
 */
class MultiSelectActionModeCallback implements ActionMode.Callback {
    final ChatListAdapter owner;

    MultiSelectActionModeCallback(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.option_menu_checkall:
                //全选
                if (!owner.selectAll) {
                    owner.selectAll = true;
                    for (MessageEntity entity : owner.messages) {
                        owner.checkedIds.put(entity.rowId, entity);
                        Logger.d(ChatListAdapter.TAG, "select all put id = " + entity.rowId + " peerid=" + entity.peerId);
                    }
                } else {
                    owner.selectAll = false;
                    owner.checkedIds.clear();
                }
                owner.notifyDataSetChanged();
                ret = true;
                break;
            case R.id.option_menu_delete:
                //删除
                new DeleteSelectedMessagesTask(owner, mode).execute();
                ret = true;
                break;
        }
        return ret;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.actionmode_option_menu, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode paramActionMode) {
        // Runs whichever way the mode ends, including Back, the close button or the delete task;
        // it drops the adapter's reference and selection and leaves select mode.
        owner.actionMode = null;
        owner.checkedIds.clear();
        owner.selectMode = false;
        owner.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode paramActionMode, Menu paramMenu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
