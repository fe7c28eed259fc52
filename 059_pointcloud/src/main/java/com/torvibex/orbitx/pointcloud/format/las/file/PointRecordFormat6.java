/*
 * Decodes consecutive point records with XYZ, intensity, a 2-byte flags field, classification,
 * user data, a 2-byte scan angle, point source id and GPS time. Any header-declared extras follow,
 * and each decoded point goes to a PointCloudProcessor. readPoints seeks once under the reader's
 * lock, then copies one record at a time into a zero-filled scratch buffer and walks it with a
 * running offset. A single CloudPoint and one holder per field are refilled for every record.
 * Besides the attribute array, only the intensity column is set; no colour is packed.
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
 * ATTRIBUTES fixes both the decode order and the number of fixed slots. Any entry the header
 * returns past these seven is handled as an extra.
 */
public final class PointRecordFormat6 {
    /*
     List of attributes in the point record format 6:
     v=================v=========================v=============================================
     Intensity
     FLAGS2
     CLASSIFICATION
     USER_DATA
     SCAN_ANGLE
     POINT_SOURCE_ID
     GPS_TIME
     */
    public static final PointAttribute[] ATTRIBUTES = {
        PointRecordFormat0.INTENSITY,
        PointRecordFormat0.FLAGS2,
        PointRecordFormat0.CLASSIFICATION,
        PointRecordFormat0.USER_DATA,
        PointRecordFormat0.SCAN_ANGLE,
        PointRecordFormat0.POINT_SOURCE_ID,
        PointRecordFormat1.GPS_TIME,
    };

    /**
     * This constructor is private to avoid instantiation of this class.
     */
    private PointRecordFormat6() {
        // Nothing
    }

    /**
     * Counts bytes only for entries beyond the seven fixed ones, giving 0 when the header adds
     * none.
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
        PointAttribute[] localAttributes = header.addExtraAttributes(ATTRIBUTES);

        CloudPoint point = new CloudPoint();

        AttributeValue intensity = new AttributeValue();
        AttributeValue flags2 = new AttributeValue();
        AttributeValue classification = new AttributeValue();
        AttributeValue userData = new AttributeValue();
        AttributeValue scanAngle = new AttributeValue();
        AttributeValue pointSourceId = new AttributeValue();
        AttributeValue gpsTime = new AttributeValue();

        // Holders are listed in ATTRIBUTES order so that index k in localValues matches index k in
        // localAttributes.
        AttributeValue[] localValues = header.addExtraAttributeValues(new AttributeValue[]{
                intensity,
                flags2,
                classification,
                userData,
                scanAngle,
                pointSourceId,
                gpsTime});

        // The fixed fields span 30 bytes: 12 for XYZ and 18 for the rest. With a 30-byte record
        // and one 4-byte extra the buffer is 34 bytes, and that extra reads the last 4 bytes,
        // which stay zero.
        int dataBufferSize = Numbers.maxInt(header.pointDataRecordLength, 22 + 8 + extraAttributesByteSize(localAttributes));
        byte[] dataBuffer = new byte[dataBufferSize];

        for(int i=0;i< dataBuffer.length;i++) dataBuffer[i] = 0;

        int p = 0;
        // The lock covers seek, reads and close, so readers sharing this input cannot interleave
        // their positions.
        synchronized (reader.getLock()) {
            RandomItemInput stream = reader.getInput();

            // With 30-byte records and firstPointId 5, reading starts at offsetToPointData + 150.
            long seek = header.offsetToPointData + firstPointId * header.pointDataRecordLength;
            stream.seek(seek);
            InputStream in = new BufferedInputStream(stream.getInputStream(), 1 << 16);

            EndianReader endianReader = EndianReader.LITTLE;
            for (long fid = 0; fid < pointCount; fid++) {
                // Each pass copies exactly pointDataRecordLength bytes, so the next record starts
                // at the stream's current position.
                for (p = 0; p < header.pointDataRecordLength; p++) {
                    dataBuffer[p] = (byte) in.read(); // Add the point data into the data buffer
                }

                int index = 0;
                int bufferPos = 0;

                // Read XYZ
                index = endianReader.readBufferInt(dataBuffer, bufferPos);
                bufferPos += 4;
                point.setX(header.xFromIndex(index));
                index = endianReader.readBufferInt(dataBuffer, bufferPos);
                bufferPos += 4;
                point.setY(header.yFromIndex(index));
                index = endianReader.readBufferInt(dataBuffer, bufferPos);
                bufferPos += 4;
                point.setZ(header.zFromIndex(index));

                // Read all attributes of the point record format 6
                intensity.setInt2(endianReader.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                flags2.setInt2(endianReader.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                classification.setInt1(endianReader.readBufferByte(dataBuffer, bufferPos));
                bufferPos += 1;
                userData.setInt1(endianReader.readBufferByte(dataBuffer, bufferPos));
                bufferPos += 1;
                scanAngle.setInt2(endianReader.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                pointSourceId.setInt2(endianReader.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                // After GPS time the offset stands at 30: 12 for XYZ, then 2 + 2 + 1 + 1 + 2 + 2 +
                // 8.
                gpsTime.setFloat8(endianReader.readBufferDouble(dataBuffer, bufferPos));
                bufferPos += 8;

                // Reading extra attributes (e.g user defined)
                for (int k = ATTRIBUTES.length; k < localAttributes.length; k++) {
                    PointAttribute localAttr = localAttributes[k];
                    AttributeValue localVal = localValues[k];
                    // Extras are decoded in header order by declared type, sanitized, and stepped
                    // over by their type size.
                    AttributeValue.readFromBufferTo(dataBuffer, bufferPos, localAttr.getType(), localVal);
                    localVal.sanitize();
                    bufferPos += PointAttributeType.getTypeByteSize(localAttr.getType());
                }

                point.setAttributes(localAttributes, localValues);
                point.setIntensity(intensity.getInt2());
                // The point gets its absolute record number; the counter below is incremented
                // whether or not the point is accepted.
                point.setIndex(firstPointId);

                // The processor gets the same reused CloudPoint each time, so values it keeps must
                // be copied before the next record overwrites them.
                if (reader.containsPoint(point)) {
                    pointProcessor.processPoint(point);
                }

                firstPointId++; // Go to the next point
            }

            in.close();
        }
    }
}
