package com.torvibex.orbit.core.object.spatial.format;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ByteArrayOutput;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/** 
 * BLOB representation of spatial objects.<br>
 * Used to save spatial objects into any DBMS.<br>
 * This is for all the DBMS that store BLOBs in a raw format.<br>
 * <br><br>
 * Structure of the BLOB :<br>
 * Offset | Size | Description<br>
 *   0    |  1   | Marker byte 72 (H)<br>
 *   1    |  1   | Spatial object BLOB version (1)<br>
 *   2    |  1   | Object type 0=null, 1=point, 2=line, 3=area<br>
 *   3    |  1   | Coordinate type, 20=2D, 21=2DM, 30=3D, 31=3DM<br>
 *   4    |  *   | Object specific field<br>
 * Point object :<br>
 *   4    |  4   | Number of coordinates<br>
 *   8    | any  | Coordinates in binary format (length depends on coordinate type)<br>
 * Line or area object :<br>
 *   4    |  4   | Number of segments<br>
 *   8    |  *   | Segments<br>
 * Structure of a segment :<br>
 *   0    |  1   | Segment type 1=MOVE_TO, 2=LINE_TO, 3=ARC_TO, 5=QUAD_TO, 6=BCURVE_TO, 7=CLOSE_TO<br>
 *   1    | any  | Coordinates in binary format<br>
 * Structure of a coordinate with only two components (x, y) :<br>
 *   0    |  8   | x<br>
 *   8    |  8   | y<br>
 * Structure of a coordinate with three components (x, y, z) :<br>
 *   0    |  8   | x<br>
 *   8    |  8   | y<br>
 *   16   |  8   | z<br>
 * Structure of a coordinate with three components (x, y, m) :<br>
 *   0    |  8   | x<br>
 *   8    |  8   | y<br>
 *   16   |  8   | m<br>
 * Structure of a coordinate with four components (x, y, z, m) :<br>
 *   0    |  8   | x<br>
 *   8    |  8   | y<br>
 *   16   |  8   | z<br>
 *   24   |  8   | m<br>
 *
 * History of versions :<br>
 *   Version 1 :<br>
 *      72  (B) - Marker byte (H)<br>
 *      1   (B) - Version<br>
 *      0   (B) - Object type 0x00=null 0x01=point 0x02=line 0x03=area<br>
 *      * (V)   - Object specific definition<br>
 * <br>
 */

public final class FormatBLOB {

    //##################################
    // Constructor
    //##################################
    //Must not be instantiated
    private FormatBLOB() {
    }

    //##################################
    // Private methods - General
    //##################################
    /**
     * Get the coordinate type from the coordinate model.<br>
     * It can be 2D (20), 2DM (21), 3D (30) or 3DM (31).<br>
     *
     * @param model CoordinateModel The coordinate model.
     * @return int The coordinate type.
     */
    private static int getCoordinateType(CoordinateModel model) {
        // The type code is ten times the number of spatial dimensions, plus one when m is present.
        // A model with x, y and m gives 2*10+1 = 21, and one with x, y, z and m gives 31.
        boolean m = model.hasComponent("m");
        boolean z = model.hasComponent("z");
        if (z && m) {
            return 31;
        } else if (z) {
            return 30;
        } else if (m) {
            return 21;
        }
        return 20;
    }

    /**
     * Components are written as 8-byte doubles in the order x, y, z, m, and readCoordinate must
     * read them in the same order. A 3DM coordinate takes 32 bytes and a 2D one takes 16.
     */
    private static void writeCoordinate(ItemOutput out, Coordinate c, int coordType) throws Exception {
        out.writeDouble(c.getX());
        out.writeDouble(c.getY());
        if (coordType == 30 || coordType == 31) {
            out.writeDouble(c.getZ());
        }
        if (coordType == 21 || coordType == 31) {
            out.writeDouble(c.getM());
        }
    }

    private static Coordinate readCoordinate(ItemInput in, int coordType, CoordinateModel model) throws Exception {
        double x = in.readDouble();
        double y = in.readDouble();
        // A component the coordinate type does not carry is set to 0.0 in the created coordinate.
        double z = 0.0;
        if (coordType == 30 || coordType == 31) {
            z = in.readDouble();
        }
        double m = 0.0;
        if (coordType == 21 || coordType == 31) {
            m = in.readDouble();
        }
        return model.createXYZM(x, y, z, m);
    }

    //##################################
    // Private methods - points
    //##################################
    private static SpatialPoint readPoint(ItemInput in, int coordType, CoordinateModel model) throws Exception {
        // A negative count is rejected before any coordinate is read. A zero count gives a point
        // with an empty coordinate array.
        int coordCount = in.readInt();
        if (coordCount < 0) {
            throw new RuntimeException("FormatBLOB : Invalid coordinate count " + coordCount);
        }
        List<Coordinate> coords = new ArrayList<Coordinate>();
        for (int i = 0; i < coordCount; i++) {
            coords.add(readCoordinate(in, coordType, model));
        }
        Coordinate[] coord = coords.toArray(new Coordinate[coords.size()]);
        return new SpatialPoint(model, coord);
    }

