/*
 * Static helpers that compress and decompress a slice of a byte array with zlib, raw deflate, gzip
 * or LZ4. decodeZLIB and decodeGZ both end in decodeZLIB2. decodeGZ first reads the gzip header
 * and steps over it, then inflates only the raw deflate body. IOExceptions from the stream work
 * are rethrown as RuntimeException, so callers of the zlib methods need not catch checked
 * exceptions. LZ4 decoding needs the caller to know the decompressed size in advance.
 */
package com.torvibex.tool;

import com.torvibex.tool.buffer.ByteBuffer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;
import net.jpountz.lz4.LZ4FastDecompressor;

public final class Compressions {

	public static byte[] encodeZLIB(final byte[] data, final int off, final int len, final boolean fast, final boolean best) {
		try {
			// fast takes priority over best, so fast=true and best=true gives BEST_SPEED; with
			// both false the library default level is used.
			final int level = fast ? Deflater.BEST_SPEED : (best ? Deflater.BEST_COMPRESSION : Deflater.DEFAULT_COMPRESSION);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
			final Deflater def = new Deflater(level);
			final DeflaterOutputStream go = new DeflaterOutputStream(baos, def);
			go.write(data, off, len);
			// finish flushes the deflater's remaining output and trailer into baos; without it
			// toByteArray would return truncated data.
			go.finish();
			// The stream was given its own Deflater, so closing or finishing the stream does not
			// end it; end releases its native memory here.
			def.end();
			return baos.toByteArray();
		} catch (final IOException ioe) {
			throw new RuntimeException("Compressions : Error during ZLIB encoding", ioe);
		}
	}

	public static byte[] decodeZLIB2(final byte[] data, final int off, final int len, final boolean nowrap) {
		try {
			final ByteArrayInputStream bais = new ByteArrayInputStream(data, off, len);
			// nowrap=true reads raw deflate with no zlib header or Adler-32 trailer, which is the
			// form stored inside gzip.
			final InflaterInputStream gi = new InflaterInputStream(bais, new Inflater(nowrap), 4096);
			final BufferedInputStream bi = new BufferedInputStream(gi, 4096);
			final ByteArrayOutputStream go = new ByteArrayOutputStream(4096);
			int v = 0;
			// Reads one byte at a time until read returns -1 at end of stream; the
			// BufferedInputStream keeps these single-byte reads cheap.
			while ((v = bi.read()) >= 0)
				go.write(v);
			bi.close();
			return go.toByteArray();
		} catch (final IOException ioe) {
			throw new RuntimeException("Compressions : Error during ZLIB decoding", ioe);
		}
	}

	public static byte[] decodeZLIB(final byte[] data, final int off, final int len) {
		return decodeZLIB2(data, off, len, false);
	}

	public static byte[] decodeGZ(final byte[] data, int off, int len) throws Exception {
		// 18 is the 10-byte fixed header plus the 8-byte CRC32 and size trailer. For len 100 with
		// no optional header fields, the deflate body is 82 bytes.
		if (len < 18)
			throw new RuntimeException("Compressions : Gzip data length too short");

		// start is kept so that off - start gives the header length consumed so far.
		final int start = off;
		// Magic number GZIP.
		int value;
		value = Numbers.getArrayByteAsInt(data, off);
		off += 1;
		if (value != 31)
			throw new RuntimeException("Compressions : Wrong gzip magic byte 0");

		value = Numbers.getArrayByteAsInt(data, off);
		off += 1;
		if (value != 139)
			throw new RuntimeException("Compressions : Wrong gzip magic byte 1");

		// Method, 0x08 is deflate.
		value = Numbers.getArrayByteAsInt(data, off);
		off += 1;
		if (value != 8)
			throw new RuntimeException("Compressions : Wrong gzip compression method");

		// Flags, telling which optional header fields follow.
		value = Numbers.getArrayByteAsInt(data, off);
		off += 1;

		// Skip mtime (4 bytes), extra flags and operating system.
		off += 6;

		// Skip optional fields: extra, file name, comment and header CRC16.
		if ((value & 4) != 0)
			off += 2 + (Numbers.getArrayByteAsInt(data, off) | (Numbers.getArrayByteAsInt(data, off + 1) << 8));
		if ((value & 8) != 0)
			while (data[off++] != 0);
		if ((value & 16) != 0)
			while (data[off++] != 0);
		if ((value & 2) != 0)
			off += 2;

		// Then compressed content, without the 8-byte trailer.
		final byte[] deflated = decodeZLIB2(data, off, len - (off - start) - 8, true);

		// TODO Check CRCs
		// TODO Check size
		return deflated;
	}

	public static ByteBuffer encodeLZ4(final byte[] b, final int off, final int len, final boolean fast, final boolean best) throws Exception {

		// fastestInstance picks the quickest LZ4 implementation available at run time.
		final LZ4Compressor compressor = LZ4Factory.fastestInstance().fastCompressor();

		// maxCompressedLength is the worst-case output size for len input bytes, so compress
		// cannot run out of room in out.
		final byte[] out = new byte[compressor.maxCompressedLength(len)];
		final int size = compressor.compress(b, off, len, out, 0, out.length);

		return ByteBuffer.wrap(out, size);
	}

	public static byte[] decodeLZ4(final byte[] re, final int off, final int outstatedLen, final int tmpLen) throws Exception {

		final LZ4FastDecompressor decompressor = LZ4Factory.fastestInstance().fastDecompressor();
		final byte[] out = new byte[tmpLen];
		// The fast decompressor must be told the exact decompressed length (tmpLen) and returns
		// how many compressed bytes it read from re. That count is checked against outstatedLen.
		final int decompressedByteCount = decompressor.decompress(re, off, out, 0, tmpLen);

		if (decompressedByteCount != outstatedLen)
			throw new RuntimeException("Compressions : LZ4 decompression should have taken " + outstatedLen + " bytes, not " + decompressedByteCount);

		return out;
	}

}
