/*
 * Keeps one Random, created when the class loads, that every caller draws from.
 */
package com.torvibex.orbitx.uif.util;

import java.util.Random;

/**
 * One shared source of random numbers for the user interface (random colours, symbols).
 */
public final class RandomUtil {

	private static final Random RANDOM = new Random();

	private RandomUtil() {
	}

	/**
	 * Returns a random int from 0 (inclusive) to bound (exclusive).
	 */
	public static int nextInt(int bound) {
		// The bound must be positive; otherwise Random throws IllegalArgumentException.
		return RANDOM.nextInt(bound);
	}

}
