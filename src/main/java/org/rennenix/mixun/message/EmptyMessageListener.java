package org.rennenix.mixun.message;

public class EmptyMessageListener extends MessageListener {

	public EmptyMessageListener(int channel) {
		super(channel);
	}

	@Override
	public void onRequest(Message2 message) {
	}

	@Override
	public void onResponse(Message2 message) {
	}

	@Override
	public void onNotify(Message2 message) {
	}

}
