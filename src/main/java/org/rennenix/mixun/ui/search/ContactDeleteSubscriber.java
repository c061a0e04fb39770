/*
 * Reacts to deletion of a contact chat record. It removes that record from the cached index of its
 * peer and re-runs SearchActivity's full query with the current input, so the displayed list stops
 * showing the deleted record.
 */
package org.rennenix.mixun.ui.search;

import java.util.HashMap;

import org.rennenix.mixun.cache.SearchCache;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;

class ContactDeleteSubscriber extends EmptyMessageListener {

	final SearchActivity activity;

	ContactDeleteSubscriber(SearchActivity activity,int type) {
		super(type);
		this.activity = activity;
	}

  @Override
  public void onNotify(BusMessage paramMessage)
  {
    ChatMessage msg = (ChatMessage)paramMessage.getPayload();
    HashMap reocrdIndex = (HashMap)SearchCache.getInstance().get(msg.peerId);
    
    // Index keys are strings, so the numeric recordId is converted first. Removing a key that is
    // absent leaves the map unchanged.
    String localMsgId = String.valueOf(msg.recordId);
    if (reocrdIndex != null)
      reocrdIndex.remove(localMsgId);
    new SearchQueryTask(activity).execute(new String[] { activity.searchInput.getText().toString() });
  }
}
