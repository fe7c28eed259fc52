/*
 * Parses the body of a JPEG scan header from a stream, reading each field with
 * JPEGDecoder2.readWord and readByte and keeping a running count of the bytes consumed. The count
 * is compared with the declared length, and any mismatch is reported through JPEGDecoder2.error.
 */
package com.torvibex.app.ext.panorama.util.jpeg;

import java.io.InputStream;

/**
 * Representation of a Scan header
 *
 *
 */
final class ScanHeader {

    private int headerLength;
    int componentCount;

    ScanComponent[] components;

    private int spectralStart;
    private int spectralEnd;
    private int successiveHigh;
    private int successiveLow;

    final int readScanHeader(final InputStream stream) throws Exception {

        int count = 0;

        // The two-byte length field counts itself, so the running count starts at 2.
        headerLength= JPEGDecoder2.readWord(stream);
        count += 2;

        componentCount= JPEGDecoder2.readByte(stream);
        count += 1;
        components = new ScanComponent[componentCount];

        for (int i = 0; i < componentCount; i++) {
            this.components[i] = new ScanComponent();
            if (count > headerLength) {
                JPEGDecoder2.error("ERROR: scan header format error");
            }
            this.components[i].componentId= JPEGDecoder2.readByte(stream);
            count += 1;
            final int temp= JPEGDecoder2.readByte(stream); // higher 4 bits - DC; lower 4 - AC
            count += 1;
            // The high nibble selects the DC table and the low nibble the AC table: 0x21 gives DC
            // 2 and AC 1.
            this.components[i].dcTableId = temp >> 4;
            this.components[i].acTableId = temp & 0x0F;
        }

        this.spectralStart= JPEGDecoder2.readByte(stream); //For sequential DCT stream, this is 0
        count += 1;
        this.spectralEnd= JPEGDecoder2.readByte(stream);  //For sequential DCT stream, this is 63
        count += 1;
        final int temp= JPEGDecoder2.readByte(stream); //For sequential DCT stream, this is 0
        count += 1;
        this.successiveHigh = temp >> 4;
        this.successiveLow = temp & 0x0F;

        // A valid header has length 6 + 2 × componentCount; three components give 12.
        if (count != this.headerLength) {
            JPEGDecoder2.error("ERROR: scan header format error [count!=Ns]");
        }
        return(1);
    }
}
