/*
 * A checked exception that carries both the message and the underlying cause, so callers can
 * report either one.
 */
package com.valnenix.exception;

/**
 * The backend could not be reached, or its answer could not be read.
 */
public class NetConnectionException extends Exception {

	public NetConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
