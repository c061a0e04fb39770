/*
 * Plain holder for one share-target row. type chooses the icon in ShareItemAdapter and sortKey
 * sets the order through ShareItemComparator. userId is filled for single chats and extra for
 * rooms.
 */
package org.rennenix.mixun.ui.share;

public class ShareItem{
	/** 类型：1 单聊；2、3、4 房间 */
	public int type = -1;
	public String name;
	public String sortKey;
	/** 单聊 */
	public String userId;
	/** 房间*/
	public String extra;
	
	/**
	 * Leaves type at -1 and all strings null.
	 */
	public ShareItem(){
		
	}
	
	public ShareItem(int type, String name, String sortKey, String userId, String extra){
		this.type = type;
		this.name = name;
		this.sortKey = sortKey;
		this.userId = userId;
		this.extra = extra;
	}
}
