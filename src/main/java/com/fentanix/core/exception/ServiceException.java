/*
 * Unchecked exception for business errors; every constructor hands its message and cause straight
 * to RuntimeException.
 */
package com.fentanix.core.exception;

/**
 * 业务服务异常
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
