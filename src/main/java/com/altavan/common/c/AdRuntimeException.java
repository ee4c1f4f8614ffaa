/*
 * Unchecked base type for ad errors; AdException extends it with the same two constructors.
 */
package com.altavan.common.c;

public class AdRuntimeException extends RuntimeException {
	public AdRuntimeException(String detailMessage) {
		super(detailMessage);
	}

	public AdRuntimeException(Throwable throwable) {
		super(throwable);
	}
}
