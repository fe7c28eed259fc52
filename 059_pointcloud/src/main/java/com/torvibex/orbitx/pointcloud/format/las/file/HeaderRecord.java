package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.TrackedRandomAccessFile;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;
import com.torvibex.tool.stream.RandomAccessFileOutputStream;

import java.io.OutputStream;

/**
 * Header record of a LAS file.
 */

public final class HeaderRecord {

    /**
     * Enables/disables logging.
     */
    public static boolean LOG = false;

    private LASReader reader;
    int fileSignature; // File signature
    int fileSourceID; // File source ID
    int globalEncoding; // Global encoding
    int projectID1; // Project identifier GUID data 1
    int projectID2; // Project identifier GUID data 2
    int projectID3; // Project identifier GUID data 3
    long projectID4; // Project identifier GUID data 4
    int versionMajor; // Version major
    int versionMinor; // Version minor
    byte[] systemIdentifier; // System identifier (32 bytes)
    byte[] generatingSoftware; // Generating software (32 bytes)
    int fileCreationDayOfYear; // File creation day of year
    int fileCreationYear; // File creation year
    int headerSize; // Header size
    int offsetToPointData; // Offset to point data
    int numberOfVLR; // Number of variable length records
    int pointDataFormatID; // Point data format ID
    int pointDataRecordLength; // Point data record length
    int numberOfPointRecords; // Number of point records
    int[] numberOfPointsByReturn; // Number of points by return

    double xScale;
    double yScale;
    double zScale;

    double xOffset;
    double yOffset;
    double zOffset;

    double maxX;
    double minX;
    double maxY;
    double minY;
    double maxZ;
    double minZ;

    // Long version
    long startOfWaveformDataPacketRecord;
    private long startOfFirstExtendedVLR;
    private int numberOfExtendedVLRs;
    long numberOfPointRecords64;
    private long[] pointCountsByReturn64;

    // Internal support
    VariableLengthRecord[] variableLengthRecords;
    private ExtraBytesVLR extraBytesRecord;

    // Well known text
    private String wkt;

    /**
     * Creates a void templated header.
     */
    HeaderRecord() {
    }

    /**
     * Gets the major component of the file format version.
     * @return the major component of the file format version.
     */
    public final int getMajorVersion() {
        return versionMajor;
    }

    /**
     * Gets the minor component of the file format version.
     * @return the minor component of the file format version.
     */
    public final int getMinorVersion() {
        return versionMinor;
    }

    /**
     * Gets the file format version as an integer: minor + major * 10.
     * @return the file format version as an integer.
     */
    public final int getVersion() {
        // Folds the version into one number, so version 1.3 gives 13 and 1.4 gives 14; the checks
        // in read and write compare against these values.
        return getMajorVersion() * 10 + getMinorVersion();
    }

    /**
     * Gets the bounds indicated in the header.
     * @return the coordinate bounds declared in the header.
     */
    public final SpatialBounds getBounds() {
        // A header whose six bounds are all exactly zero is taken to declare no bounds, and an
        // empty bounds object is returned instead of a single point at the origin.
        boolean noBounds =
            minX == 0.0 &&
            minY == 0.0 &&
            minZ == 0.0 &&
            maxX == 0.0 &&
            maxY == 0.0 &&
            maxZ == 0.0;
        SpatialBounds bounds = new SpatialBounds();
        if (!noBounds) {
            bounds.addXYZ(minX, minY, minZ);
            bounds.addXYZ(maxX, maxY, maxZ);
        }
        return bounds;
    }

