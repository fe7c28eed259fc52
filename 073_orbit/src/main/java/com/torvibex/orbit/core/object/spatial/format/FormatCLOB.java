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
import com.torvibex.tool.message.Message;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * CLOB representation of spatial objects.<br>
 * Used to save spatial objects into any DBMS.<br>
 * This is for all the DBMS that store CLOBs in an ASCII format.<br>
 * It keeps all the information of the original data.<br>
 * <br>
 * <p><br>
 * Structure of the CLOB : <br>
 * <ul> <li>Any null field : "NULL:"</li> <li>Any geometry field :
 *     "<TYPE>:<SDIM>:<DATA>" (no : in DATA field) <br> </li> </ul>  where :<br> <ul> <li>TYPE is the object type
 *     "POINT", "LINE" or "AREA", in ASCII</li> <li>SDIM is the dimension of the coordinates "2D", "2DM", "3D" or "3DM",
 *     in ASCII</li> <li>DATA is the object specific data</li> </ul> <br> When TYPE is "POINT" <br> <ul> <li>DATA is
 *     "<COUNT>:<COORD>"<br>   where : <br>   <ul>   <li>COUNT is the number of coordinate in the point, saved in
 *     ASCII</li>   <li>COORD is the coordinate data which depends on the SDIM of the object</li>   </ul>
 *     </li> </ul> <br> When TYPE is "LINE" or "AREA" <br> <ul> <li>DATA is "<COUNT>:<SEG>"<br>   where : <br>
 *       <ul>   <li>COUNT is the number of segment in the path, saved in ASCII</li>   <li>SEG is the segment
 *       data which depends on each segment itself</li>   </ul> </li> </ul> <br> Structure of an SEG when segment type
 *     is MOVE_TO, LINE_TO or CLOSE_TO : <br> <ul> <li>TYPE is one byte in ASCII: M, L or C</li> <li>COORD is the
 *     coordinate data which depends on the SDIM of the object</li> </ul> <br> Structure of an SEG when segment type is
 *     ARC_TO, QUAD_TO or BCURVE_TO : <br> <ul> <li>TYPE is one byte in ASCII: A, Q or B</li> <li>COORD is the coordinate
 *     data which depends on the SDIM of the object</li> </ul> <br> Structure of an COORD : <br> <ul> <li>Each
 *     component x,y,z,m is a double precision number in hexadecimal format, ended with ";"</li> <li>Example with 3D :
 *     [0x1.920a0b0c0d0p16;0x1.920a0b0c0d0p16;0x1.920a0b0c0d0p16;]</li> </ul> <br> <br>
 */

public final class FormatCLOB {

