/*
 * Base class for channel-bound listeners. MessageBus.dispatch delivers a message only when its
 * channel equals getChannel, then picks one of the three callbacks by message type.
 */
package org.rennenix.mixun.message;

public abstract class MessageListener {

	protected int channel;

	public MessageListener(int channel) {
		this.channel = channel; 
	}

	public abstract void onRequest(BusMessage message);
	
	public abstract void onResponse(BusMessage message);
	
	public abstract void onNotify(BusMessage message);

	public int getChannel() {
		return channel;
	}

}
