/*
 * Drives the action mode used for batch deleting chat messages. Select-all toggles between putting
 * every loaded message into the adapter's checked map and clearing that map. The delete item
 * passes the selection to a DeleteSelectedTask, and closing the mode resets edit mode and the
 * selection.
 */
package org.rennenix.mixun.ui.session;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Iterator;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.ChatMessage;

class MultiSelectCallback implements ActionMode.Callback {

    final ChatListAdapter adapter;

    MultiSelectCallback(final ChatListAdapter adapter1) {
        this.adapter = adapter1;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.option_menu_delete:
                // The mode is passed along with the adapter, whose checked map holds the messages
                // to delete.
                new DeleteSelectedTask(adapter, mode).execute();
                consumed = true;
                break;
            case R.id.option_menu_checkall:
                // isSelectAll works as a toggle: a second tap clears every checked item, including
                // ones picked one by one before.
                if (!adapter.isSelectAll) {
                    adapter.isSelectAll = true;
                    Iterator<ChatMessage> iterator = ((List<ChatMessage>) adapter.messages).iterator();
                    while (iterator.hasNext()) {
                        ChatMessage message = iterator.next();
                        // Entries are keyed by recordId, so checking a message that is already
                        // selected only replaces its entry.
                        adapter.checkedItems.put(message.recordId, message);
                    }
                } else {
                    adapter.isSelectAll = false;
                    adapter.checkedItems.clear();
                }
                adapter.notifyDataSetChanged();
                consumed = true;
                break;
            default:
                break;
        }
        return consumed;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.actionmode_option_menu, menu);
        return true;
    }

    /**
     * Runs however the mode ends, and undoes what the batch delete menu item set up on the
     * adapter.
     */
    public void onDestroyActionMode(ActionMode mode) {
        adapter.actionMode = null;
        adapter.checkedItems.clear();
        adapter.isEditMode = false;
        adapter.notifyDataSetChanged();
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }
}
