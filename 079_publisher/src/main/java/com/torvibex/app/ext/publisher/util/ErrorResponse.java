/*
 * An immutable status, code and message that a service operation returns in place of its document;
 * AbstractService logs it with toString and sends the status with code and message joined.
 */
package com.torvibex.app.ext.publisher.util;

/**
 * Error answer of a publisher service operation: an operation returns it instead of its response
 * document, and the service sends it with its HTTP status code.
 */
public final class ErrorResponse {

	/** HTTP status code, for example 400 or 404 */
	public final int statusCode;
	/** Error code, for example "missing_parameter", "invalid_parameter" or "not_found" */
	public final String errorCode;
	/** Error message */
	public final String errorMessage;

	public ErrorResponse(int statusCode, String errorCode, String errorMessage) {
		this.statusCode = statusCode;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public final String toString() {
		// Example: 400, "missing_parameter", "No name" gives "400 missing_parameter : No name".
		return statusCode + " " + errorCode + " : " + errorMessage;
	}
}
