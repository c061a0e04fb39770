/*
 * Handles taps on CategoryResultAdapter rows, using the NoticeInfo stored as the row's tag. A room
 * row opens that room's chat. A record row with code 1 opens the chat at msgId; any other record
 * row opens SearchListActivity with the peer, room and current keyword. A contact row opens the
 * user's own profile or the contact's details.
 */
package org.rennenix.mixun.ui.search;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.NoticeInfo;
import org.rennenix.mixun.ui.MyInfoActivity;
import org.rennenix.mixun.ui.contacts.ContactDetailActivity;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.session.SessionChatActivity;
import org.rennenix.mixun.util.Logger;

class CategoryResultClickListener implements View.OnClickListener 
{
	
	 final CategoryResultAdapter adapter;

  CategoryResultClickListener(CategoryResultAdapter searchResultAdapter)
  {
    this.adapter = searchResultAdapter;
  }

  public void onClick(View view)
  {
    NoticeInfo itemInfo = (NoticeInfo)view.getTag();
    // Header rows and views without a tag are ignored.
    if (itemInfo == null || itemInfo.category == 1) { // tag item
      return;
    }

    Logger.debug(CategoryResultAdapter.TAG, "bean: " + itemInfo.toString());

    int category = itemInfo.category;
    switch (category) {
    case 4: { // room
      if (!TextUtils.isEmpty(itemInfo.extraId)) {
        // The room is looked up by extraId, and its roomId opens the chat with no message to jump
        // to.
        RoomChatActivity.openChat(DatabaseManager.getRoomStore()
          .getRoom(itemInfo.extraId).roomId, null);
      }
      break;
    }
    case 2: { // record
        if (itemInfo.code == 1) // open the chat at the matching message
        {
         // peerId takes precedence, so a contact session opens even when extraId is also set.
         if (!TextUtils.isEmpty(itemInfo.peerId)) 
        {
        	SessionChatActivity.openChat(itemInfo.peerId, itemInfo.msgId);

        }
         else if (!TextUtils.isEmpty(itemInfo.extraId)) {
        		RoomChatActivity.openChat(itemInfo.extraId, itemInfo.msgId);

        }

      } else { // list the matching records of this session
        Intent intent = new Intent();
        intent.putExtra("peerid", itemInfo.peerId);
        intent.putExtra("roomid",   itemInfo.extraId);
        // Passes the adapter's current keyword, which is the last completed query, not necessarily
        // the text in the input.
        intent.putExtra("keyword", adapter.keyword);
        intent.setClass(adapter.context, SearchListActivity.class);
        adapter.context.startActivity(intent);
      }
      break;
    }
    case 3: { // contact
      if (!TextUtils.isEmpty(itemInfo.peerId)) {
        String accountPeerId = DatabaseManager.getProfile().peerId;
        Intent intent = new Intent();
        // When the contact is the account itself, MyInfoActivity opens without extras instead of
        // the contact detail screen.
        if (accountPeerId.equals(itemInfo.peerId)) // 联系人是好友自己
        {
          intent.setClass(adapter.context, MyInfoActivity.class);
        } else {
          intent.putExtra("peerid", itemInfo.peerId);
          intent.setClass(adapter.context, ContactDetailActivity.class);
        }
        adapter.context.startActivity(intent);
      }
      break;
    }
    }
  }
}