    /**
     * Reads the header record.
     * @param reader LAS reader owning the header record.
     * @return read header record.
     * @throws Exception if something wrong happens.
     */
    static HeaderRecord read(LASReader reader) throws Exception {
        boolean log = LOG;
        HeaderRecord h = new HeaderRecord();
        h.reader = reader;
        // The reader's input is shared and reading moves its position, so the whole header is read
        // under the reader lock.
        synchronized (reader.getLock()) {
            RandomItemInput ris = reader.getInput();

            // Fields are read strictly in file order from byte 0; moving or reordering any read
            // shifts every later field.
            ris.seek(0);

            h.fileSignature = EndianReader.LITTLE.readInputInt(ris);
            if (log) Message.print("HeaderRecord", "record.fileSignature = " + Integer.toHexString(h.fileSignature));
            h.fileSourceID = EndianReader.LITTLE.readInputShort(ris);
            if (log) Message.print("HeaderRecord", "record.fileSourceID = " + h.fileSourceID);
            h.globalEncoding = EndianReader.LITTLE.readInputShort(ris);
            if (log) Message.print("HeaderRecord", "record.globalEncoding = " + h.globalEncoding);
            h.projectID1 = EndianReader.LITTLE.readInputInt(ris);
            if (log) Message.print("HeaderRecord", "record.projectID1 = " + h.projectID1);
            h.projectID2 = EndianReader.LITTLE.readInputShort(ris);
            if (log) Message.print("HeaderRecord", "record.projectID2 = " + h.projectID2);
            h.projectID3 = EndianReader.LITTLE.readInputShort(ris);
            if (log) Message.print("HeaderRecord", "record.projectID3 = " + h.projectID3);
            h.projectID4 = EndianReader.LITTLE.readInputLong(ris);
            if (log) Message.print("HeaderRecord", "record.projectID4 = " + h.projectID4);
            h.versionMajor = EndianReader.LITTLE.readInputByte(ris);
            if (log) Message.print("HeaderRecord", "record.versionMajor = " + h.versionMajor);
            h.versionMinor = EndianReader.LITTLE.readInputByte(ris);
            if (log) Message.print("HeaderRecord", "record.versionMinor = " + h.versionMinor);
            int version = h.getVersion();
            h.systemIdentifier = new byte[32];
            ris.readBytes(h.systemIdentifier, 0, h.systemIdentifier.length);

            h.generatingSoftware = new byte[32];
            ris.readBytes(h.generatingSoftware, 0, h.generatingSoftware.length);

            h.fileCreationDayOfYear = EndianReader.LITTLE.readInputShort(ris);
            if (log) Message.print("HeaderRecord","record.fileCreationDayOfYear = " + h.fileCreationDayOfYear);
            h.fileCreationYear = EndianReader.LITTLE.readInputShort(ris);
            if (log) Message.print("HeaderRecord","record.fileCreationYear = " + h.fileCreationYear);

            h.headerSize = EndianReader.LITTLE.readInputShort(ris);
            if (log) Message.print("HeaderRecord","record.headerSize = " + h.headerSize);
            h.offsetToPointData = EndianReader.LITTLE.readInputInt(ris);
            if (log) Message.print("HeaderRecord","record.offsetToPointData = " + h.offsetToPointData);
            h.numberOfVLR = EndianReader.LITTLE.readInputInt(ris);
            if (log) Message.print("HeaderRecord","record.numberOfVLR = " + h.numberOfVLR);
            h.pointDataFormatID = EndianReader.LITTLE.readInputByte(ris);
            if (log) Message.print("HeaderRecord","record.pointDataFormatID = " + h.pointDataFormatID);
            h.pointDataRecordLength = EndianReader.LITTLE.readInputShort(ris);
            if (log) Message.print("HeaderRecord","record.pointDataRecordLength = " + h.pointDataRecordLength);
            h.numberOfPointRecords = EndianReader.LITTLE.readInputInt(ris);
            // The point count is logged as an unsigned 32-bit value, so a stored 0xFFFFFFFF shows
            // as 4294967295, not -1.
            if (log) Message.print("HeaderRecord","record.numberOfPointRecords = " + (h.numberOfPointRecords & 0xffffffffL));

            h.numberOfPointsByReturn = new int[5];
            for (int i = 0; i < h.numberOfPointsByReturn.length; i++) {
                h.numberOfPointsByReturn[i] = EndianReader.LITTLE.readInputInt(ris);
            }

            h.xScale = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.xScale = " + h.xScale);
            h.yScale = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.yScale = " + h.yScale);
            h.zScale = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.zScale = " + h.zScale);
            h.xOffset = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.xOffset = " + h.xOffset);
            h.yOffset = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.yOffset = " + h.yOffset);
            h.zOffset = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.zOffset = " + h.zOffset);

            h.maxX = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.maxX = " + h.maxX);
            h.minX = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.minX = " + h.minX);
            h.maxY = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.maxY = " + h.maxY);
            h.minY = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.minY = " + h.minY);
            h.maxZ = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.maxZ = " + h.maxZ);
            h.minZ = EndianReader.LITTLE.readInputDouble(ris);
            if (log) Message.print("HeaderRecord","record.minZ = " + h.minZ);

            if (version >= 13) {
                h.startOfWaveformDataPacketRecord = EndianReader.LITTLE.readInputLong(ris);
                if (log) Message.print("HeaderRecord","record.startOfWaveformDataPacketRecord = " + h.startOfWaveformDataPacketRecord);
            }

            // Allocated for every version so the array is never null; below version 1.4 it stays
            // all zeros.
            h.pointCountsByReturn64 = new long[15];

            if (version >= 14) {
                h.startOfFirstExtendedVLR = EndianReader.LITTLE.readInputLong(ris);
                if (log) Message.print("HeaderRecord","record.startOfFirstExtendedVLR = " + h.startOfFirstExtendedVLR);
                h.numberOfExtendedVLRs = EndianReader.LITTLE.readInputInt(ris);
                if (log) Message.print("HeaderRecord","record.numberOfExtendedVLRs = " + h.numberOfExtendedVLRs);
                h.numberOfPointRecords64 = EndianReader.LITTLE.readInputLong(ris);
                if (log) Message.print("HeaderRecord","record.numberOfPointRecords64 = " + h.numberOfPointRecords64);

                for (int i = 0; i < h.pointCountsByReturn64.length; i++) {
                    h.pointCountsByReturn64[i] = EndianReader.LITTLE.readInputLong(ris);
                }
            } else {
                // Below version 1.4 the 64-bit count comes from the 32-bit field read as unsigned;
                // all size checks below use this value.
                h.numberOfPointRecords64 = h.numberOfPointRecords & 0xffffffffL;
            }

            // Each variable length record has a 54 byte header, so the count can not exceed what the input holds
            long inputLength = ris.getLength();
            // A negative value means the stored unsigned count is above the int range. Example: a
            // 1000-byte input allows at most 1000 / 54 = 18 records.
            if (h.numberOfVLR < 0 || h.numberOfVLR > inputLength / 54) {
                throw new Exception("Invalid number of variable length records: " + (h.numberOfVLR & 0xffffffffL));
            }
            h.variableLengthRecords = new VariableLengthRecord[h.numberOfVLR];
            for (int i = 0; i < h.numberOfVLR; i++) {
                h.variableLengthRecords[i] = VariableLengthRecord.read(ris, false);
            }
            h.extraBytesRecord = null;
            // If several records are accepted as extra bytes records, the last one wins.
            for (int i = 0; i < h.numberOfVLR; i++) {
                VariableLengthRecord vlr = h.variableLengthRecords[i];
                if (ExtraBytesVLR.accepts(vlr)) {
                    Message.print("HeaderRecord","Reading extra bytes at offset " + vlr.getDataOffset() + " size " + vlr.getRecordLength());
                    h.extraBytesRecord = new ExtraBytesVLR(ris, vlr);
                }
            }
            // Reads the WKT only after all variable length records are known, since it is searched
            // for among them.
            h.wkt = VariableLengthRecord.readWktFromRecords(ris, h.variableLengthRecords);
            if (log) Message.print("HeaderRecord","wkt = '" + h.wkt + "'");

            // Check record length
            int recordSize = PointRecordFormat.getDefaultRecordSize(h.pointDataFormatID);
            long fileLength = reader.getInput().getLength();
            long startData = h.offsetToPointData;
            // Point data ends at the earliest of the waveform start, the first extended record
            // start and the end of the file; a zero offset means that section is absent. Example:
            // file length 10000, point data at 375, waveform at 8000 gives 7625 bytes of record
            // data.
            long endData = fileLength;
            if (h.startOfWaveformDataPacketRecord > 0) {
                endData = Numbers.minLong(h.startOfWaveformDataPacketRecord, endData);
            }
            if (h.startOfFirstExtendedVLR > 0) {
                endData = Numbers.minLong(h.startOfFirstExtendedVLR, endData);
            }
            long recordDataSize = endData - startData;
            {
                Message.print("HeaderRecord","File length is " + fileLength + " (" + reader.getInput().hasFile() + ")");

                Message.print("HeaderRecord","Record data start offset is " + startData);
                Message.print("HeaderRecord","Record data end offset is " + endData + " (data size " + recordDataSize + ")");
                Message.print("HeaderRecord","Record length is " + h.pointDataRecordLength);
                Message.print("HeaderRecord","Record count is " + h.numberOfPointRecords64);
            }

            // The record length is only patched when the header declares less than the format's
            // default size, and only to that default when the data size bears it out.
            if (h.pointDataRecordLength < recordSize && h.numberOfPointRecords64 > 0) {
                Message.printWarning("HeaderRecord","Possible wrong record length!");
                Message.print("HeaderRecord","Header record length is " + h.pointDataRecordLength);
                Message.print("HeaderRecord","Specification record length (format " + h.pointDataFormatID + ") is " + recordSize);

                // Example: 2000 bytes of record data and 100 records give 20 bytes per record; a
                // header length of 18 is then patched to 20 if 20 is the format default. A zero
                // record count skips this check.
                int calculatedRecordLength = (int) (recordDataSize / h.numberOfPointRecords64);
                Message.print("HeaderRecord","So calculated record length is " + calculatedRecordLength);
                if (h.numberOfPointRecords64 * calculatedRecordLength != recordDataSize) {
                    Message.printError("HeaderRecord","Total record data size (" + recordDataSize + ") is not a multiple of record count " + h.numberOfPointRecords64);
                }
                if (calculatedRecordLength == recordSize) {
                    Message.printWarning("HeaderRecord","Patched header record length from " + h.pointDataRecordLength + " to " + recordSize);
                    h.pointDataRecordLength = recordSize;
                }
            }

            // When the data is shorter than declared, the count is lowered to the whole records
            // that fit. Example: 7625 bytes with 20-byte records gives 381 records. Only the
            // 64-bit count changes; the 32-bit field keeps its stored value.
            if (recordDataSize < h.numberOfPointRecords64 * h.pointDataRecordLength) {
                Message.printWarning("HeaderRecord","Possible missing record data!");
                Message.print("HeaderRecord","Declared data length is "  + h.numberOfPointRecords64 * h.pointDataRecordLength);
                Message.print("HeaderRecord","File data length is "  + recordDataSize);

                long guessedCount = recordDataSize / (long) h.pointDataRecordLength;

                Message.printWarning("HeaderRecord","Patched header record count from " + h.numberOfPointRecords64 + " to " + guessedCount);
                h.numberOfPointRecords64 = guessedCount;
            }
        }
        return h;
    }

