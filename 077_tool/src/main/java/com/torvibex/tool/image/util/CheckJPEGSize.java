/*
 * Walks the JPEG marker segments from the start-of-image marker, skipping each segment by its
 * length, until a start-of-frame segment gives the height and width; a stream that breaks the
 * marker structure or ends first gives null.
 */
package com.torvibex.tool.image.util;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;

/**
 * Reads the size of a JPEG file from its frame header, without decoding the image.
 */
public final class CheckJPEGSize {

	/**
	 * Return the size of a JPEG image file.
	 *
	 * @return width and height, {@code null} if the file is not a JPEG file with a frame header
	 */
	public static Dimension getSize(String fileName) throws Exception {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)))) {
			if (in.readUnsignedShort() != 0xFFD8) {
				return null;
			}
			while (true) {
				int marker = in.readUnsignedByte();
				if (marker != 0xFF) {
					return null;
				}
				int type = in.readUnsignedByte();
				while (type == 0xFF) {
					type = in.readUnsignedByte();
				}
				// Markers without a length
				if (type == 0x01 || (type >= 0xD0 && type <= 0xD7)) {
					continue;
				}
				if (type == 0xD9 || type == 0xDA) {
					return null;
				}
				// The length counts its own two bytes, hence the skip of length - 2 below.
				int length = in.readUnsignedShort();
				// Start of frame markers (not DHT C4, JPG C8 or DAC CC) hold the size
				if (type >= 0xC0 && type <= 0xCF && type != 0xC4 && type != 0xC8 && type != 0xCC) {
					// Skips the sample precision byte; in the frame header the height comes before
					// the width.
					in.readUnsignedByte();
					int height = in.readUnsignedShort();
					int width = in.readUnsignedShort();
					return new Dimension(width, height);
				}
				if (in.skipBytes(length - 2) != length - 2) {
					throw new EOFException("CheckJPEGSize : Truncated file '" + fileName + "'");
				}
			}
		}
		catch (EOFException e) {
			return null;
		}
	}

	private CheckJPEGSize() {
	}
}
