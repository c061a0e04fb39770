/*
 * Pairs an adapter with an id that starts at 0.
 */
package org.rennenix.mixun.ui.session;

class SelectedItem {

    final ChatListAdapter adapter;

    public long id;

    SelectedItem(ChatListAdapter adapter) {
        this.adapter = adapter;
        id = 0;
    }
}
