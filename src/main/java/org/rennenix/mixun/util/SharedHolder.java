/*
 * Holds one shared UpdateQueue, created when this class is first initialized.
 */
package org.rennenix.mixun.util;

class SharedHolder {
	
	public static final UpdateQueue sharedInstance = new UpdateQueue();
}
