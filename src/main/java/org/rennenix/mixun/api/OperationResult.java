/*
 * Outcome codes for client operations returned by API calls.
 */
package org.rennenix.mixun.api;

public enum OperationResult {
	SUCCESS,
	ALREADLY,
	NEED,
	FAILED,
	ACCEPT,
	DENY;

	private OperationResult() {
	}
}
