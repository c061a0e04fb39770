/*
 * Thin static facade over the default EventBus for posting events and registering or unregistering
 * subscribers. It also offers dispatch, which calls a listener directly without going through
 * EventBus.
 */
package org.rennenix.mixun.message;

import de.greenrobot.event.EventBus;

public class MessageBus {
	
	public static void post3(Object event) {
		EventBus.getDefault().post(event);
	}
	
	public static void dispatch(BusMessage message, MessageListener listener) {
		// A null message or listener, or a channel mismatch, drops the message silently.
		if (message == null || listener == null || message.getChannel() != listener.getChannel()) {
			return;
		}
		
		// Type 1 goes to onRequest, 2 to onResponse and 3 to onNotify; any other type, for example
		// 4, is ignored.
		switch (message.getType()) {
		case 1:
			listener.onRequest(message);
			break;
		case 2:
			listener.onResponse(message);
			break;
		case 3:
			listener.onNotify(message);
			break;
		}
	}

	public static void register2(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	public static void unregister2(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

}
