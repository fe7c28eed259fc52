/*
 * Decodes and encodes 34-byte little-endian point records that extend the PointRecordFormat2
 * layout with a GPS time double between the point source id and the color channels. readPoints
 * seeks to the requested record range under the reader's lock, decodes the fixed fields and then
 * header-declared extra attributes into one reused CloudPoint, and passes the points the reader
 * accepts to the consumer. writePoint emits the fixed 34-byte layout and takes the GPS time from
 * the point's named attribute. Colors are packed by PointRecordFormat2.packColor.
 */
package com.torvibex.orbitx.pointcloud.format.las.file;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedInputStream;
import java.io.OutputStream;

public final class PointRecordFormat3 {

    /**
     * The order matches av..av8 in readPoints; header extras are read from index ATTRIBUTES.length
     * onward.
     */
    public static final PointAttribute[] ATTRIBUTES = {
        PointRecordFormat0.INTENSITY, PointRecordFormat0.FLAGS,
        PointRecordFormat0.CLASSIFICATION, PointRecordFormat0.SCAN_ANGLE_RANK,
        PointRecordFormat0.USER_DATA, PointRecordFormat0.POINT_SOURCE_ID,
        PointRecordFormat1.GPS_TIME,
        PointRecordFormat2.RED, PointRecordFormat2.GREEN,
        PointRecordFormat2.BLUE
    };


    private PointRecordFormat3() {
    }

    /**
     * Reads indexCount records starting at record firstIndex; the point and its attribute values
     * are reused objects that each following record overwrites.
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
        AttributeValue[] v = head.addExtraAttributeValues(new AttributeValue[]{
            av, av0, av1, av2, av3, av4, av5, av6, av7, av8});
        // At least 34 bytes so every fixed offset stays in range; bytes past a shorter record
        // length stay zero for every record.
        byte[] buf = new byte[Numbers.maxInt(head.pointDataRecordLength, 34)];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }
        // Seek and sequential reads share the reader's input, so one lock covers both.
        synchronized (reader.getLock()) {
            RandomItemInput input = reader.getInput();
            // e.g. offset 375, length 34, firstIndex 4 gives 375 + 136 = 511.
            input.seek(head.offsetToPointData + firstIndex
                    * head.pointDataRecordLength);
            BufferedInputStream in = new BufferedInputStream(
                    input.getInputStream(), 65536);

            for (long idx = 0; idx < indexCount; idx++) {
                // Consumes the whole record length, so the next iteration starts on a record
                // boundary.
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
                // GPS time fills bytes 20-27 as a double, which moves red, green and blue to 28,
                // 30 and 32.
                av5.setFloat8(EndianReader.LITTLE.readBufferDouble(buf, 20));
                av6.setInt2(EndianReader.LITTLE.readBufferShort(buf, 28));
                av7.setInt2(EndianReader.LITTLE.readBufferShort(buf, 30));
                av8.setInt2(EndianReader.LITTLE.readBufferShort(buf, 32));


                // Extras start right after the 34 fixed bytes and are packed back to back by type
                // size.
                pos = 34;
                for (int i = ATTRIBUTES.length; i < attr.length; i++) {
                    PointAttribute a = attr[i];
                    AttributeValue vi = v[i];
                    AttributeValue.readFromBufferTo(buf, pos, a.getType(), vi);
                    vi.sanitize();
                    pos = pos + PointAttributeType.getTypeByteSize(a.getType());
                }

                point.setAttributes(attr, v);
                point.setIntensity(av.getInt2());
                point.setColor(PointRecordFormat2.packColor(av6.getInt2(),
                      av7.getInt2(), av8.getInt2(),
                        reader.getColorSampleSize()));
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

    /**
     * Writes one 34-byte record; flags, classification, scan angle, user data and point source id
     * are written as zero, and extra attributes are not written.
     */
    static void writePoint(OutputStream out, HeaderRecord headerRecord,
            CloudPoint cp) throws Exception {
        EndianWriter.LITTLE.writeStreamInt(out, headerRecord.xToIndex(cp.getX()));
        EndianWriter.LITTLE.writeStreamInt(out, headerRecord.yToIndex(cp.getY()));
        EndianWriter.LITTLE.writeStreamInt(out, headerRecord.zToIndex(cp.getZ()));
        int intensity = cp.getIntensity();
        int color = cp.getColor();
        // Each 8-bit channel is later repeated into both bytes of its 16-bit slot, e.g. 0x7F
        // becomes 0x7F7F.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        // A point without a GPS time attribute gets StandardAttributes.DEFAULT_GPS_TIME, so the
        // 8-byte slot is always written and the record keeps its 34 bytes.
        AttributeValue av = cp.getNamedAttributeValue(StandardAttributes.GPS_TIME
                .getName());
        if (av == null) {
            av = StandardAttributes.DEFAULT_GPS_TIME;
        }
        EndianWriter.LITTLE.writeStreamShort(out, intensity);
        EndianWriter.LITTLE.writeStreamByte(out, 0); //flags
        EndianWriter.LITTLE.writeStreamByte(out, 0);
        EndianWriter.LITTLE.writeStreamByte(out, 0);
        EndianWriter.LITTLE.writeStreamByte(out, 0);
        EndianWriter.LITTLE.writeStreamShort(out, 0);
        EndianWriter.LITTLE.writeStreamDouble(out, av.getFloat8());
        // 8-bit channels are widened to 16 bits
        EndianWriter.LITTLE.writeStreamShort(out, (r << 8) + r);
        EndianWriter.LITTLE.writeStreamShort(out, (g << 8) + g);
        EndianWriter.LITTLE.writeStreamShort(out, (b << 8) + b);
    }

}
