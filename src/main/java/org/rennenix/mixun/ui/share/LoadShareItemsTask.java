/*
 * Builds the share targets off the main thread from recent conversations and rooms, then hands
 * them to ShareFragment's adapter. loadItems turns each conversation, except peerId "1", into a
 * type-1 item, and each room into an item typed by its room type. It then sorts everything with
 * ShareItemComparator. showItems runs on the main thread and swaps the result into the fragment's
 * list and adapter.
 */
package org.rennenix.mixun.ui.share;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.StringUtils;

/**
 * <p>加载分享项</p>
 */
class LoadShareItemsTask extends AsyncTask<Void, Void, List>{
	final ShareFragment fragment;
	LoadShareItemsTask(ShareFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	protected List doInBackground(Void... params) {
		return loadItems();
	}
	
	@Override
	protected void onPostExecute(List result) {
		showItems(result);
	}
	
	protected List loadItems(Void... params) {
		//1.加载最近会话列表
    	List<Conversation> conversations = DatabaseManager.getSessionStore().listSessions();
    	for(Conversation conversation : conversations){
			if("1".equals(conversation.peerId)){
    			continue;
    		}
    		Contact contact = DatabaseManager.getContactStore().getByPeerId(conversation.peerId);
    		// The name defaults to the peerId and is replaced by the display name only when a
    		// stored contact exists.
    		name = conversation.peerId;
    		if(contact != null){
    			name = StringUtils.getDisplayName(contact);
    		}
    		// The conversation's last time becomes the sort key; userId carries the peerId and
    		// extra stays empty.
    		ShareItem item = new ShareItem(1, name, conversation.lastTime, conversation.peerId, "");
    		items.add(item);
    	}
    	//2.加载房间列表
    	List<RoomEntity> rooms = DatabaseManager.getRoomStore().listRooms();
    	for(RoomEntity room : rooms){
    		// 房间类型映射为分享项类型
    		int roomType = 0;
    		switch (room.roomType) {
			case 300000:
				roomType = 2;
				break;
			case 300001:
				roomType = room.advance ? 4 : 3;
				break;
			}
    		// Room items carry the room id in extra and an empty userId, the reverse of
    		// single-chat items.
    		ShareItem item = new ShareItem(roomType, room.roomName, room.updateTime, "", room.roomId);
    		items.add(item);
    	}
    	
    	// Conversations and rooms are merged into one order by sortKey rather than being kept in
    	// two groups.
    	Collections.sort(items, new ShareItemComparator(this));
		return items;
	}
	
	protected void showItems(List result) {
		super.onPostExecute(result);
		if(result != null){
			// The old list is emptied before the field is pointed at the new result. setItems and
			// notifyDataSetChanged then make the list redraw from the new data.
			fragment.contacts.clear();
		    fragment.contacts = result;
		    fragment.adapter.setItems(fragment.contacts);
    		fragment.adapter.notifyDataSetChanged();
		}
	}
	
	private String name = "";
    /**
     * Both loops in loadItems append to this list, and it is returned as the task's result.
     */
    private List items = new LinkedList<ShareItem>();
}
