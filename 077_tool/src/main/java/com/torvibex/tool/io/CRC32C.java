/*
 * Checksum that forwards every call to the JDK's java.util.zip.CRC32C, so it computes the
 * Castagnoli CRC under the program's own class name.
 */
package com.torvibex.tool.io;

import java.util.zip.Checksum;

/**
 * CRC-32C (Castagnoli) checksum, as used by the E57 page format.
 */
public final class CRC32C implements Checksum {

	private final java.util.zip.CRC32C crc = new java.util.zip.CRC32C();

	public void update(int b) {
		crc.update(b);
	}

	public void update(byte[] b, int off, int len) {
		crc.update(b, off, len);
	}

	public long getValue() {
		return crc.getValue();
	}

	public void reset() {
		crc.reset();
	}

}