    /**
     * Makes a fixed bytes array.
     * @param string the string to write in the array.
     * @param size final size of the array.
     * @return the array.
     */
    static byte[] toFixedBytes(String string, int size) {
        // Each char keeps only its low 8 bits; longer strings are cut at size and shorter ones are
        // padded with zero bytes. Example: "ABC" with size 5 gives A, B, C, 0, 0.
        byte[] a = new byte[size];
        for (int i = 0; i < Math.min(string.length(), size); i++) {
            a[i] = (byte) string.charAt(i);
        }
        return a;
    }

    /**
     * Writes a header record to an output stream.
     * @param os the output stream.
     * @param h header record to write.
     * @throws Exception if something wrong happens.
     */
    static void write(OutputStream os, HeaderRecord h) throws Exception {
        // Writes the fields in the same order and widths as read. The two identifier arrays must
        // hold at least 32 bytes, the per-return array at least 5 entries and the record array at
        // least numberOfVLR entries.
        EndianWriter.LITTLE.writeStreamInt(os, h.fileSignature);
        EndianWriter.LITTLE.writeStreamShort(os, h.fileSourceID);
        EndianWriter.LITTLE.writeStreamShort(os, h.globalEncoding);
        EndianWriter.LITTLE.writeStreamInt(os, h.projectID1);
        EndianWriter.LITTLE.writeStreamShort(os, h.projectID2);
        EndianWriter.LITTLE.writeStreamShort(os, h.projectID3);
        EndianWriter.LITTLE.writeStreamLong(os, h.projectID4);
        EndianWriter.LITTLE.writeStreamByte(os, h.versionMajor);
        EndianWriter.LITTLE.writeStreamByte(os, h.versionMinor);
        int version = h.getVersion();

        os.write(h.systemIdentifier, 0, 32);
        os.write(h.generatingSoftware, 0, 32);

        EndianWriter.LITTLE.writeStreamShort(os, h.fileCreationDayOfYear);
        EndianWriter.LITTLE.writeStreamShort(os, h.fileCreationYear);
        EndianWriter.LITTLE.writeStreamShort(os, h.headerSize);
        EndianWriter.LITTLE.writeStreamInt(os, h.offsetToPointData);
        EndianWriter.LITTLE.writeStreamInt(os, h.numberOfVLR);
        EndianWriter.LITTLE.writeStreamByte(os, h.pointDataFormatID);
        EndianWriter.LITTLE.writeStreamShort(os, h.pointDataRecordLength);
        EndianWriter.LITTLE.writeStreamInt(os, h.numberOfPointRecords);

        for (int i = 0; i < 5; i++) {
            EndianWriter.LITTLE.writeStreamInt(os, h.numberOfPointsByReturn[i]);
        }

        EndianWriter.LITTLE.writeStreamDouble(os, h.xScale);
        EndianWriter.LITTLE.writeStreamDouble(os, h.yScale);
        EndianWriter.LITTLE.writeStreamDouble(os, h.zScale);
        EndianWriter.LITTLE.writeStreamDouble(os, h.xOffset);
        EndianWriter.LITTLE.writeStreamDouble(os, h.yOffset);
        EndianWriter.LITTLE.writeStreamDouble(os, h.zOffset);
        EndianWriter.LITTLE.writeStreamDouble(os, h.maxX);
        EndianWriter.LITTLE.writeStreamDouble(os, h.minX);
        EndianWriter.LITTLE.writeStreamDouble(os, h.maxY);
        EndianWriter.LITTLE.writeStreamDouble(os, h.minY);
        EndianWriter.LITTLE.writeStreamDouble(os, h.maxZ);
        EndianWriter.LITTLE.writeStreamDouble(os, h.minZ);

        // Fields are written per version as read; the variable length records follow directly
        // after the last field written for the version.
        if (version >= 13) {
            EndianWriter.LITTLE.writeStreamLong(os, h.startOfWaveformDataPacketRecord);
        }
        if (version >= 14) {
            EndianWriter.LITTLE.writeStreamLong(os, h.startOfFirstExtendedVLR);
            EndianWriter.LITTLE.writeStreamInt(os, h.numberOfExtendedVLRs);
            EndianWriter.LITTLE.writeStreamLong(os, h.numberOfPointRecords64);
            for (int i = 0; i < 15; i++) {
                EndianWriter.LITTLE.writeStreamLong(os, h.pointCountsByReturn64 != null ? h.pointCountsByReturn64[i] : 0L);
            }
        }

        for (int i = 0; i < h.numberOfVLR; i++) {
            VariableLengthRecord.write(os, h.variableLengthRecords[i], false);
        }
    }

