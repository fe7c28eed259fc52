/*
 * Static entry points for encoding and decoding hidden strings. Both end in an
 * UnsupportedOperationException for every input, including null, so a caller that needs a result
 * has to be ready to catch that exception. The private constructor keeps the class from being
 * created.
 */
package com.torvibex.tool.setting;

/**
 * Encoder of the strings that the code keeps hidden (passwords and keys in settings, activation
 * strings). The encoding is not available in this build: encode and decode always throw an
 * UnsupportedOperationException, and no decoder is written.
 */
public final class StringEncoder {

	/* Not available here: always throws. */
	public static String encode(String text) {
		throw new UnsupportedOperationException("StringEncoder : The string encoding is not available here");
	}

	/* Not available here: always throws. */
	public static String decode(String text) {
		throw new UnsupportedOperationException("StringEncoder : The string encoding is not available here");
	}

	private StringEncoder() {
	}
}
