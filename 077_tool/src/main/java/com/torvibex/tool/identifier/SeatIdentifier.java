/*
 * Generates one random 16-character identifier when the class is initialized and returns that same
 * value on every call for the life of the process.
 */
package com.torvibex.tool.identifier;

/**
 * The identifier of this running program (the seat), the same for all its calls.
 */
public final class SeatIdentifier {

	private static final String identifier = Identifier.createIdentifier(16);

	public static String get() {
		return identifier;
	}

	private SeatIdentifier() {
	}
}
