/*
 * Stores raster samples in a byte array, pixel after pixel with the bands of a pixel side by side.
 * Each sample is converted to and from double according to the sample model's data type code. read
 * and write share one offset rule and the little-endian readInt and writeInt helpers.
 */
package com.torvibex.tool.image.raster;

import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;

/**
 * A raster holding its samples in a byte buffer. Samples wider than 8 bits take several bytes,
 * little endian; bit samples take one byte each.
 */
public final class ByteRaster extends ImageSampleRaster {

	private byte[] buffer;
	private int sampleBytes;
	private int pixelBytes;

	public ByteRaster(ImageSampleModel sampleModel, ImageColorModel colorModel, int width, int height,
		byte[] buffer) {
		super(sampleModel, colorModel, width, height);
		// Samples narrower than 8 bits still take a whole byte. For 3 bands of 16 bits, pixelBytes
		// is 6, so band 2 of pixel 10 starts at byte 64.
		sampleBytes = Math.max(1, sampleModel.getBitsPerSample() / 8);
		pixelBytes = sampleBytes * sampleModel.getSamplesPerPixel();
		this.buffer = buffer != null ? buffer : new byte[width * height * pixelBytes];
	}

	public Object getBuffer() {
		return buffer;
	}

	protected double read(RasterCursor cursor, int band) {
		int p = cursor.getIndex() * pixelBytes + band * sampleBytes;
		byte[] b = buffer;
		switch (sampleModel.getSampleDataType()) {
		case 101: return b[p] & 1;
		case 102: return b[p] & 0xFF;
		case 103: return b[p];
		// This case sign-extends through the short cast and the unmasked high byte. The next case
		// masks both bytes, so bytes 0x34 then 0x12 read as 0x1234.
		case 104: return (short) ((b[p] & 0xFF) | (b[p + 1] << 8));
		case 105: return (b[p] & 0xFF) | ((b[p + 1] & 0xFF) << 8);
		case 106: return readInt(b, p);
		case 107: return readInt(b, p) & 0xFFFFFFFFL;
		case 108: return Float.intBitsToFloat(readInt(b, p));
		default: return Double.longBitsToDouble((readInt(b, p) & 0xFFFFFFFFL) | ((long) readInt(b, p + 4) << 32));
		}
	}

	protected void write(RasterCursor cursor, int band, double value) {
		int p = cursor.getIndex() * pixelBytes + band * sampleBytes;
		// The value goes through toSampleRange before it is cut into bytes, and the byte order
		// matches the order read uses.
		value = toSampleRange(value);
		switch (sampleModel.getSampleDataType()) {
		case 101: case 102: case 103:
			buffer[p] = (byte) (int) value;
			break;
		case 104: case 105:
			int s = (int) value;
			buffer[p] = (byte) s;
			buffer[p + 1] = (byte) (s >> 8);
			break;
		case 106: case 107:
			writeInt(buffer, p, (int) (long) value);
			break;
		case 108:
			writeInt(buffer, p, Float.floatToRawIntBits((float) value));
			break;
		default:
			long l = Double.doubleToRawLongBits(value);
			writeInt(buffer, p, (int) l);
			writeInt(buffer, p + 4, (int) (l >>> 32));
		}
	}

	private static int readInt(byte[] b, int p) {
		// The top byte is not masked, so the result carries its sign; unsigned callers mask it
		// with 0xFFFFFFFFL.
		return (b[p] & 0xFF) | ((b[p + 1] & 0xFF) << 8) | ((b[p + 2] & 0xFF) << 16) | (b[p + 3] << 24);
	}

	private static void writeInt(byte[] b, int p, int v) {
		b[p] = (byte) v;
		b[p + 1] = (byte) (v >> 8);
		b[p + 2] = (byte) (v >> 16);
		b[p + 3] = (byte) (v >> 24);
	}
}
