package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.WellKnownText;
import com.torvibex.tool.Strings;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.OutputStream;

/**
 * A .LAS variable length record.
 */

final class VariableLengthRecord {
    /**
     * reserved is stored as read, but is always 0 for records made by the constructor.
     */
    private int reserved;
    private String userId;
    private int recordId;
    /**
     * Holds an unsigned 16-bit length, 0..65535.
     */
    private long recordLength;
    private String description;
    /**
     * Set only by read. It is the file position of the payload, which is not loaded into data.
     */
    private long dataOffset;
    private byte[] data;

    // prevent creation of objects from outside

    private VariableLengthRecord() {}

    /**
     * reserved and recordId are fixed to 0 and 0x840 (2112) regardless of the arguments passed.
     */
    private VariableLengthRecord(int aReserved, String aUserId, int aRecordId,
                                 long aRecordLength, String aDescription, byte[] someData) {
        reserved = 0;
        userId = aUserId;
        recordId = 0x840;
        recordLength = aRecordLength;
        description = aDescription;
        data = someData;
    }

    /**
     * 54 bytes: reserved, user ID, record ID, record length, description. isTest has no effect.
     */
    static int getHeaderByteSize(boolean isTest) {
        return 2 + 16 + 2 + 2 + 32;
    }

    final String getUserId() { return userId; }
    final int getRecordId() { return recordId; }
    final long getRecordLength() { return recordLength; }
    final long getDataOffset() { return dataOffset; }
    final void setData(byte[] someData) { data = someData; }

    /**
     * Reads a zero-padded string of exactly given size from
     * a LAS input.
     *
     * @param input       Input to read from
     * @param stringSize  Exact size of the string
     * @return            Decoded string
     */

    private static String readFixedString(RandomItemInput input, int stringSize)
        throws Exception {
        byte[] buffer = new byte[stringSize];
        input.readBytes(buffer, 0, stringSize);
        // Decoding stops at the first zero byte, and everything after it is ignored. If there is
        // no zero byte, all stringSize bytes are decoded.
        int readPos = 0;
        while (readPos < stringSize && buffer[readPos] != 0)
            readPos++;
        return new String(buffer, 0, readPos, Strings.CHARSET_UTF8);
    }

    /**
     * Reads a variable length record at the current
     * position of a LAS input.
     *
     * @param input           Input to read from
     * @param isTest          Not used
     * @return                Decoded variable length record
     */

    static VariableLengthRecord read(RandomItemInput input, boolean isTest) throws Exception {
        VariableLengthRecord record = new VariableLengthRecord();

        record.reserved = EndianReader.LITTLE.readInputShort(input);
        record.userId = readFixedString(input, 16);                   // user ID
        // The record ID and length are masked to unsigned, so 0xFFFF reads as 65535 instead of -1.
        record.recordId = EndianReader.LITTLE.readInputShort(input) & 0xFFFF;              // record ID
        record.recordLength = (long) EndianReader.LITTLE.readInputShort(input) & 0xFFFF;    // record length
        record.description = readFixedString(input, 32);              // description

        // The payload offset is captured before skipping, so the payload can be read later by
        // seeking back, as readWktFromRecords does.
        record.dataOffset = input.getInputPointer();
        // This leaves the input at the next record header.
        input.skipBytes((int) record.recordLength);

        Message.print("VariableLengthRecord", "Read VLR user '" + record.userId + "' (" +
            record.recordId + "), size " + record.recordLength + ", description '" +
            record.description + "'");

        return record;
    }

    /**
     * Writes a variable length record to an output
     * stream.
     *
     * @param stream        Stream to which to write
     * @param record        Variable length record to write
     * @param isTest        Not used
     */

    static void write(OutputStream stream, VariableLengthRecord record, boolean isTest)
        throws Exception {
        EndianWriter.LITTLE.writeStreamShort(stream, record.reserved);
        stream.write(HeaderRecord.toFixedBytes(record.userId, 16), 0, 16);
        EndianWriter.LITTLE.writeStreamShort(stream, record.recordId);
        EndianWriter.LITTLE.writeStreamShort(stream, (int)record.recordLength);
        stream.write(HeaderRecord.toFixedBytes(record.description, 32), 0, 32);
        // data must hold at least recordLength bytes. Records produced by read have no data unless
        // setData was called.
        if (record.recordLength > 0)
            stream.write(record.data, 0, (int) record.recordLength);
    }

    /**
     * Tries to find the WKT record in an array of variable
     * length records.
     *
     * @param input               Input to read from to get WKT string data
     * @param vlr                 Array of all variable length records
     * @return                    WKT string found, if any
     */

    static String readWktFromRecords(RandomItemInput input, VariableLengthRecord[] vlr)
        throws Exception {
        // The first matching record wins. The user ID is compared case-insensitively.
        for (VariableLengthRecord record : vlr)
            if (record.userId.equalsIgnoreCase("liblas") && record.recordId == 0x840) {
                // Seeking moves the shared input, so the caller's position is not preserved.
                input.seek(record.dataOffset);
                String wkt = readFixedString(input, (int)record.recordLength);
                return wkt;
            }
        return null;
    }

    /**
     * Creates a variable length record to store the WKT definition
     * string for the specified CRS.
     *
     * @param crsName     Name of CRS
     * @return            Variable length record, null if none created
     */

    static VariableLengthRecord createWktRecord(String crsName) {
        // Returns null when the CRS is unknown or no WKT can be produced.
        CRS crs = CRS.findCRS(crsName);
        if (crs == null)
            return null;
        if (crs.isCompound()) {
            // need other format support
            Message.print("VariableLengthRecord", "LAS WKT record will be limited to horizontal CRS only because compound WKT is not yet possible");
            crs = crs.getHorizontalComponent();
        }
        String wkt = WellKnownText.writeSpatialReferenceSystem(crs, crs.getTransformationToWGS());
        if (wkt == null)
            return null;
        Message.print("VariableLengthRecord", "Writing WKT '" + wkt + "' for CRS '" + crsName + "'");
        byte[] bytes = HeaderRecord.toFixedBytes(wkt, wkt.length());
        // The record length is taken from the encoded byte count.
        return new VariableLengthRecord(0,"liblas", 2112, bytes.length,
            "OGR variant of OpenGIS WKT SRS", bytes);
    }
}
