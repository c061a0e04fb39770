/*
 * MessageListener whose request, response and notify callbacks all do nothing, so dispatching to
 * it has no effect beyond the channel check.
 */
package org.rennenix.mixun.message;

public class EmptyMessageListener extends MessageListener {

	public EmptyMessageListener(int channel) {
		super(channel);
	}

	@Override
	public void onRequest(BusMessage message) {
	}

	@Override
	public void onResponse(BusMessage message) {
	}

	@Override
	public void onNotify(BusMessage message) {
	}

}
