/*
 * Carries one bus event: an int channel, an int type that stays 0 with the two-argument
 * constructor, an untyped payload and named extras.
 */
package org.rennenix.mixun.message;

import java.util.HashMap;

public class BusMessage {

	private int channel = 0;
	private int type = 0;
	private Object payload;
	private HashMap extras;

	public BusMessage() {
		
	}
	
	public BusMessage(int channel, int type, Object payload) {
		this.channel = channel;
		this.type = type;
		this.payload = payload;
	}

	public BusMessage(int channel, Object payload) {
		this.channel = channel;
		this.payload = payload;
	}
	
	public Object getPayload() {
		return payload;
	}
	
	public Object getExtra(String name) {
		return (extras != null) ? extras.get(name) : null;
	}

	public void putExtra(String name, Object value) {
		// The extras map is created on the first put; until then getExtra returns null for every
		// name.
		if (extras == null) {
			extras = new HashMap();
		}
		extras.put(name, value);
	}

	public int getChannel() {
		return channel;
	}

	public int getType() {
		return type;
	}

}
