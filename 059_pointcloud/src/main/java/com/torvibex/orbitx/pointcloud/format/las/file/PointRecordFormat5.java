/*
 * Decodes a run of consecutive point records from a little-endian point data block and passes each
 * decoded point to a PointCloudProcessor. Each record has 63 fixed bytes, followed by any extras
 * the header declares. readPoints takes the reader's lock and seeks once to the first requested
 * record. It then copies one whole record at a time into a scratch buffer and walks that buffer
 * with a running offset: XYZ, seventeen fixed fields, then the extras. One CloudPoint and one
 * AttributeValue per field are refilled for every record, so nothing is allocated per point.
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
 * ATTRIBUTES gives the order in which readPoints decodes the fixed fields. readPoints and
 * extraAttributesByteSize both treat every index at or past ATTRIBUTES.length as an extra, so
 * adding an entry here shifts where the extras begin.
 */
public final class PointRecordFormat5 {
    /*
     Attributes of the point record format (second zone after xyz, all little endian):
     v===========v========================v==========================================================
     Intensity
     FLAGS
     CLASSIFICATION
     SCAN_ANGLE_RANK
     USER_DATA
     POINT_SOURCE_ID
     GPS_TIME
     RED
     GREEN
     BLUE
     WPDI
     BOTWD
     WPS
     RPWL
     xt
     yt
     zt
     */
    public static final PointAttribute[] ATTRIBUTES = {
            PointRecordFormat0.INTENSITY,
            PointRecordFormat0.FLAGS,
            PointRecordFormat0.CLASSIFICATION,
            PointRecordFormat0.SCAN_ANGLE_RANK,
            PointRecordFormat0.USER_DATA,
            PointRecordFormat0.POINT_SOURCE_ID,
            PointRecordFormat1.GPS_TIME,
            PointRecordFormat2.RED,
            PointRecordFormat2.GREEN,
            PointRecordFormat2.BLUE,
            PointRecordFormat4.WAVE_PACKET_DESCRIPTOR_INDEX,
            PointRecordFormat4.BYTE_OFFSET_TO_WAVEFORM_DATA,
            PointRecordFormat4.WAVEFORM_PACKET_SIZE,
            PointRecordFormat4.RETURN_POINT_WAVEFORM_LOCATION,
            PointRecordFormat4.XT,
            PointRecordFormat4.YT,
            PointRecordFormat4.ZT
    };

    /**
     * This constructor is private to prevent from instantiation of this
     * class.
     */
    private PointRecordFormat5 () {
        // Nothing
    }

