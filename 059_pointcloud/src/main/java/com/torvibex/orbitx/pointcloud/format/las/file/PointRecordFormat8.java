/*
 * Decodes consecutive 38-byte point records and passes each accepted point to a
 * PointCloudProcessor. The layout is XYZ, intensity, flags, classification, user data, scan angle,
 * source id, GPS time, red, green, blue and a 16-bit NIR value, followed by any header-declared
 * extras. readPoints takes the reader's lock and seeks once. It then repeatedly copies a full
 * record into a zero-filled buffer and decodes it by running offset. It sets intensity and packed
 * colour, and hands the reused CloudPoint on when reader.containsPoint accepts it. NIR is the one
 * field defined here rather than borrowed from the other format classes.
 */
package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.stream.EndianReader;

import java.io.BufferedInputStream;
import java.io.InputStream;

public final class PointRecordFormat8 {
    /*
    List of attributes in point data format 8:
    v=================v=========================v=============================================
    Intensity
    FLAGS2
    CLASSIFICATION
    USER_DATA
    SCAN_ANGLE
    POINT_SOURCE_ID
    GPS_TIME
    RED
    GREEN
    BLUE
    NIR
    */
    public static final PointAttribute NIR = new PointAttribute("Nir", 3, "Near infrared value.");

    /**
     * NIR is the eleventh and last fixed entry, so extras start at index 11. Its value reaches the
     * point only through the attribute array, not through a dedicated CloudPoint column.
     */
    public static final PointAttribute[] ATTRIBUTES = {
        PointRecordFormat0.INTENSITY,
        PointRecordFormat0.FLAGS2,
        PointRecordFormat0.CLASSIFICATION,
        PointRecordFormat0.USER_DATA,
        PointRecordFormat0.SCAN_ANGLE,
        PointRecordFormat0.POINT_SOURCE_ID,
        PointRecordFormat1.GPS_TIME,
        PointRecordFormat2.RED,
        PointRecordFormat2.GREEN,
        PointRecordFormat2.BLUE,
        NIR
    };

    /**
    * This constructor is private to prevent from instantiation of this
    * class.
    */
    private PointRecordFormat8() {
        // Nothing
    }

    /**
     * Sums the type sizes of entries from index 11 on, returning 0 when the header declares no
     * extras.
     */
    private static int extraAttributesByteSize(PointAttribute[] attributes) {
        int size = 0;
        for (int k = ATTRIBUTES.length; k < attributes.length; k++) {
            size += PointAttributeType.getTypeByteSize(attributes[k].getType());
        }
        return size;
    }

