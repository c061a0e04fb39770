/*
 * Session counterpart of the room handler for SearchListActivity: it removes the deleted
 * ChatMessage's recordId from the peer's map in SearchCache, keyed by peerId, then reloads the
 * list through RecordTagTask on ThreadPools.fixedPool.
 */
package org.rennenix.mixun.ui.search;

import java.util.HashMap;

import org.rennenix.mixun.cache.SearchCache;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.task.ThreadPools;

class SearchListSessionDeleteHandler extends EmptyMessageListener {
	final SearchListActivity activity;

	SearchListSessionDeleteHandler(SearchListActivity activity, int channel) {
		super(channel);
		this.activity = activity;
	}
	
	@Override
	public void onNotify(BusMessage msg) {
	    ChatMessage chatMessage = (ChatMessage) msg.getPayload();
        HashMap<?, ?> map = (HashMap<?, ?>) SearchCache.getInstance().get(chatMessage.peerId);
        // A missing map means the peer has no cached records, so only the reload runs.
        if (map != null)
            map.remove(String.valueOf(chatMessage.recordId));
        // 更新数据
        new RecordTagTask(this.activity).executeOnExecutor(ThreadPools.fixedPool, new String[] {activity.targetId });
    }

}
