/*
 * Holds a timestamp for the adapter, starting at 0.
 */
package org.rennenix.mixun.ui.session;

class ReadMarker {

	final MessageAdapter adapter;
	public long timestamp;
	
	ReadMarker(MessageAdapter adapter) {
		this.adapter = adapter;
		this.timestamp = 0;
	}
}
