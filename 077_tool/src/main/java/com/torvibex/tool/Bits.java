/*
 * Reads single bits, counts set bits, and assembles ints and doubles from byte arrays in either
 * byte order. No method checks bounds, so an index outside the array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.torvibex.tool;

/**
 * Static methods on bits and on numbers packed in byte arrays. Bit n of a bit array is bit
 * n % 8 of byte n / 8: the first bit is the lowest bit of the first byte, as BitOutputStream writes.
 */
public final class Bits {

  /* The bit (0 or 1) at the bit index. */
  public static int getBit(byte[] data, int bitIndex) {
    return (data[bitIndex >> 3] >> (bitIndex & 7)) & 1;
  }

  /* Number of bits set in a range of bytes. */
  public static int countBits(byte[] data, int offset, int length) {
    int count = 0;
    for (int i = offset; i < offset + length; i++) count += Integer.bitCount(data[i] & 0xFF);
    return count;
  }

  /* The 4-byte int at the offset, big or little endian. */
  public static int readInt(byte[] data, int offset, boolean bigEndian) {
    int value = 0;
    for (int i = 0; i < 4; i++) {
      // Bytes are always shifted in most significant first. For little endian the index runs from
      // 3 down to 0, so the last stored byte becomes the top byte. The 0xFF mask stops sign
      // extension of negative bytes.
      int b = data[offset + (bigEndian ? i : 3 - i)] & 0xFF;
      value = (value << 8) | b;
    }
    return value;
  }

  /* The 8-byte double at the offset, big or little endian. */
  public static double readDouble(byte[] data, int offset, boolean bigEndian) {
    long value = 0;
    for (int i = 0; i < 8; i++) {
      long b = data[offset + (bigEndian ? i : 7 - i)] & 0xFF;
      value = (value << 8) | b;
    }
    return Double.longBitsToDouble(value);
  }

  /** Static methods only. */
  private Bits() {}
}
