/*
 * Plain holder for the fields of one incoming notice; it has no cursor or database logic, and
 * toString prints only category, content, name, peerId, extraId, msgId and online.
 */
package org.rennenix.mixun.data.model;

public class NoticeInfo {
	public int id = -1;
	public int category;
	public String name;
	public String content;
	public String title;
	public int code;
	public String msgId;

	// 各个类型通知消息需要传递的参数
	public String peerId;
	public String extraId;
	public boolean online;// 是否在线

	@Override
	public String toString() {
		String item = "category = " + category;
		String item1 = ", content = " + content;
		String item2 = ", name = " + name;
		item2 += ", peerId = " + peerId;
		item2 += ", extraId = " + extraId;
		item2 += ", msgId = " + msgId;
		item2 += ", online = " + online;
		return "[" + item + item1 + item2 + "]";
	}

}
