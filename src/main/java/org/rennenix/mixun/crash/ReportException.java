/*
 * Unchecked exception, built either with no arguments or from a message plus a cause.
 */
package org.rennenix.mixun.crash;

public class ReportException extends RuntimeException {

	public ReportException() {
		super();
	}
	
	public ReportException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