    //##################################
    // Private methods - paths
    //##################################
    private static void writePath(ItemOutput out, SpatialPath path, int coordType) throws Exception {
        SPath pathData = path.getPath();
        int segCount = pathData.getSegmentCount();
        // The count comes before the segments so readPath knows how many to read. The loop takes
        // exactly segCount segments from the iterator.
        out.writeInt(segCount);
        SegmentIterator it = pathData.getSegmentIterator();
        Segment seg;
        for (int i = 0; i < segCount; i++) {
            seg = it.next();
            byte type = (byte) seg.getType();
            out.writeByte(type);
            // The number of coordinates after each type byte is not stored. Writer and reader both
            // derive it from the type through SegmentUtil, so they must agree on it.
            int coordCount = SegmentUtil.getTypeCoordinateCount(type);
            for (int c = 0; c < coordCount; c++) {
                writeCoordinate(out, seg.getCoordinate(c), coordType);
            }
        }
    }

    private static SpatialPath readPath(ItemInput in, int coordType, CoordinateModel model, int spatialType) throws Exception {
        SPath path = new SPath(model);
        int segCount = in.readInt();
        // This array is reused for every segment, so it must hold the largest coordinate count of
        // any segment type. Slots beyond the current segment's count keep values from earlier
        // segments.
        Coordinate[] coord = new Coordinate[3];
        for (int i = 0; i < segCount; i++) {
            byte type = in.readByte();
            int coordCount = SegmentUtil.getTypeCoordinateCount(type);
            for (int c = 0; c < coordCount; c++) {
                coord[c] = readCoordinate(in, coordType, model);
            }
            // A segment the path rejects is reported and dropped. Its coordinates have already
            // been consumed, so the following segments stay aligned.
            try {
                path.addSegment(SegmentUtil.createSegment(type, coord, 0));
            } catch (Exception e) {
                Message.printError("FormatBLOB", e, "Error while adding segment to path");
            }
        }
        // Here spatialType is 1 for a line and 2 for an area; it is not the object type byte of
        // the BLOB.
        if (spatialType == 2) {
            return new SpatialArea(path);
        } else {
            return new SpatialLine(path);
        }
    }

    //##################################
    // Public methods
    //##################################
    public static void write(ItemOutput out, SpatialObject geom) throws Exception {

        // Every form starts with the same 4-byte header: marker, version, object type, coordinate
        // type. For example, a 2D point with one coordinate takes 4 + 4 + 16 = 24 bytes.
        if (geom == null) {
            out.write('H');
            out.write(1);
            out.write(0);
            out.write(0); //Fill the fake coordinate type byte
        } else if (geom instanceof SpatialPoint) {
            out.write('H');
            out.write(1);
            out.write(1);
            int coordType = getCoordinateType(geom.getCoordinateModel());
            out.write(coordType);
            //Write the point data
            SpatialPoint point = (SpatialPoint) geom;
            int coordCount = point.getCoordinateCount();
            out.writeInt(coordCount);
            for (int i = 0; i < coordCount; i++) {
                writeCoordinate(out, point.getCoordinate(i), coordType);
            }
        } else if (geom instanceof SpatialLine) {
            out.write('H');
            out.write(1);
            out.write(2);
            int coordType = getCoordinateType(geom.getCoordinateModel());
            out.write(coordType);
            writePath(out, (SpatialLine) geom, coordType);
        } else if (geom instanceof SpatialArea) {
            out.write('H');
            out.write(1);
            out.write(3);
            int coordType = getCoordinateType(geom.getCoordinateModel());
            out.write(coordType);
            writePath(out, (SpatialArea) geom, coordType);
        } else {
            throw new RuntimeException("FormatBLOB : Spatial object type " + geom.getClass().getName() + " not supported");
        }

    }

    public static byte[] write(SpatialObject geom) throws Exception {
        ByteArrayOutput out = new ByteArrayOutput(new byte[1024], "SpatialBLOB");
        write(out, geom);
        return out.copyBuffer();
    }

    public static SpatialObject read(ItemInput in, CoordinateModel model) throws Exception {

        // read() returns an int, so the marker is compared with 'H' as the value 72.
        int b = in.read();
        if (b != 'H') {
            throw new RuntimeException("FormatBLOB : Expected marker byte 72, but found " + b);
        }
        b = in.read();
        if (b != 1) {
            throw new RuntimeException("FormatBLOB : Expected version 1, but found " + b);
        }
        int type = in.read();

        // Even for null the coordinate type byte is consumed, so the input ends up past the full
        // 4-byte header.
        if (type == 0x00) {
            in.read(); //Read the fake coordinate type byte
            return null;
        } else if (type == 0x01) {
            int coordType = in.read();
            return readPoint(in, coordType, model);
        } else if (type == 0x02) {
            int coordType = in.read();
            // Object types 2 and 3 map to spatialType 1 and 2 of readPath.
            return (SpatialLine) readPath(in, coordType, model, 1);
        } else if (type == 0x03) {
            int coordType = in.read();
            return (SpatialArea) readPath(in, coordType, model, 2);
        } else {
            throw new RuntimeException("FormatBLOB : Invalid spatial object type " + type);
        }

    }

    public static boolean canRead(byte[] buffer) {
        if (buffer == null) {
            return false;
        }
        // Only the marker and the version are checked. Three bytes are required, but the object
        // type is not examined.
        if (buffer.length < 3) {
            return false;
        }
        // Java bytes are signed, but 72 and 1 both lie in the positive range, so the comparison
        // with the signed byte holds.
        if (buffer[0] != 'H') {
            return false;
        }
        if (buffer[1] != 1) {
            return false;
        }
        return true;
    }

    public static SpatialObject read(byte[] buffer, CoordinateModel model) throws Exception {
        // The whole array is read from offset 0, and buffer must not be null.
        ByteArrayInput in = new ByteArrayInput(buffer, 0, buffer.length, "SpatialBLOB");
        return read(in, model);
    }

}
