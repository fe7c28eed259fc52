/*
 * Builds random strings by drawing each character uniformly from 62 letters and digits. The
 * one-argument form uses a shared SecureRandom; the two-argument form takes any Random, so a
 * seeded one gives repeatable output.
 */
package com.torvibex.tool.identifier;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random identifiers made of letters and digits.
 */
public final class Identifier {

	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final Random random = new SecureRandom();

	/* Create a random identifier of the given length. */
	public static String createIdentifier(int length) {
		return createIdentifier(length, random);
	}

	/* Create an identifier of the given length from a random source. */
	public static String createIdentifier(int length, Random random) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// nextInt(62) returns 0 to 61, so the index is always in range. Length 0 gives an
			// empty string, and a negative length makes the StringBuilder constructor throw.
			sb.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
		}
		return sb.toString();
	}

	private Identifier() {
	}
}
