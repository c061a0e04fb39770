/*
 * Reacts to a room message deletion while SearchListActivity is open: the row is removed from that
 * room's map in SearchCache, then RecordTagTask reloads the list for activity.targetId on
 * ThreadPools.fixedPool instead of AsyncTask's default executor.
 */
package org.rennenix.mixun.ui.search;

import java.util.HashMap;

import org.rennenix.mixun.cache.SearchCache;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.task.ThreadPools;

class SearchListRoomDeleteHandler extends EmptyMessageListener {
    final SearchListActivity activity;

    SearchListRoomDeleteHandler(SearchListActivity activity, int channel) {
        super(channel);
        this.activity = activity;
    }

    @Override
    public void onNotify(BusMessage msg) {
        MessageEntity message = (MessageEntity) msg.getPayload();
        // 先把缓存中的聊天record删除掉
        HashMap<?, ?> map = (HashMap<?, ?>) SearchCache.getInstance().get(message.roomId);
        // rowId is turned into the same string form SearchHelper uses as msgId keys, so the
        // removal hits the cached entry.
        if (map != null)
            map.remove(String.valueOf(message.rowId));
        // 更新数据
        new RecordTagTask(this.activity).executeOnExecutor(ThreadPools.fixedPool, new String[] {activity.targetId });
    }

}