    // Not supported for 64 bit counts
    static void updateHeader(String path, long count, Coord3dDouble offset, SpatialBounds bounds) throws Exception {

        // Rewrites fields in place by absolute byte offset, leaving the rest of the header as it
        // is.
        TrackedRandomAccessFile raf = new TrackedRandomAccessFile(path, "rw");
        RandomAccessFileOutputStream ros = new RandomAccessFileOutputStream(raf);

        // Offset 107 is the sum of the field widths before the 32-bit point count in the read
        // order: 4+2+2+4+2+2+8+1+1+32+32+2+2+2+4+4+1+2. Only the low 32 bits of count are written.
        raf.seek(107);
        EndianWriter.LITTLE.writeStreamInt(ros, (int) count);

        // Offset 155 is 107 plus the 4-byte count, the five 4-byte per-return counts and the three
        // 8-byte scales, so the scales are left as they are and the offsets come first.
        raf.seek(155);
        EndianWriter.LITTLE.writeStreamDouble(ros, offset.getX());
        EndianWriter.LITTLE.writeStreamDouble(ros, offset.getY());
        EndianWriter.LITTLE.writeStreamDouble(ros, offset.getZ());
        // Bounds go max before min per axis, matching the order in which read takes them.
        EndianWriter.LITTLE.writeStreamDouble(ros, bounds.getMaxX());
        EndianWriter.LITTLE.writeStreamDouble(ros, bounds.getMinX());
        EndianWriter.LITTLE.writeStreamDouble(ros, bounds.getMaxY());
        EndianWriter.LITTLE.writeStreamDouble(ros, bounds.getMinY());
        EndianWriter.LITTLE.writeStreamDouble(ros, bounds.getMaxZ());
        EndianWriter.LITTLE.writeStreamDouble(ros, bounds.getMinZ());

        raf.close();
    }

