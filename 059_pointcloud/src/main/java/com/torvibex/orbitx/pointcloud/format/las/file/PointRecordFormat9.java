/*
 * Decodes LAS point records of format 9 into one reused CloudPoint and passes each one the reader
 * accepts to a PointCloudProcessor. readPoints takes the header from the LASReader and appends the
 * header's extra attributes after the fourteen fixed ones. It seeks the shared input under the
 * reader's lock and copies one full record per point into a byte buffer. The fixed fields are read
 * from fixed little-endian offsets, and the extra attributes are read in order starting at byte
 * 59.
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

/**
 * Reading support for .LAS point record format 9.
 */

public final class PointRecordFormat9 {
    /**
     * The order of these entries must match the order of the value array in readPoints, because
     * attributes and values are paired by index.
     */
    public static final PointAttribute[] ATTRIBUTES =
        {
            PointRecordFormat0.INTENSITY,
            PointRecordFormat0.FLAGS2,
            PointRecordFormat0.CLASSIFICATION,
            PointRecordFormat0.USER_DATA,
            PointRecordFormat0.SCAN_ANGLE,
            PointRecordFormat0.POINT_SOURCE_ID,
            PointRecordFormat1.GPS_TIME,
            PointRecordFormat4.WAVE_PACKET_DESCRIPTOR_INDEX,
            PointRecordFormat4.BYTE_OFFSET_TO_WAVEFORM_DATA,
            PointRecordFormat4.WAVEFORM_PACKET_SIZE,
            PointRecordFormat4.RETURN_POINT_WAVEFORM_LOCATION,
            PointRecordFormat4.XT,
            PointRecordFormat4.YT,
            PointRecordFormat4.ZT,
        };

    private PointRecordFormat9() {}

    /**
     * Reads point records.
     *
     * @param reader           Reader of the LAS file
     * @param firstToRead      First point ID to read
     * @param number           Number of points to read
     * @param destination      Destination point cloud
     */

