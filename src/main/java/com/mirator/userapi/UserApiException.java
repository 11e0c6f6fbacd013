/*
 * Unchecked exception for UserAPI errors; each constructor passes its message and cause unchanged
 * to RuntimeException.
 */
package com.mirator.userapi;

public class UserApiException extends RuntimeException {

	private static final long serialVersionUID = 2007958700701772751L;

	public UserApiException() {
		super();
	}

	public UserApiException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UserApiException(String detailMessage) {
		super(detailMessage);
	}

	public UserApiException(Throwable throwable) {
		super(throwable);
	}
}