    /**
     * Converts an integer index as X coordinate value.
     * @param index the integer index.
     * @return the corresponding X coordinate.
     */
    final double xFromIndex(int index) {
        // Example: offset 1000 and scale 0.01 map index 2550 to 1025.5.
        return xOffset + index * xScale;
    }

    /**
     * Converts an integer index as Y coordinate value.
     * @param index the integer index.
     * @return the corresponding Y coordinate.
     */
    final double yFromIndex(int index) {
        return yOffset + index * yScale;
    }

    /**
     * Converts an integer index as Z coordinate value.
     * @param index the integer index.
     * @return the corresponding Z coordinate.
     */
    final double zFromIndex(int index) {
        return zOffset + index * zScale;
    }

    /**
     * Converts a X coordinate value as an integer index.
     * @param value the X coordinate value.
     * @return the corresponding index.
     */
    final int xToIndex(double value) {
        // Rounds to the nearest index. Example: with offset 1000 and scale 0.01, the value
        // 1025.504 gives 2550.4 and so index 2550.
        return (int) Math.round((value - xOffset) / xScale);
    }

    /**
     * Converts a Y coordinate value as an integer index.
     * @param value the Y coordinate value.
     * @return the corresponding index.
     */
    final int yToIndex(double value) {
        return (int) Math.round((value - yOffset) / yScale);
    }

