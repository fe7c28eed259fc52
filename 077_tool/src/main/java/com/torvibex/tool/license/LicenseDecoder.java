/*
 * Turns a license string back into a LicenseKey. The hex text becomes bytes, and the bytes are
 * unscrambled into values. The first value must equal the XOR of the rest. The rest split into
 * alternating tag name and value strings, which become LicenseTag pairs. Every failure throws
 * IllegalArgumentException, and no partial key is returned.
 */
package com.torvibex.tool.license;

import java.util.ArrayList;

/**
 * Reads license keys in the format that core.license's LicenseEncoder writes: hexadecimal
 * bytes (a dot every two bytes), the last byte XOR-ing all others, a fixed scrambling sequence,
 * then a checksum byte (the XOR of all characters) and the ASCII characters of the tag names and
 * values, the first character of each string marked by bit 7.
 */
public final class LicenseDecoder {

	/* Decode a license key; throws IllegalArgumentException for a string that is no valid key. */
	public static LicenseKey decode(String license) throws IllegalArgumentException {
		if (license == null) {
			throw new IllegalArgumentException("LicenseDecoder : No license string");
		}
		// Surrounding whitespace and every dot are dropped first, so 0A.1B and 0A1B parse alike.
		String hex = license.trim().replace(".", "");
		// Two bytes is the minimum, the XOR key and the checksum; an odd length would leave half a
		// byte.
		if (hex.length() < 4 || (hex.length() % 2) != 0) {
			throw new IllegalArgumentException("LicenseDecoder : Invalid license string length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("LicenseDecoder : Invalid character in license string");
			}
			// Character.digit accepts either letter case: aF gives (10 << 4) | 15 = 175, stored as
			// byte -81.
			bytes[i] = (byte)((high << 4) | low);
		}
		// Undo the XOR key (the last byte) and the scrambling
		int xorKey = bytes[bytes.length - 1] & 0xFF;
		// Each position is unmasked with the XOR key and with the low byte of k. k advances per
		// byte as k * 3 + 123, kept to 16 bits, so every position has its own mask and byte order
		// matters.
		int k = 1972;
		int[] values = new int[bytes.length - 1];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((bytes[i] & 0xFF) ^ xorKey) ^ (k & 0xFF);
			k = ((k * 3) + 123) & 0xFFFF;
		}
		// Check the checksum (first value) against the characters
		int checksum = 0;
		// With only two bytes this loop is empty, so the checksum must be 0, and the result is a
		// key with no tags.
		for (int i = 1; i < values.length; i++) {
			checksum ^= values[i];
		}
		if ((checksum & 0xFF) != values[0]) {
			throw new IllegalArgumentException("LicenseDecoder : Invalid license string checksum");
		}
		// Split the characters into strings, alternately tag name and value
		ArrayList<String> strings = new ArrayList<String>();
		StringBuilder sb = null;
		for (int i = 1; i < values.length; i++) {
			int c = values[i] & 127;
			// Bit 7 starts a new string, and the low 7 bits are still that string's first
			// character: 0xE1 starts a string with 'a'.
			if ((values[i] & 128) != 0) {
				if (sb != null) {
					strings.add(sb.toString());
				}
				sb = new StringBuilder();
			}
			// The first character must carry the start bit, and codes below 32 are refused.
			if (sb == null || c < 32) {
				throw new IllegalArgumentException("LicenseDecoder : Invalid license string content");
			}
			sb.append((char)c);
		}
		if (sb != null) {
			strings.add(sb.toString());
		}
		if ((strings.size() % 2) != 0) {
			throw new IllegalArgumentException("LicenseDecoder : Tag without value in license string");
		}
		LicenseTag[] tags = new LicenseTag[strings.size() / 2];
		for (int i = 0; i < tags.length; i++) {
			// Names sit at even positions and values at odd ones.
			tags[i] = new LicenseTag(strings.get(2 * i), strings.get(2 * i + 1));
		}
		return new LicenseKey(tags);
	}

	private LicenseDecoder() {
	}
}
