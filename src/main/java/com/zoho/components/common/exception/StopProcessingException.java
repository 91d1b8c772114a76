/*
 * A checked exception that carries only a message, so callers must declare it or catch it.
 */
package com.zoho.components.common.exception;

/**
 * Thrown when a request cannot go on, such as when a required service host is not configured.
 */
public class StopProcessingException extends Exception {

	private static final long serialVersionUID = 1L;

	public StopProcessingException(String message) {
		super(message);
	}
}
