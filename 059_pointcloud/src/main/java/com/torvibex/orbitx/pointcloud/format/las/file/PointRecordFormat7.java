/*
 * Decodes consecutive 36-byte point records, optionally followed by header-declared extras, and
 * feeds each accepted point to a PointCloudProcessor. The layout is the same 30 bytes of XYZ,
 * intensity, flags, classification, user data, scan angle, source id and GPS time, followed by
 * three 16-bit colour channels. readPoints holds the reader's lock while it seeks to the first
 * record. Then, record by record, it copies bytes into a scratch buffer and decodes fixed fields
 * by a running offset, then extras. It sets intensity and packed colour and filters through
 * reader.containsPoint. The CloudPoint and all value holders are reused across records.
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

/**
 * These ten entries set the decode order; everything the header returns after them is treated as
 * an extra attribute.
 */
public final class PointRecordFormat7 {
    /*
     List of attributes in the point record format 7:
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
        PointRecordFormat2.BLUE
    };

    /**
     * This constructor is private to prevent from instantiation of this
     * class.
     */
    private PointRecordFormat7() {
        // Nothing
    }

    /**
     * Adds up the type sizes of entries from index 10 on. The result is 0 when the header declares
     * no extras, and 1 + 4 = 5 for a 1-byte and a 4-byte extra.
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
        // Extras are read from index ATTRIBUTES.length, so the returned array is expected to begin
        // with the ten fixed attributes in order.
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

        // The holder order must mirror ATTRIBUTES, since setAttributes pairs the two arrays by
        // index.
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
                blue});

        // 30 + 6 = 36 bytes cover the fixed fields. Taking the maximum with the record length lets
        // the copy and the extra reads fit: record length 36 with one 2-byte extra gives 38, and
        // that extra decodes from zeroed bytes.
        int dataBufferSize = Numbers.maxInt(header.pointDataRecordLength, 30 + 6 + extraAttributesByteSize(localAttributes));
        byte[] dataBuffer = new byte[dataBufferSize];

        for(int i=0;i< dataBuffer.length;i++) dataBuffer[i] = 0;

        int p = 0;
        // Seek, reads and close all happen under the reader's lock, so concurrent callers on the
        // same input cannot shift each other's position.
        synchronized (reader.getLock()) {
            RandomItemInput stream = reader.getInput();

            // For firstPointId 3 and 36-byte records the first byte read is offsetToPointData +
            // 108.
            long seek = header.offsetToPointData + firstPointId * header.pointDataRecordLength;
            stream.seek(seek);
            // The 1 << 16 = 65536-byte buffer serves the single-byte reads below.
            InputStream in = new BufferedInputStream(stream.getInputStream(), 1 << 16);

            EndianReader endianness = EndianReader.LITTLE;

            for (long fid = 0; fid < pointCount; fid++) {
                // A whole record is copied on every pass so the stream stays on record boundaries,
                // even when bytes past the decoded fields are present.
                for (p = 0; p < header.pointDataRecordLength; p++) {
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

                // Read all attributes of the point data format 7.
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
                // After GPS time the offset is 30, where the colour channels begin.
                bufferPos += 8;
                red.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                green.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                blue.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                // After blue the offset is 36, the fixed size used for the buffer; extras start
                // here.
                bufferPos += 2;

                // Read extra attributes (e.g user defined)
                for (int k = ATTRIBUTES.length; k < localAttributes.length; k++) {
                    PointAttribute localAttr = localAttributes[k];
                    AttributeValue localValue = localValues[k];
                    // Each extra is decoded by its declared type, sanitized, then skipped by that
                    // type's size, the same amounts extraAttributesByteSize summed.
                    AttributeValue.readFromBufferTo(dataBuffer, bufferPos, localAttr.getType(), localValue);
                    localValue.sanitize();
                    bufferPos += PointAttributeType.getTypeByteSize(localAttr.getType());
                }

                point.setAttributes(localAttributes, localValues);

                // Columns
                point.setIntensity(intensity.getInt2());
                // The colour column is packed from the three 16-bit channels together with the
                // reader's colour sample size.
                point.setColor(PointRecordFormat2.packColor(
                        red.getInt2(),
                        green.getInt2(),
                        blue.getInt2(),
                        reader.getColorSampleSize()
                ));

                // firstPointId is the running record number, so each point carries its position in
                // the point data.
                point.setIndex(firstPointId);

                // Only points accepted by reader.containsPoint reach the processor. The CloudPoint
                // passed is the same instance each time and is overwritten by the next record.
                if (reader.containsPoint(point)) {
                    pointProcessor.processPoint(point);
                }

                // Incremented for rejected points as well, keeping the index in step with the
                // records consumed.
                firstPointId++; // Move counter to the next read point
            }

            in.close();
        }
    }
}