    /**
     * Sums the byte sizes of only the entries past the first ATTRIBUTES.length, which readPoints
     * decodes itself. With no extras the loop never runs and the result is 0; extras of 4 and 2
     * bytes give 6.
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
        // Extras are looked up from index ATTRIBUTES.length onward, so the code relies on the
        // returned array starting with the fixed attributes in order.
        PointAttribute[] localAttributes = header.addExtraAttributes(ATTRIBUTES);

        CloudPoint point = new CloudPoint();
        AttributeValue intensity = new AttributeValue();
        AttributeValue flags = new AttributeValue();
        AttributeValue classification = new AttributeValue();
        AttributeValue scanAngleRank = new AttributeValue();
        AttributeValue userData = new AttributeValue();
        AttributeValue pointSourceId = new AttributeValue();
        AttributeValue gpsTime = new AttributeValue();
        AttributeValue red = new AttributeValue();
        AttributeValue green = new AttributeValue();
        AttributeValue blue = new AttributeValue();
        AttributeValue wavePacketDescrIndex = new AttributeValue();
        AttributeValue byteOffsetToWaveFormData = new AttributeValue();
        AttributeValue waveformPacketSize = new AttributeValue();
        AttributeValue returnPointWavformLoc = new AttributeValue();
        AttributeValue xt = new AttributeValue();
        AttributeValue yt = new AttributeValue();
        AttributeValue zt = new AttributeValue();

        // These holders follow the order of ATTRIBUTES so that localValues[k] pairs with
        // localAttributes[k] in setAttributes.
        AttributeValue[] localValues = header.addExtraAttributeValues(new AttributeValue[]{
                intensity,
                flags,
                classification,
                scanAngleRank,
                userData,
                pointSourceId,
                gpsTime,
                red,
                green,
                blue,
                wavePacketDescrIndex,
                byteOffsetToWaveFormData,
                waveformPacketSize,
                returnPointWavformLoc,
                xt,
                yt,
                zt});

        // The buffer is the larger of the declared record length and the bytes decoded here (63
        // fixed plus extras), so neither the record copy nor the field reads run past its end.
        // With a record length of 67 and no extras it is max(67, 63) = 67, and the last 4 bytes of
        // each record are copied but never decoded.
        int dataBufferSize = Numbers.maxInt(header.pointDataRecordLength, 59 + 4 + extraAttributesByteSize(localAttributes));
        byte[] dataBuffer = new byte[dataBufferSize];

        // Only the first pointDataRecordLength bytes are ever overwritten, so any tail past them
        // keeps these zeros and fields falling there decode as zero.
        for(int i=0;i< dataBuffer.length;i++) dataBuffer[i] = 0;

        int p = 0;
        // Holding the reader's lock for the whole seek-and-read keeps another thread that shares
        // the input from moving its position mid-run.
        synchronized (reader.getLock()) {
            RandomItemInput stream = reader.getInput();

            // Records have a fixed length, so record firstPointId is reached directly: with
            // offsetToPointData 1000, length 63 and firstPointId 10 the seek lands on 1000 + 630 =
            // 1630.
            long seek = header.offsetToPointData + firstPointId * header.pointDataRecordLength;
            stream.seek(seek);
            InputStream in = new BufferedInputStream(stream.getInputStream(), 1 << 16);

            EndianReader endianness = EndianReader.LITTLE;
            for (long fid = 0; fid < pointCount; fid++) {
                // 59 + 4 -> the size of the point attributes format 5
                for (p = 0; p < header.pointDataRecordLength; p++) {
                    // Copying exactly one full record per point keeps the stream aligned on the
                    // next record, however many of its bytes are decoded.
                    dataBuffer[p] = (byte) in.read(); // Add the point data into the data buffer
                }

                // So we got the point in the buffer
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

                //Read all attributes of the first zone
                intensity.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                flags.setInt1(endianness.readBufferByte(dataBuffer, bufferPos));
                bufferPos += 1;
                classification.setInt1(endianness.readBufferByte(dataBuffer, bufferPos));
                bufferPos += 1;
                scanAngleRank.setInt1(endianness.readBufferByte(dataBuffer, bufferPos));
                bufferPos += 1;
                userData.setInt1(endianness.readBufferByte(dataBuffer, bufferPos));
                bufferPos += 1;
                pointSourceId.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                // GPS time occupies bytes 20 to 27, leaving the offset at 28 for the colour
                // channels.
                gpsTime.setFloat8(endianness.readBufferDouble(dataBuffer, bufferPos));
                bufferPos += 8;
                red.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                green.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                blue.setInt2(endianness.readBufferShort(dataBuffer, bufferPos));
                bufferPos += 2;
                wavePacketDescrIndex.setInt1(endianness.readBufferByte(dataBuffer, bufferPos));
                bufferPos += 1;
                byteOffsetToWaveFormData.setInt8(endianness.readBufferLong(dataBuffer, bufferPos));
                bufferPos += 8;
                waveformPacketSize.setInt4(endianness.readBufferInt(dataBuffer, bufferPos));
                bufferPos += 4;
                returnPointWavformLoc.setFloat4(endianness.readBufferFloat(dataBuffer, bufferPos));
                bufferPos += 4;
                xt.setFloat4(endianness.readBufferFloat(dataBuffer, bufferPos));
                bufferPos += 4;
                yt.setFloat4(endianness.readBufferFloat(dataBuffer, bufferPos));
                bufferPos += 4;
                zt.setFloat4(endianness.readBufferFloat(dataBuffer, bufferPos));
                // After zt the offset is 63 (28 + 6 + 1 + 8 + 4 × 5), the fixed size used when
                // sizing the buffer, and extras begin here.
                bufferPos += 4;

                // Reading extra attributes (e.g user defined)
                for (int k = ATTRIBUTES.length; k < localAttributes.length; k++) {
                    PointAttribute localAttr = localAttributes[k];
                    AttributeValue localValue = localValues[k];
                    // Each extra is decoded by its declared type at the current offset and
                    // sanitized. The offset then advances by that type's size, the same sizes
                    // extraAttributesByteSize summed.
                    AttributeValue.readFromBufferTo(dataBuffer, bufferPos, localAttr.getType(), localValue);
                    localValue.sanitize();
                    bufferPos += PointAttributeType.getTypeByteSize(localAttr.getType());
                }

                point.setAttributes(localAttributes, localValues);

                // Columns
                point.setIntensity(intensity.getInt2());
                point.setColor(PointRecordFormat2.packColor(
                        red.getInt2(),
                        green.getInt2(),
                        blue.getInt2(),
                        reader.getColorSampleSize()
                ));

                // firstPointId serves as the running record number counted from the start of the
                // point data.
                point.setIndex(firstPointId);

                // Only points accepted by reader.containsPoint reach the processor. It receives
                // the same CloudPoint instance every time, overwritten by the next record, so
                // anything it keeps must be copied.
                if (reader.containsPoint(point)) {
                    pointProcessor.processPoint(point);
                }

                // The counter advances for rejected points too, keeping indices matched to record
                // positions.
                firstPointId++; // Move counter to the next read

            }

            in.close();
        }
    }


}
