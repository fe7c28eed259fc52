/*
 * Parses a KTX 1 header from a byte range in the constructor. It checks the identifier, detects
 * the byte order and reads the internal format and size, then skips the key-value data and exposes
 * the bytes of the first image size block as the texture data. Short, foreign or truncated input
 * throws a RuntimeException, so a loader that was built is always complete.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Int8Buffer;
import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.update.ViewUpdateProvider;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Loader of a KTX (version 1) texture held in a byte array. The texture is compressed GPU data,
 * handed as it is to the graphics: the loader reads its header and gives the data of its first
 * mipmap level. The bounds get the texture size.
 */
public class ImageLoaderKTX extends ImageLoader {

	private static final byte[] IDENTIFIER = { (byte) 0xAB, 'K', 'T', 'X', ' ', '1', '1', (byte) 0xBB, '\r', '\n', 0x1A, '\n' };

	private Int8Buffer textureData;
	private int glInternalFormat;
	private APromise<ImageLoader> promise;

	/**
	 * @param fileName name of the file the texture comes from (for messages)
	 * @param updater provider of view updates; the header is read at once, so no update is
	 *                requested for it
	 */
	public ImageLoaderKTX(String fileName, byte[] buffer, int offset, int length, Rectangle bounds,
		ViewUpdateProvider updater) {
		super(bounds);
		// 68 bytes cover the 64-byte header plus the image size field that follows it when there
		// is no key-value data.
		if (length < 68) {
			throw new RuntimeException("ImageLoaderKTX : Texture of '" + fileName + "' is too short");
		}
		for (int i = 0; i < IDENTIFIER.length; i++) {
			if (buffer[offset + i] != IDENTIFIER[i]) {
				throw new RuntimeException("ImageLoaderKTX : Texture of '" + fileName + "' is not a KTX 1 texture");
			}
		}
		// The endianness field reads as 0x04030201 when the file is little-endian; any other value
		// is taken as big-endian.
		boolean littleEndian = readInt(buffer, offset + 12, true) == 0x04030201;
		glInternalFormat = readInt(buffer, offset + 28, littleEndian);
		int width = readInt(buffer, offset + 36, littleEndian);
		int height = readInt(buffer, offset + 40, littleEndian);
		int keyValueBytes = readInt(buffer, offset + 60, littleEndian);
		// The first image size field comes right after the header and the key-value data.
		int sizeOffset = offset + 64 + keyValueBytes;
		int imageSize = readInt(buffer, sizeOffset, littleEndian);
		// Example: with no key-value data, an image size of 1000 needs a length of at least 64 + 4
		// + 1000 = 1068 bytes.
		if (sizeOffset + 4 + imageSize > offset + length) {
			throw new RuntimeException("ImageLoaderKTX : Texture of '" + fileName + "' is truncated");
		}
		textureData = new Int8Buffer(ByteBuffer.fromByteArray(buffer), sizeOffset + 4, imageSize);
		bounds.setSize(width, height);
		promise = APromise.promise(this);
	}

	private static int readInt(byte[] b, int p, boolean littleEndian) {
		if (littleEndian) {
			// The top byte needs no mask: shifting it by 24 pushes its sign-extended bits out of
			// the int.
			return (b[p] & 0xFF) | ((b[p + 1] & 0xFF) << 8) | ((b[p + 2] & 0xFF) << 16) | (b[p + 3] << 24);
		}
		return (b[p] << 24) | ((b[p + 1] & 0xFF) << 16) | ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
	}

	/* The compressed data of the first mipmap level */
	public Int8Buffer getTextureData() {
		return textureData;
	}

	/* The OpenGL internal format of the compressed data */
	public int getGLInternalFormat() {
		return glInternalFormat;
	}

	public boolean isLoaded() {
		return true;
	}

	public APromise<ImageLoader> load() {
		return promise;
	}

	public Object getImage() {
		return textureData;
	}

	public BufferedImage getBufferedImage() {
		return null;
	}

	public void close() {
		textureData = null;
	}
}
