package org.rennenix.mixun.message;

public abstract class MessageListener {

	protected int channel;

	public MessageListener(int channel) {
		this.channel = channel; 
	}

	public abstract void onRequest(Message2 message);
	
	public abstract void onResponse(Message2 message);
	
	public abstract void onNotify(Message2 message);

	public int getChannel() {
		return channel;
	}

}
