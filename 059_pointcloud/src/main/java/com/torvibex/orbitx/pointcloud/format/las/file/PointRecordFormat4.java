/*
 * Decodes 57-byte little-endian point records that add waveform packet fields to the GPS-time
 * layout: a descriptor index, a 64-bit byte offset, a packet size, a return location and three
 * parametric line terms. readPoints seeks to the requested record range under the reader's lock,
 * decodes the fixed fields and then header-declared extra attributes into one reused CloudPoint,
 * and passes the points the reader accepts to the consumer. These records carry no color fields,
 * and the class only reads.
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

public final class PointRecordFormat4 {

    /**
     * Waveform attributes listed in ATTRIBUTES; readPoints fills them from bytes 28 through 56.
     */
    public static final PointAttribute WAVE_PACKET_DESCRIPTOR_INDEX
            = new PointAttribute(
                    "WavePacketDescriptorIndex",
                    2,
                    "This value indicates the User Defined Record that is used to describe the "
                    + "waveform packet associated with this LIDAR point.");

    public static final PointAttribute BYTE_OFFSET_TO_WAVEFORM_DATA
            = new PointAttribute(
                    "ByteOffsetToWaveformData",
                    5,
                    "The Byte Offset represents the location of the start of this "
                    + "LIDAR points' waveform packet within the waveform data variable "
                    + "length record");

    public static final PointAttribute WAVEFORM_PACKET_SIZE = new PointAttribute(
                    "WaveformPacketSize",
                    4,
                    "The size, in bytes, of the waveform packet associated with this return.");

    public static final PointAttribute RETURN_POINT_WAVEFORM_LOCATION
            = new PointAttribute(
                    "ReturnPointWaveformLocation",
                    6,
                    "The offset in picoseconds from the first digitized value "
                    + "to the location within the waveform packet that the "
                    + "associated return pulse was detected.");

    /**
     * Xt, Yt and Zt are read as 4-byte floats at offsets 45, 49 and 53.
     */
    public static final PointAttribute XT = new PointAttribute("Xt",
            6,
            "This parameters define a parametric line equation for "
            + "extrapolating points along the associated waveform.");

    public static final PointAttribute YT = new PointAttribute("Yt",
            6,
            "This parameters define a parametric line equation for "
            + "extrapolating points along the associated waveform.");

    public static final PointAttribute ZT = new PointAttribute("Zt",
            6,
            "This parameters define a parametric line equation for "
            + "extrapolating points along the associated waveform.");

    /**
     * The order matches av..av12 in readPoints; header extras are read from index
     * ATTRIBUTES.length onward.
     */
    public static final PointAttribute[] ATTRIBUTES = {
        PointRecordFormat0.INTENSITY, PointRecordFormat0.FLAGS,
        PointRecordFormat0.CLASSIFICATION, PointRecordFormat0.SCAN_ANGLE_RANK,
        PointRecordFormat0.USER_DATA, PointRecordFormat0.POINT_SOURCE_ID,
        PointRecordFormat1.GPS_TIME, WAVE_PACKET_DESCRIPTOR_INDEX,
        BYTE_OFFSET_TO_WAVEFORM_DATA, WAVEFORM_PACKET_SIZE,
        RETURN_POINT_WAVEFORM_LOCATION, XT, YT, ZT
    };

    private PointRecordFormat4() {
    }

    /**
     * Reads indexCount records starting at record firstIndex; the point and its values are reused,
     * so each record overwrites what the consumer saw before.
     */
    static void readPoints(LASReader reader, long firstIndex, long indexCount,
            PointCloudProcessor consumer) throws Exception {
        HeaderRecord head = reader.getHeaderRecord();
        PointAttribute[] attr = head.addExtraAttributes(ATTRIBUTES);
        CloudPoint point = new CloudPoint();
        AttributeValue av = new AttributeValue();
        AttributeValue av0 = new AttributeValue();
        AttributeValue av1 = new AttributeValue();
        AttributeValue av2 = new AttributeValue();
        AttributeValue av3 = new AttributeValue();
        AttributeValue av4 = new AttributeValue();
        AttributeValue av5 = new AttributeValue();
        AttributeValue av6 = new AttributeValue();
        AttributeValue av7 = new AttributeValue();
        AttributeValue av8 = new AttributeValue();
        AttributeValue av9 = new AttributeValue();
        AttributeValue av10 = new AttributeValue();
        AttributeValue av11 = new AttributeValue();
        AttributeValue av12 = new AttributeValue();
        AttributeValue[] v = head.addExtraAttributeValues(new AttributeValue[]{
            av, av0, av1, av2, av3, av4, av5, av6, av7, av8, av9, av10,av11, av12});
        // At least 57 bytes so the last float at 53-56 stays in range; bytes past a shorter record
        // length stay zero.
        byte[] buf = new byte[Numbers.maxInt(head.pointDataRecordLength, 57)];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }
        // Seek and sequential reads share the reader's input, so one lock covers both.
        synchronized (reader.getLock()) {
            RandomItemInput input = reader.getInput();
            // e.g. offset 375, length 57, firstIndex 2 gives 375 + 114 = 489.
            input.seek(head.offsetToPointData + firstIndex
                    * head.pointDataRecordLength);
            BufferedInputStream in = new BufferedInputStream(
                    input.getInputStream(), 65536);

            for (long idx = 0; idx < indexCount; idx++) {
                // Consumes the whole record length, extra bytes included, so each iteration starts
                // on a record boundary.
                for (int i = 0; i < head.pointDataRecordLength; i++) {
                    buf[i] = (byte) in.read();
                }
                int pos;

                point.setX(head.xFromIndex(EndianReader.LITTLE.readBufferInt(buf, 0)));
                point.setY(head.yFromIndex(EndianReader.LITTLE.readBufferInt(buf, 4)));
                point.setZ(head.zFromIndex(EndianReader.LITTLE.readBufferInt(buf, 8)));
                av.setInt2(EndianReader.LITTLE.readBufferShort(buf, 12));
                av0.setInt1(EndianReader.LITTLE.readBufferByte(buf, 14));
                av1.setInt1(EndianReader.LITTLE.readBufferByte(buf, 15));
                av2.setInt1(EndianReader.LITTLE.readBufferByte(buf, 16));
                av3.setInt1(EndianReader.LITTLE.readBufferByte(buf, 17));
                av4.setInt2(EndianReader.LITTLE.readBufferShort(buf, 18));
                // GPS time fills 20-27; the descriptor index is a single byte at 28, so the long
                // and int after it begin at odd offsets 29 and 37.
                av5.setFloat8(EndianReader.LITTLE.readBufferDouble(buf, 20));
                av6.setInt1(EndianReader.LITTLE.readBufferByte(buf, 28));
                av7.setInt8(EndianReader.LITTLE.readBufferLong(buf, 29));
                av8.setInt4(EndianReader.LITTLE.readBufferInt(buf, 37));
                // Four floats fill 41 through 56, ending the fixed part at 57.
                av9.setFloat4(EndianReader.LITTLE.readBufferFloat(buf, 41));
                av10.setFloat4(EndianReader.LITTLE.readBufferFloat(buf, 45));
                av11.setFloat4(EndianReader.LITTLE.readBufferFloat(buf, 49));
                av12.setFloat4(EndianReader.LITTLE.readBufferFloat(buf, 53));

                // Extras start right after the fixed bytes and are packed back to back by type
                // size.
                pos = 57;
                for (int i = ATTRIBUTES.length; i < attr.length; i++) {
                    PointAttribute a = attr[i];
                    AttributeValue vi = v[i];
                    AttributeValue.readFromBufferTo(buf, pos, a.getType(), vi);
                    vi.sanitize();
                    pos = pos + PointAttributeType.getTypeByteSize(a.getType());
                }

                point.setAttributes(attr, v);
                // Only intensity has its own setter; no color is set, and the waveform values
                // reach the consumer only through the attribute arrays.
                point.setIntensity(av.getInt2());
                // Absolute record number; it advances even when containsPoint filters the point
                // out.
                point.setIndex(firstIndex);
                if (reader.containsPoint(point)) {
                    consumer.processPoint(point);
                }
                firstIndex++;
            }
            in.close();
        }
    }

}
