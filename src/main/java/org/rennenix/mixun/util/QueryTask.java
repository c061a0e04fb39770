/*
 * Plain mutable description of one answer query; the constructor takes peerId first and type
 * second, which is not the field order.
 */
package org.rennenix.mixun.util;

public class QueryTask {
	
	public int type;
	public String peerId;
	public String key;
	public int start;
	public int count;
	
	public QueryTask(String peerId, int type, String key, int start, int count) {
		this.peerId = peerId;
		this.type = type;
		this.key = key;
		this.start = start;
		this.count = count;
	}
	
}