    //##################################
    // Constructor
    //##################################
    //Must not be instantiated
    private FormatCLOB() {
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
     * This is the inverse of coordinateTypeFromString. The strings form the SDIM field of the CLOB
     * and must stay in step with it.
     */
    private static String coordinateTypeToString(int coordType) {
        if (coordType == 20) {
            return "2D";
        } else if (coordType == 21) {
            return "2DM";
        } else if (coordType == 30) {
            return "3D";
        } else if (coordType == 31) {
            return "3DM";
        } else {
            throw new RuntimeException("FormatCLOB : Invalid coordinate type " + coordType);
        }
    }

    /**
     * Matching is exact and case-sensitive. Any other string throws, including an empty one from a
     * truncated input.
     */
    private static int coordinateTypeFromString(String str) {
        if (str.equals("2D")) {
            return 20;
        } else if (str.equals("2DM")) {
            return 21;
        } else if (str.equals("3D")) {
            return 30;
        } else if (str.equals("3DM")) {
            return 31;
        } else {
            throw new RuntimeException("FormatCLOB : Invalid coordinate type string '" + str + "'");
        }
    }

    /**
     * Reads up to endChar, which is consumed but not returned. At end of stream the text read so
     * far is returned without error and may be empty; parsing it then throws
     * NumberFormatException.
     */
    private static String readUntil(Reader r, char endChar) throws Exception {
        StringBuilder buf = new StringBuilder();
        int c;
        while ((c = r.read()) >= 0) {
            if (c == endChar) {
                break;
            }
            buf.append((char) c);
        }
        return buf.toString();
    }

    //##################################
    // Private methods - coordinates
    //##################################
    private static void writeCoordinate(Writer out, Coordinate c, int coordType) throws Exception {
        // Double.toHexString keeps every bit of the value, and Double.parseDouble reads it back
        // exactly, including NaN and Infinity. Its output never contains ';' or ':', so the
        // delimiters stay unambiguous. For example, 1.0 is written as "0x1.0p0;".
        out.write(Double.toHexString(c.getX()) + ";");
        out.write(Double.toHexString(c.getY()) + ";");
        if (coordType == 30 || coordType == 31) {
            out.write(Double.toHexString(c.getZ()) + ";");
        }
        if (coordType == 21 || coordType == 31) {
            out.write(Double.toHexString(c.getM()) + ";");
        }
    }

    private static Coordinate readCoordinate(Reader in, int coordType, CoordinateModel model) throws Exception {
        double x = Double.parseDouble(readUntil(in, ';'));
        double y = Double.parseDouble(readUntil(in, ';'));
        // A component the coordinate type does not carry is set to 0.0.
        double z = 0.0;
        if (coordType == 30 || coordType == 31) {
            z = Double.parseDouble(readUntil(in, ';'));
        }
        double m = 0.0;
        if (coordType == 21 || coordType == 31) {
            m = Double.parseDouble(readUntil(in, ';'));
        }
        return model.createXYZM(x, y, z, m);
    }

    //##################################
    // Private methods - paths
    //##################################
    private static void writePath(Writer out, SpatialPath path, int coordType) throws Exception {
        SPath pathData = path.getPath();
        int segCount = pathData.getSegmentCount();
        // Only the count is followed by ':'. Each segment is its letter followed directly by its
        // coordinates. For example, a 2D line from (0,0) to (1,1) is
        // "LINE:2D:2:M0x0.0p0;0x0.0p0;L0x1.0p0;0x1.0p0;".
        out.write(Integer.toString(segCount) + ":");
        SegmentIterator it = pathData.getSegmentIterator();
        Segment seg;
        byte type;
        for (int i = 0; i < segCount; i++) {
            seg = it.next();
            type = (byte) seg.getType();
            // 1=MOVE_TO, 2=LINE_TO, 3=ARC_TO, 5=QUAD_TO, 6=BCURVE_TO, 7=CLOSE_TO
            if (type == 1) {
                out.write('M');
            } else if (type == 2) {
                out.write('L');
            } else if (type == 3) {
                out.write('A');
            } else if (type == 5) {
                out.write('Q');
            } else if (type == 6) {
                out.write('B');
            } else if (type == 7) {
                out.write('C');
            } else {
                throw new RuntimeException("FormatCLOB : Invalid segment type " + type);
            }
            // The coordinate count per segment is not written. readPath derives it from the same
            // type through SegmentUtil.
            int coordCount = SegmentUtil.getTypeCoordinateCount(type);
            for (int c = 0; c < coordCount; c++) {
                writeCoordinate(out, seg.getCoordinate(c), coordType);
            }
        }
    }

    private static SpatialPath readPath(Reader in, int coordType, CoordinateModel model, int spatialType) throws Exception {
        SPath path = new SPath(model);
        int segCount = Integer.parseInt(readUntil(in, ':'));
        // This array is reused for every segment, so it must hold the largest coordinate count of
        // any segment type. Slots past the current count keep earlier values.
        Coordinate[] coord = new Coordinate[3];
        int ctype;
        int segType;
        for (int i = 0; i < segCount; i++) {
            // The letter is a single character read without a delimiter. At end of stream read()
            // returns -1, which falls into the error branch.
            ctype = in.read();
            if (ctype == 'M') {
                segType = 1;
            } else if (ctype == 'L') {
                segType = 2;
            } else if (ctype == 'A') {
                segType = 3;
            } else if (ctype == 'Q') {
                segType = 5;
            } else if (ctype == 'B') {
                segType = 6;
            } else if (ctype == 'C') {
                segType = 7;
            } else {
                throw new RuntimeException("FormatCLOB : Invalid segment type character " + ctype);
            }
            int coordCount = SegmentUtil.getTypeCoordinateCount(segType);
            for (int c = 0; c < coordCount; c++) {
                coord[c] = readCoordinate(in, coordType, model);
            }
            // A rejected segment is reported and skipped. Its coordinates are already consumed, so
            // the next segment letter is read in the right place.
            try {
                path.addSegment(SegmentUtil.createSegment(segType, coord, 0));
            } catch (Exception e) {
                Message.printError("FormatCLOB", e, "Error while adding segment to path");
            }
        }
        // Here spatialType is 1 for a line and 2 for an area.
        if (spatialType == 2) {
            return new SpatialArea(path);
        } else {
            return new SpatialLine(path);
        }
    }

    //##################################
    // Public methods
    //##################################
    //Writing
    public static void write(Writer out, SpatialObject obj) throws Exception {
        if (obj == null) {
            out.write("NULL:");
            return;
        }
        if (obj instanceof SpatialPoint) {
            out.write("POINT:");
            int coordType = getCoordinateType(obj.getCoordinateModel());
            out.write(coordinateTypeToString(coordType) + ":");
            //Write the point data
            SpatialPoint point = (SpatialPoint) obj;
            int c;
            int coordCount = point.getCoordinateCount();
            // The count ends with ':', and the coordinates follow with no separator other than
            // ';'. For example, a 2D point at (1, 2) is "POINT:2D:1:0x1.0p0;0x1.0p1;".
            out.write(Integer.toString(coordCount) + ":");
            for (c = 0; c < coordCount; c++) {
                writeCoordinate(out, point.getCoordinate(c), coordType);
            }
            return;
        }
        if (obj instanceof SpatialLine) {
            out.write("LINE:");
            int coordType = getCoordinateType(obj.getCoordinateModel());
            out.write(coordinateTypeToString(coordType) + ":");
            writePath(out, (SpatialLine) obj, coordType);
            return;
        }
        if (obj instanceof SpatialArea) {
            out.write("AREA:");
            int coordType = getCoordinateType(obj.getCoordinateModel());
            out.write(coordinateTypeToString(coordType) + ":");
            writePath(out, (SpatialArea) obj, coordType);
            return;
        }
        throw new RuntimeException("FormatCLOB : Spatial object type " + obj.getClass().getName() + " not supported");
    }

    public static String write(SpatialObject obj) throws Exception {
        StringWriter out = new StringWriter(1024);
        write(out, obj);
        return out.toString();
    }

    //Reading
    public static SpatialObject read(Reader in, CoordinateModel model) throws Exception {
        // Each header field is read up to its ':'. An empty or unknown first field falls through
        // to the exception at the end.
        String str = readUntil(in, ':');
        if (str.equals("NULL")) {
            return null;
        }
        if (str.equals("POINT")) {
            int coordType = coordinateTypeFromString(readUntil(in, ':'));
            int count = Integer.parseInt(readUntil(in, ':'));
            // A negative count is rejected before any coordinate is read. A zero count gives a
            // point with no coordinates.
            if (count < 0) {
                throw new RuntimeException("FormatCLOB : Invalid coordinate count " + count);
            }
            List<Coordinate> coords = new ArrayList<Coordinate>();
            for (int i = 0; i < count; i++) {
                coords.add(readCoordinate(in, coordType, model));
            }
            Coordinate[] coord = coords.toArray(new Coordinate[coords.size()]);
            return new SpatialPoint(model, coord);
        }
        if (str.equals("LINE")) {
            int coordType = coordinateTypeFromString(readUntil(in, ':'));
            // LINE and AREA map to spatialType 1 and 2 of readPath.
            return (SpatialLine) readPath(in, coordType, model, 1);
        }
        if (str.equals("AREA")) {
            int coordType = coordinateTypeFromString(readUntil(in, ':'));
            return (SpatialArea) readPath(in, coordType, model, 2);
        }
        throw new RuntimeException("FormatCLOB : Invalid spatial object type " + str);
    }

    public static boolean canRead(String str) {
        if (str == null) {
            return false;
        }
        // "NULL" without the colon is accepted because read stops at end of input and still gets
        // "NULL". Only the prefix is checked, not the rest of the text.
        if (str.equals("NULL") || str.startsWith("NULL:")) {
            return true;
        }
        if (str.startsWith("POINT:")) {
            return true;
        }
        if (str.startsWith("LINE:")) {
            return true;
        }
        if (str.startsWith("AREA:")) {
            return true;
        }
        return false;
    }

    public static SpatialObject read(String str, CoordinateModel model) throws Exception {
        // str must not be null, because StringReader rejects it.
        StringReader r = new StringReader(str);
        return read(r, model);
    }

}
