/*
 * Static helpers used by FastJPEG: a short read or a bad format becomes a thrown Exception with a
 * message, so callers never see -1 from the stream.
 */
package com.torvibex.app.ext.panorama.util.jpeg;

import java.io.InputStream;

/**
 * Reading of the JPEG marker segments: bytes and big-endian words of the stream, and the format
 * errors found in them.
 */
final class JPEGDecoder2 {

    private JPEGDecoder2() {
    }

    /**
     * Reads one byte; the end of the stream is a format error.
     */
    static int readByte(final InputStream stream) throws Exception {
        final int b = stream.read();
        if (b < 0) {
            error("ERROR: unexpected end of JPEG stream");
        }
        return b;
    }

    /**
     * Reads a big-endian 16 bit word, as marker segment lengths are written.
     */
    static int readWord(final InputStream stream) throws Exception {
        // The left operand is evaluated first, so the first byte read becomes the high byte: bytes
        // 0x01 0x02 give 258.
        return (readByte(stream) << 8) | readByte(stream);
    }

    /**
     * Stops the decoding with the given format error.
     */
    static void error(final String message) throws Exception {
        throw new Exception(message);
    }
}
