/*
 * Wraps java.util.Base64 with three conversions: bytes to standard Base64 text, that text to the
 * URL-safe form, and either form back to bytes.
 */
package com.torvibex.tool.dataobject.util;

/**
 * Base64 encoding and decoding (RFC 4648), for binary data carried in text.
 */
public final class Base64 {

	private Base64() {
	}

	/* Encode bytes */
	public static StringBuffer toBase64(byte[] data) {
		return toBase64(data, 0, data.length);
	}

	/* Encode length bytes from offset */
	public static StringBuffer toBase64(byte[] data, int offset, int length) {
		// The range is copied first because encodeToString takes a whole array. An offset plus
		// length past the end pads the copy with zero bytes.
		byte[] part = java.util.Arrays.copyOfRange(data, offset, offset + length);
		return new StringBuffer(java.util.Base64.getEncoder().encodeToString(part));
	}

	/* Base64 text to the URL-safe form: '-' and '_' for '+' and '/', no padding */
	public static StringBuffer toURL(StringBuffer base64) {
		StringBuffer r = new StringBuffer(base64.length());
		for (int i = 0; i < base64.length(); i++) {
			char c = base64.charAt(i);
			if (c == '+')
				r.append('-');
			else if (c == '/')
				r.append('_');
			else if (c != '=')
				r.append(c);
		}
		return r;
	}

	/* Decode text (standard or URL-safe, line breaks and spaces ignored) */
	public static byte[] fromBase64(String text) {
		StringBuilder b = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '-')
				b.append('+');
			else if (c == '_')
				b.append('/');
			else if (!Character.isWhitespace(c))
				b.append(c);
		}
		// Restores the padding that toURL drops; for example, 6 characters get two '=' to make 8.
		while (b.length() % 4 != 0)
			b.append('=');
		return java.util.Base64.getDecoder().decode(b.toString());
	}

}
