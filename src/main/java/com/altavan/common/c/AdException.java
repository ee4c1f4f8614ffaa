/*
 * Unchecked ad error, thrown when an ad activity cannot be started.
 */
package com.altavan.common.c;

public class AdException extends AdRuntimeException {

	public AdException(String detailMessage) {
		super(detailMessage);
	}

	public AdException(Throwable throwable) {
		super(throwable);
	}
}