    static void readPoints(LASReader reader, long firstPointId, long pointCount, PointCloudProcessor pointProcessor) throws Exception {
        HeaderRecord header = reader.getHeaderRecord();
        // Because extras are read from index ATTRIBUTES.length, the returned array must start with
        // the eleven fixed attributes in order.
        PointAttribute[] localAttributes = header.addExtraAttributes(ATTRIBUTES);

        CloudPoint point = new CloudPoint();

        AttributeValue intensity = new AttributeValue();
        AttributeValue flags2 = new AttributeValue();
        AttributeValue classification = new AttributeValue();
        AttributeValue userData = new AttributeValue();
        AttributeValue scanAngle = new AttributeValue();
        AttributeValue pointSourceId = new AttributeValue();
        AttributeValue gpsTime = new AttributeValue();
        AttributeValue red = new AttributeValue();
        AttributeValue green = new AttributeValue();
        AttributeValue blue = new AttributeValue();
        AttributeValue nir = new AttributeValue();

        // Holders are given in ATTRIBUTES order, with nir last, so localValues[k] matches
        // localAttributes[k].
        AttributeValue[] localValues = header.addExtraAttributeValues(new AttributeValue[]{
        intensity,
        flags2,
        classification,
        userData,
        scanAngle,
        pointSourceId,
        gpsTime,
        red,
        green,
        blue,
        nir});

        // 34 + 4 = 38 bytes are decoded before extras. With a record length of 38 and a 4-byte
        // extra the buffer becomes 42, and the extra decodes from bytes that stay zero.
        int dataBufferSize = Numbers.maxInt(header.pointDataRecordLength, 34 + 4 + extraAttributesByteSize(localAttributes));
        byte[] dataBuffer = new byte[dataBufferSize];

        for(int i=0;i< dataBuffer.length;i++) dataBuffer[i] = 0;

        int p = 0;
        // The lock spans seek, all reads and close, so another thread using the same input cannot
        // move its position during the run.
        synchronized (reader.getLock()) {
            RandomItemInput rin = reader.getInput();

            // With 38-byte records and firstPointId 100 the seek target is offsetToPointData +
            // 3800.
            long seek = header.offsetToPointData + firstPointId * header.pointDataRecordLength;
            rin.seek(seek);
            InputStream in = new BufferedInputStream(rin.getInputStream(), 1 << 16);

            EndianReader endianness = EndianReader.LITTLE;
            for (long fid = 0; fid < pointCount; fid++) {
                // 34 + 4 -> the size of the point attributes format 8
                for (p = 0; p < header.pointDataRecordLength; p++) {
                    // Exactly pointDataRecordLength bytes are copied per record, so the stream
                    // stays aligned on the next record whatever the decoded size.
                    dataBuffer[p] = (byte) in.read(); // Add the point data into the data buffer
                }

                int index;
                int bufferPos = 0;

                // Read XYZ
                index = endianness.readBufferInt(dataBuffer, bufferPos);
                bufferPos += 4;
                point.setX(header.xFromIndex(index));
                index = endianness.readBufferInt(dataBuffer, bufferPos);
                bufferPos += 4;
                point.setY(header.yFromIndex(index));
                index = endianness.readBufferInt(dataBuffer, bufferPos);
                bufferPos += 4;
                point.setZ(header.zFromIndex(index));

                //Read all attributes of the point data format 8.
                intensity.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                flags2.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                classification.setInt1(endianness.readBufferByte(dataBuffer, bufferPos));
                bufferPos += 1;
                userData.setInt1(endianness.readBufferByte(dataBuffer, bufferPos));
                bufferPos += 1;
                scanAngle.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                pointSourceId.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                gpsTime.setFloat8(endianness.readBufferDouble(dataBuffer, bufferPos));
                // After GPS time the offset is 30; the three colour channels then bring it to 36.
                bufferPos += 8;
                red.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                green.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                blue.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                // NIR occupies bytes 36 and 37, leaving the offset at 38, where extras begin.
                nir.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;

                // Read extra attributes (e.g user defined)
                for (int k = ATTRIBUTES.length; k < localAttributes.length; k++) {
                    PointAttribute localAttr = localAttributes[k];
                    AttributeValue localValue = localValues[k];
                    // Each extra is decoded by its declared type and sanitized. The offset then
                    // advances by that type's size, matching extraAttributesByteSize.
                    AttributeValue.readFromBufferTo(dataBuffer, bufferPos, localAttr.getType(), localValue);
                    localValue.sanitize();
                    bufferPos += PointAttributeType.getTypeByteSize(localAttr.getType());
                }

                point.setAttributes(localAttributes, localValues);

                // Columns
                point.setIntensity(intensity.getInt2());
                // Colour is packed from the three 16-bit channels and the reader's colour sample
                // size; NIR is not part of it.
                point.setColor(PointRecordFormat2.packColor(
                        red.getInt2(),
                        green.getInt2(),
                        blue.getInt2(),
                        reader.getColorSampleSize()
                ));

                // The absolute record number is stored on the point before the filter runs.
                point.setIndex(firstPointId);

                // The processor receives the same CloudPoint instance on every call, so it must
                // copy any values it keeps beyond this call.
                if (reader.containsPoint(point)) {
                    pointProcessor.processPoint(point);
                }

                // Advances even for rejected points, so indices stay tied to record positions.
                firstPointId++; // Move the counter to the next point
            }

            in.close();
        }
    }
}
