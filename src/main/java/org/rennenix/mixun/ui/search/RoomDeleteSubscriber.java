/*
 * Reacts to deletion of a room message. It removes the message from the cached index of its room
 * and re-runs SearchActivity's full query with the current input, so the deleted record disappears
 * from the results.
 */
package org.rennenix.mixun.ui.search;

import java.util.HashMap;

import org.rennenix.mixun.cache.SearchCache;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class RoomDeleteSubscriber extends EmptyMessageListener {
	final SearchActivity activity;

	RoomDeleteSubscriber(SearchActivity activity, int type) {
		super(type);
		this.activity = activity;
	}

  @Override
  public void onNotify(BusMessage msg)
  {
    MessageEntity msgEntity = (MessageEntity)msg.getPayload();
    HashMap reocrdIndex = (HashMap)SearchCache.getInstance().get(msgEntity.roomId);
    // Index keys are strings, so rowId is converted first. Removing a key that is absent leaves
    // the map unchanged.
    String localMsgId = String.valueOf(msgEntity.rowId);
    if (reocrdIndex != null) {
      reocrdIndex.remove(localMsgId);
    }
    new SearchQueryTask(activity).execute(new String[] { activity.searchInput.getText().toString() });
  }
}
