/*
 * Fragment-side handler for a deleted one-to-one message: it drops the ChatMessage's recordId
 * entry from the peer's map in SearchCache, then reruns SearchTask with the untrimmed search box
 * text so the list and its match counts reflect the deletion.
 */
package org.rennenix.mixun.ui.search;

import java.util.HashMap;

import org.rennenix.mixun.cache.SearchCache;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class SessionDeleteHandler extends EmptyMessageListener {
    final SearchFragment fragment;

    SessionDeleteHandler(SearchFragment fragment, int channel) {
        super(channel);
        this.fragment = fragment;
    }

    @Override
    public void onNotify(BusMessage msg) {
        ChatMessage chatMessage = (ChatMessage) msg.getPayload();
        HashMap<?, ?> map = (HashMap<?, ?>) SearchCache.getInstance().get(chatMessage.peerId);
        if (map != null)
            map.remove(String.valueOf(chatMessage.recordId));
        new SearchTask(this.fragment)// 重新查询并交给adapter显示
                .execute(new String[] { this.fragment.searchInput.getText().toString() });
    }
}
