/*
 * Holds an error code and a message with no setters. The one-argument constructor uses an empty
 * message.
 */
package com.torvibex.tool.image;

/**
 * Result of an image write. Code 0 is success; writers use 1 for a write error, 2 for an invalid
 * image type, 3 for an invalid pixel size, 4 for a too large and 5 for a too small image, and 6
 * for other errors.
 */
public final class WriteStatus {

	private int errorCode;
	private String errorMessage;

	public WriteStatus(int errorCode) {
		this(errorCode, "");
	}

	public WriteStatus(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String toString() {
		return "[WriteStatus:code=" + errorCode + ",message=" + errorMessage + "]";
	}
}
