/*
 * Immutable pair of a number and a text. The error message is the text alone, and the details are
 * toString's "number : text"; for example, 5 and "x" give "5 : x".
 */
package com.torvibex.tool.status;

/**
 * A status code: a number and its description.
 */
public final class Code {

	private final int identifier;
	private final String description;

	public Code(int identifier, String description) {
		this.identifier = identifier;
		this.description = description;
	}

	public int getIdentifier() {
		return identifier;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return The message shown for the code (its description).
	 */
	public String getErrorMessage() {
		return description;
	}

	/**
	 * @return The details shown with the message: the number and description of the code.
	 */
	public String getDetails() {
		return toString();
	}

	@Override
	public String toString() {
		return identifier + " : " + description;
	}
}
