/*
 * Decodes and encodes 26-byte little-endian point records: scaled X/Y/Z, the base per-point fields
 * and three 16-bit color channels, followed by any extra attributes the header declares.
 * readPoints seeks to a range of records under the reader's lock, fills one reused CloudPoint per
 * record, filters it through the reader and hands the points it accepts to the consumer.
 * writePoint emits the fixed 26-byte layout. PointRecordFormat3 shares packColor and the three
 * color attributes.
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
import com.torvibex.tool.stream.EndianWriter;

import java.io.BufferedInputStream;
import java.io.OutputStream;

public final class PointRecordFormat2 {

    /**
     * Color channel attributes, also listed in PointRecordFormat3.ATTRIBUTES.
     */
    public static final PointAttribute RED = new PointAttribute("Red",
            3,
            "This field is used when colorizing a LIDAR point using ancillary data, typically from a camera.");

    public static final PointAttribute GREEN = new PointAttribute("Green",
            3,
            "This field is used when colorizing a LIDAR point using ancillary data, typically from a camera.");

    public static final PointAttribute BLUE = new PointAttribute("Blue",
            3,
            "This field is used when colorizing a LIDAR point using ancillary data, typically from a camera.");

    /**
     * The order matches av..av7 in readPoints, and header-declared extras are read from index
     * ATTRIBUTES.length onward, so inserting an entry shifts both.
     */
    public static final PointAttribute[] ATTRIBUTES = {
        PointRecordFormat0.INTENSITY, PointRecordFormat0.FLAGS,
        PointRecordFormat0.CLASSIFICATION, PointRecordFormat0.SCAN_ANGLE_RANK,
        PointRecordFormat0.USER_DATA, PointRecordFormat0.POINT_SOURCE_ID,
        PointRecordFormat2.RED, PointRecordFormat2.GREEN,
        PointRecordFormat2.BLUE
    };



    private PointRecordFormat2() {
    }

    // Packs 8-bit or 16-bit color samples into a 0xRRGGBB value.
    static int packColor(int red, int green, int blue, int colorSampleSize) {
        // Any size other than 8 keeps the high byte of each sample: red 0x1234, green 0xABCD, blue
        // 0x5678 give 0x12AB56. With size 8 the low bytes are kept, so red 0x1234 alone gives
        // 0x340000.
        if (colorSampleSize == 8) {
            return ((red & 0xFF) << 16) | ((green & 0xFF) << 8)
                    | (blue & 0xFF);
        } else {
            return ((red & 0xFF00) << 8) | (green & 0xFF00)
                    | ((blue >> 8) & 0xFF);
        }
    }





    /**
     * Reads indexCount consecutive records starting at record firstIndex. The same CloudPoint and
     * AttributeValue objects are reused for every record, so a consumer that keeps a point sees it
     * overwritten by the next record.
     */
    static void readPoints(LASReader reader, long firstIndex, long indexCount,
            PointCloudProcessor consumer) throws Exception {
        HeaderRecord head = reader.getHeaderRecord();
        // The extra-attribute loop below expects these arrays to hold the given entries first, in
        // order, with header extras after them.
        PointAttribute[] attr =  head.addExtraAttributes(ATTRIBUTES);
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
        AttributeValue[] v =  head.addExtraAttributeValues(new AttributeValue[]{av,
        av0,av1,av2,av3,av4,av5,av6,av7});
        // At least 26 bytes, so every fixed offset below stays in range; when the record length is
        // shorter, bytes past it are never written and read as zero for every record.
        byte[] buf = new byte[Numbers.maxInt(head.pointDataRecordLength,26)];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }
        // Seek and the sequential reads share the reader's input, so they stay under one lock and
        // another read cannot move the position in between.
        synchronized (reader.getLock()) {
            RandomItemInput input = reader.getInput();
            // Byte position of record firstIndex, e.g. offset 227, length 26, firstIndex 10 gives
            // 227 + 260 = 487.
            input.seek(head.offsetToPointData + firstIndex
                    * head.pointDataRecordLength);
            BufferedInputStream in = new BufferedInputStream(
                    input.getInputStream(), 65536);

            for (long idx = 0; idx < indexCount; idx++) {
                // Consumes the full record length, extra bytes included, so each iteration starts
                // on a record boundary.
                for (int i = 0; i < head.pointDataRecordLength; i++) {
                    buf[i] = (byte)in.read();
                }
                int pos;

                point.setX(head.xFromIndex(EndianReader.LITTLE.readBufferInt(buf, 0)));
                point.setY(head.yFromIndex(EndianReader.LITTLE.readBufferInt(buf, 4)));
                point.setZ(head.zFromIndex(EndianReader.LITTLE.readBufferInt(buf, 8)));
                // Intensity is at 12, four one-byte fields at 14-17, point source id at 18, then
                // red, green and blue at 20, 22 and 24.
                av.setInt2(EndianReader.LITTLE.readBufferShort(buf, 12));
                av0.setInt1(EndianReader.LITTLE.readBufferByte(buf, 14));
                av1.setInt1(EndianReader.LITTLE.readBufferByte(buf, 15));
                av2.setInt1(EndianReader.LITTLE.readBufferByte(buf, 16));
                av3.setInt1(EndianReader.LITTLE.readBufferByte(buf, 17));
                av4.setInt2(EndianReader.LITTLE.readBufferShort(buf, 18));
                av5.setInt2(EndianReader.LITTLE.readBufferShort(buf, 20));
                av6.setInt2(EndianReader.LITTLE.readBufferShort(buf, 22));
                av7.setInt2(EndianReader.LITTLE.readBufferShort(buf, 24));

                // Extras start right after the 26 fixed bytes and are packed back to back, each
                // advancing pos by its type's byte size.
                pos =26;
                for (int i = ATTRIBUTES.length; i < attr.length; i++) {
                    PointAttribute a = attr[i];
                    AttributeValue vi = v[i];
                    AttributeValue.readFromBufferTo(buf, pos, a.getType(), vi);
                    vi.sanitize();
                    pos = pos + PointAttributeType.getTypeByteSize(a.getType());
                }

                point.setAttributes(attr, v);

                point.setIntensity(av.getInt2());
                // The reader's color sample size decides which byte of each 16-bit channel ends up
                // in the packed color.
                point.setColor(PointRecordFormat2.packColor(av5.getInt2(),
                     av6.getInt2(), av7.getInt2(),
                    reader.getColorSampleSize()));
                // firstIndex now holds the absolute record number and advances even when
                // containsPoint rejects the point.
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
     * Writes one 26-byte record; flags, classification, scan angle, user data and point source id
     * are written as zero, and extra attributes are not written.
     */
    static void writePoint(OutputStream out, HeaderRecord headerRecord,
            CloudPoint cp) throws Exception {
        EndianWriter.LITTLE.writeStreamInt(out, headerRecord.xToIndex(cp.getX()));
        EndianWriter.LITTLE.writeStreamInt(out, headerRecord.yToIndex(cp.getY()));
        EndianWriter.LITTLE.writeStreamInt(out, headerRecord.zToIndex(cp.getZ()));
        int intensity = cp.getIntensity();
        int color = cp.getColor();
        // Repeating each byte into both halves below turns 0xAB into 0xABAB, so packColor recovers
        // 0xAB on read whenever the sample size is not 8.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        EndianWriter.LITTLE.writeStreamShort(out, intensity);
        EndianWriter.LITTLE.writeStreamByte(out, 0); //flags
        EndianWriter.LITTLE.writeStreamByte(out, 0);
        EndianWriter.LITTLE.writeStreamByte(out, 0);
        EndianWriter.LITTLE.writeStreamByte(out, 0);
        EndianWriter.LITTLE.writeStreamShort(out, 0);
        // 8-bit channels are widened to 16 bits
        EndianWriter.LITTLE.writeStreamShort(out, (r << 8) + r);
        EndianWriter.LITTLE.writeStreamShort(out, (g << 8) + g);
        EndianWriter.LITTLE.writeStreamShort(out, (b << 8) + b);
    }

}
