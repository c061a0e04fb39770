/*
 * Keeps the fragment's results in step with a room message deletion: the deleted row is dropped
 * from the room's map in SearchCache, then a SearchTask reruns the query with the search box's
 * current text.
 */
package org.rennenix.mixun.ui.search;

import java.util.HashMap;

import org.rennenix.mixun.cache.SearchCache;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class RoomDeleteHandler extends EmptyMessageListener {
    final SearchFragment fragment;

    RoomDeleteHandler(SearchFragment fragment, int channel) {
        super(channel);
        this.fragment = fragment;
    }

    @Override
    public void onNotify(BusMessage msg) {
        MessageEntity message = (MessageEntity) msg.getPayload();
        // 先把缓存中的聊天record删除掉
        HashMap<?, ?> map = (HashMap<?, ?>) SearchCache.getInstance().get(message.roomId);
        if (map != null) {
            // The key is String.valueOf(rowId), the same string form SearchHelper uses for its
            // msgId keys; any other form would leave the deleted message in the cache.
            map.remove(String.valueOf(message.rowId));
        }
        new SearchTask(this.fragment).execute(new String[] { this.fragment.searchInput.getText().toString() });
    }

}
