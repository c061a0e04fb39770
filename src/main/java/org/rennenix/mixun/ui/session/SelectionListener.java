/*
 * Keeps the adapter's checkedItems map in step with one row's checkbox. Checking stores the
 * message under its recordId and unchecking removes that key. Checking again replaces the same
 * entry.
 */
package org.rennenix.mixun.ui.session;

import android.widget.CompoundButton;

import org.rennenix.mixun.data.model.ChatMessage;

class SelectionListener implements CompoundButton.OnCheckedChangeListener {

    final ChatListAdapter adapter;
    final ChatMessage bean;

    SelectionListener(ChatListAdapter adapter, ChatMessage bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            adapter.checkedItems.put(bean.recordId, bean);
        } else {
            adapter.checkedItems.remove(Long.valueOf(bean.recordId));
        }
    }
}