    static void readPoints(LASReader reader, long firstToRead, long number,
                                  PointCloudProcessor destination)
        throws Exception {
        // The header supplies the record length, the data offset, the coordinate conversion and
        // any extra attributes.
        HeaderRecord headerRecord = reader.getHeaderRecord();

        // Entries from index ATTRIBUTES.length onward are the header's extra attributes, and both
        // loops below rely on that split.
        PointAttribute[] attributes = headerRecord.addExtraAttributes(ATTRIBUTES);
        CloudPoint point = new CloudPoint();

        // These holders are created once and overwritten for every record, so the processor sees
        // the same objects each time.
        AttributeValue valIntensity = new AttributeValue();          // INT2
        AttributeValue valFlags = new AttributeValue();              // INT2
        AttributeValue valClassification = new AttributeValue();     // INT1
        AttributeValue valUserData = new AttributeValue();           // INT1
        AttributeValue valScanAngle = new AttributeValue();          // INT2
        AttributeValue valPointSourceId = new AttributeValue();      // INT2
        AttributeValue valGpsTime = new AttributeValue();            // FLOAT8
        AttributeValue valWaveDescriptorIndex = new AttributeValue(); // INT1
        AttributeValue valByteOffsetToWave = new AttributeValue();   // INT8
        AttributeValue valWavePacketSize = new AttributeValue();     // INT4
        AttributeValue valReturnLocation = new AttributeValue();     // FLOAT4
        AttributeValue valXt = new AttributeValue();                 // FLOAT4
        AttributeValue valYt = new AttributeValue();                 // FLOAT4
        AttributeValue valZt = new AttributeValue();                 // FLOAT4

        AttributeValue[] values = headerRecord.addExtraAttributeValues(new AttributeValue[]
            {
                valIntensity,
                valFlags,
                valClassification,
                valUserData,
                valScanAngle,
                valPointSourceId,
                valGpsTime,
                valWaveDescriptorIndex,
                valByteOffsetToWave,
                valWavePacketSize,
                valReturnLocation,
                valXt,
                valYt,
                valZt,
            });

        // The fixed part ends at byte 59: X, Y and Z take 12 bytes and the fields up to Zt (at 55,
        // 4 bytes) fill the rest. With two extras of 4 and 2 bytes, recordSize becomes 65.
        int recordSize = 59;
        for (int j = ATTRIBUTES.length; j < attributes.length; j++)
            recordSize = recordSize + PointAttributeType.getTypeByteSize(attributes[j].getType());

        // The buffer is the larger of the declared record length and the parsed size, so parsing
        // extras never runs past the array.
        byte[] buffer = new byte[Numbers.maxInt(headerRecord.pointDataRecordLength, recordSize)];
        for (int j = 0; j < buffer.length; j++)
            buffer[j] = 0;

        // The input's position is shared through the reader, so the seek and all sequential reads
        // stay under one lock.
        synchronized (reader.getLock()) {
            RandomItemInput input = reader.getInput();
            // Points are fixed-size records that start after the header and VLRs. For example, an
            // offset of 375, a length of 59 and a first point of 10 seek to byte 965.
            input.seek(headerRecord.offsetToPointData + firstToRead * headerRecord.pointDataRecordLength);

            BufferedInputStream bis = new BufferedInputStream(input.getInputStream(), 65536);

            for (long i = 0; i < number; i++) {
                // Exactly pointDataRecordLength bytes are consumed per point, so the stream stays
                // aligned to the next record even when the record holds more bytes than are
                // parsed.
                for (int j = 0; j < headerRecord.pointDataRecordLength; j++)
                    buffer[j] = (byte) bis.read();

                // Stored coordinates are little-endian 32-bit integers, which the header converts
                // to real values.
                point.setX(headerRecord.xFromIndex(EndianReader.LITTLE.readBufferInt(buffer, 0)));
                point.setY(headerRecord.yFromIndex(EndianReader.LITTLE.readBufferInt(buffer, 4)));
                point.setZ(headerRecord.zFromIndex(EndianReader.LITTLE.readBufferInt(buffer, 8)));

                valIntensity.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 12));
                valFlags.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 14));
                valClassification.setInt1(EndianReader.LITTLE.readBufferByte(buffer, 16));
                valUserData.setInt1(EndianReader.LITTLE.readBufferByte(buffer, 17));
                valScanAngle.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 18));
                valPointSourceId.setInt2(EndianReader.LITTLE.readBufferShort(buffer, 20));
                valGpsTime.setFloat8(EndianReader.LITTLE.readBufferDouble(buffer, 22));
                valWaveDescriptorIndex.setInt1(EndianReader.LITTLE.readBufferByte(buffer, 30));
                valByteOffsetToWave.setInt8(EndianReader.LITTLE.readBufferLong(buffer, 31));
                valWavePacketSize.setInt4(EndianReader.LITTLE.readBufferInt(buffer, 39));
                valReturnLocation.setFloat4(EndianReader.LITTLE.readBufferFloat(buffer, 43));
                valXt.setFloat4(EndianReader.LITTLE.readBufferFloat(buffer, 47));
                valYt.setFloat4(EndianReader.LITTLE.readBufferFloat(buffer, 51));
                valZt.setFloat4(EndianReader.LITTLE.readBufferFloat(buffer, 55));

                // Extra attribute bytes follow the fixed fields in header order, and each one
                // advances the offset by its type's byte size.
                int offset = 59;
                for (int j = ATTRIBUTES.length; j < attributes.length; j++) {
                    PointAttribute attribute = attributes[j];
                    AttributeValue attributeValue = values[j];
                    AttributeValue.readFromBufferTo(buffer, offset, attribute.getType(), attributeValue);
                    attributeValue.sanitize();
                    offset = offset + PointAttributeType.getTypeByteSize(attribute.getType());
                }

                point.setAttributes(attributes, values);
                point.setIntensity(valIntensity.getInt2());
                // The index is the absolute point number in the file, not a position within this
                // batch.
                point.setIndex(firstToRead);
                // Points the reader rejects are skipped, but firstToRead still advances so later
                // indexes stay correct.
                if (reader.containsPoint(point))
                    destination.processPoint(point);
                firstToRead++;
            }

            bis.close();
        }
    }
}
