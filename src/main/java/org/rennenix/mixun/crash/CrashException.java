/*
 * Checked exception that either wraps a cause or carries only a message.
 */
package org.rennenix.mixun.crash;

public class CrashException extends Exception {

	public CrashException(Exception cause) {
		super(cause);
	}

	public CrashException(String message) {
		super(message);
	}

}
