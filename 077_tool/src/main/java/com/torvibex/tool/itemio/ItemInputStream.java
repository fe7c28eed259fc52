/*
 * Exposes any item input as a java.io input stream, turning exceptions other than IOException into
 * IOException and any negative read into -1.
 */
package com.torvibex.tool.itemio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream reading the bytes of an item input. Closing it leaves the item input open.
 */
public final class ItemInputStream extends InputStream {

	private ItemInput input;

	public ItemInputStream(ItemInput input) {
		this.input = input;
	}

	@Override
	public int read() throws IOException {
		try {
			int b = input.read();
			return (b < 0) ? -1 : b;
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A random input knows what is left, so the bytes are taken in one block.
		if (!(input instanceof RandomItemInput))
			return super.read(b, off, len);
		// A zero-length request returns 0 even at the end, as InputStream requires.
		if (len == 0)
			return 0;
		RandomItemInput r = (RandomItemInput) input;
		// Caps the request at the bytes left: length 100, pointer 90 and len 50 give 10; with
		// nothing left the result is -1.
		int n = (int) Math.min(len, r.getLength() - r.getInputPointer());
		if (n <= 0)
			return -1;
		try {
			r.readBytes(b, off, n);
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IOException(e);
		}
		return n;
	}

}