    /**
     * Converts a Z coordinate value as an integer index.
     * @param value the Z coordinate value.
     * @return the corresponding index.
     */
    final int zToIndex(double value) {
        return (int) Math.round((value - zOffset) / zScale);
    }

    /**
     * Gets the CRS of the source file, in WKT format. Return null if none.
     * @return the source file CRS, in WKT format. Return null if none.
     */
    public final String getFileWKT() {
        return wkt;
    }

    /**
     * Gets the CRS of the source file.
     * @return the source file CRS.
     * @throws Exception if the CRS of the source file can not be found.
     */
    public final CRS getFileCRS() throws Exception {
        // A file with no WKT record yields null and no lookup is made.
        if (wkt == null) {
            return null;
        }
        // The CRS is registered under the file name of the owning reader, which read sets.
        return CRSFactory2.addResourceCRS(reader.getFileName(), wkt);
    }

    /**
     * Number of extra fields read as attributes: the fields before the first one without a
     * compatible attribute, as the byte offsets of the fields after it are not known.
     */
    private int getExtraAttributeCount() {
        int count = 0;
        while (count < extraBytesRecord.extraFields.length && extraBytesRecord.extraFields[count].attribute != null) count++;
        return count;
    }

    /**
     * Adds extra attributes defined in the LAS header record.
     * @param attributes base attributes.
     * @return all attributes with the extra attributes added.
     */
    public final PointAttribute[] addExtraAttributes(PointAttribute[] attributes) {
        // With no extra fields the same array is returned, not a copy.
        if (extraBytesRecord == null) {
            return attributes;
        }
        if (getExtraAttributeCount() == 0) {
            return attributes;
        }

        // Base attributes come first, then the extra fields in record order;
        // addExtraAttributeValues keeps the same layout so values line up with attributes.
        PointAttribute[] extendedAttributes = new PointAttribute[attributes.length + getExtraAttributeCount()];
        for (int i = 0; i < attributes.length; i++) {
            extendedAttributes[i] = attributes[i];
        }
        for (int i = 0; i < getExtraAttributeCount(); i++) {
            extendedAttributes[attributes.length + i] = extraBytesRecord.extraFields[i].attribute;
        }
        return extendedAttributes;
    }

    /**
     * Adds extra attribute values defined in the LAS header record.
     * @param values base attribute values.
     * @return all attribute values with the extra attribute values added.
     */
    public final AttributeValue[] addExtraAttributeValues(AttributeValue[] values) {
        if (extraBytesRecord == null) {
            return values;
        }
        if (getExtraAttributeCount() == 0) {
            return values;
        }
        // Each extra field gets a new default value object, so callers can fill them by position
        // without sharing instances.
        AttributeValue[] extendedValues = new AttributeValue[values.length + getExtraAttributeCount()];
        for (int i = 0; i < values.length; i++) {
            extendedValues[i] = values[i];
        }
        for (int i = 0; i < getExtraAttributeCount(); i++) {
            extendedValues[values.length + i] = new AttributeValue();
        }
        return extendedValues;
    }


}
