/*
 * Converts spatial objects to and from the well-known binary geometry layout. Reading starts at
 * readObjects, which peeks the five-byte header (one byte-order byte, then a four-byte type code),
 * pushes it back, and lets readGeometry pass the stream to a reader that reads that header again
 * itself. Every reader appends to one shared list, so collections flatten into it. Writing starts
 * at writeObject, which picks a dimension code from the Z and M flags and always emits big-endian
 * output. The dimension code dim (0 XY, 1 XYZ, 2 XYM, 3 XYZM) is used by every helper and equals
 * the type code divided by 1000.
 */
package com.torvibex.orbit.tool.ogc;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.area.NestedArea;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.message.Message;

import java.io.EOFException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class WellKnownBinary {
    private WellKnownBinary() {
        // don't do anything
    }

    /**
     * Reads four bytes and assembles them in the given order; for the bytes 00 00 00 01 the result
     * is 1 when MSByteFirst and 0x01000000 otherwise.
     */
    private static int readInt(PushbackInputStream input, boolean MSByteFirst) throws Exception {
        int b0 = input.read();
        int b1 = input.read();
        int b2 = input.read();
        int b3 = input.read();
        // read returns -1 at end of stream, so OR-ing the four values is negative exactly when any
        // byte was missing.
        if ((b0 | b1 | b2 | b3) < 0)
            throw new EOFException("WellKnownBinary : Unexpected end of input");
        if (MSByteFirst) {
            return b0 << 24 | b1 << 16 | b2 << 8 | b3;
        } else {
            // Little-endian: the first byte read is the least significant.
            return b3 << 24 | b2 << 16 | b1 << 8 | b0;
        }
    }

    /**
     * Splits intValue into four shifted values, each carrying one byte in its low eight bits, most
     * significant first, and writes them in the requested order.
     */
    private static void writeInt(ItemOutput output, int intValue, boolean MSByteFirst) throws Exception {
        int b0 = (intValue >> 24);
        int b1 = (intValue >> 16);
        int b2 = (intValue >> 8);
        int b3 = (intValue);
        if (MSByteFirst) {
            output.write(b0);
            output.write(b1);
            output.write(b2);
            output.write(b3);
        } else {
            output.write(b3);
            output.write(b2);
            output.write(b1);
            output.write(b0);
        }
    }

    /**
     * Reads eight bytes as two four-byte halves. In big-endian order the first half is the high
     * word; in little-endian order it is the low word, because readInt has already reversed the
     * bytes within each half.
     */
    private static double readDouble(PushbackInputStream input, boolean MSByteFirst) throws Exception {
        // Masking with 0xFFFFFFFF undoes the sign extension of the long cast, so a half such as
        // 0x80000000 stays positive and does not set the high word when OR-ed.
        long l0 = ((long) (readInt(input, MSByteFirst))) & 0x0FFFFFFFFL;
        long l1 = ((long) (readInt(input, MSByteFirst))) & 0x0FFFFFFFFL;
        if (MSByteFirst) {
            return Double.longBitsToDouble(l0 << 32 | l1);
        } else {
            return Double.longBitsToDouble(l1 << 32 | l0);
        }
    }

    /**
     * Mirror of readDouble: the raw IEEE bits are split into a high int (shift by 32) and a low
     * int (truncating cast), and the low half goes first for little-endian output.
     */
    private static void writeDouble(ItemOutput output, double doubleValue, boolean MSByteFirst) throws Exception {
        long longValue = Double.doubleToLongBits(doubleValue);
        int l0 = (int) (longValue >> 32);
        int l1 = (int) longValue;
        if (MSByteFirst) {
            writeInt(output, l0, MSByteFirst);
            writeInt(output, l1, MSByteFirst);
        } else {
            writeInt(output, l1, MSByteFirst);
            writeInt(output, l0, MSByteFirst);
        }
    }

    /**
     * Pushes back a header that was just read so that the next reader sees it again.
     * PushbackInputStream returns unread bytes last-in-first-out, so bytes are pushed in reverse
     * of their stream order and the endian byte goes last so it comes out first. For endian 0 the
     * type's low byte is pushed first because it was the last byte read; any other endian value is
     * treated as little-endian.
     */
    private static void unreadHeader(PushbackInputStream input, int endian, int type) throws Exception {
        boolean byteOrder = (endian == 0);
        if (byteOrder) {
            input.unread(type);
            input.unread(type >> 8);
            input.unread(type >> 16);
            input.unread(type >> 24);
            input.unread(endian);
        } else {
            input.unread(type >> 24);
            input.unread(type >> 16);
            input.unread(type >> 8);
            input.unread(type);
            input.unread(endian);
        }
    }

    /**
     * Reads two to four doubles in stream order and builds the coordinate class matching dim; XYM
     * (dim 2) reads the third value as M, not Z.
     */
    private static Coordinate readCoordinate(int dim, PushbackInputStream input, boolean MSByteFirst) throws Exception {
        if (dim == 0) {
            double x = readDouble(input, MSByteFirst);
            double y = readDouble(input, MSByteFirst);
            return new Coord2dDouble(x, y);
        } else if (dim == 1) {
            double x = readDouble(input, MSByteFirst);
            double y = readDouble(input, MSByteFirst);
            double z = readDouble(input, MSByteFirst);
            return new Coord3dDouble(x, y, z);
        } else if (dim == 2) {
            double x = readDouble(input, MSByteFirst);
            double y = readDouble(input, MSByteFirst);
            double m = readDouble(input, MSByteFirst);
            return new Coord2dDoubleM(x, y, m);
        } else if (dim == 3) {
            double x = readDouble(input, MSByteFirst);
            double y = readDouble(input, MSByteFirst);
            double z = readDouble(input, MSByteFirst);
            double m = readDouble(input, MSByteFirst);
            return new Coord3dDoubleM(x, y, z, m);
        } else {
            throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
        }
    }

    /**
     * Writes the coordinate's values in the order readCoordinate expects, so output from one is
     * readable by the other for the same dim.
     */
    private static void writeCoordinate(int dim, ItemOutput output, Coordinate coord, boolean MSByteFirst) throws Exception {
        if (dim == 0) {
            writeDouble(output, coord.getX(), MSByteFirst);
            writeDouble(output, coord.getY(), MSByteFirst);
        } else if (dim == 1) {
            writeDouble(output, coord.getX(), MSByteFirst);
            writeDouble(output, coord.getY(), MSByteFirst);
            writeDouble(output, coord.getZ(), MSByteFirst);
        } else if (dim == 2) {
            writeDouble(output, coord.getX(), MSByteFirst);
            writeDouble(output, coord.getY(), MSByteFirst);
            writeDouble(output, coord.getM(), MSByteFirst);
        } else if (dim == 3) {
            writeDouble(output, coord.getX(), MSByteFirst);
            writeDouble(output, coord.getY(), MSByteFirst);
            writeDouble(output, coord.getZ(), MSByteFirst);
            writeDouble(output, coord.getM(), MSByteFirst);
        } else {
            throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
        }
    }

    /**
     * Type code for a single point is 1 plus 1000 times dim, so dim 2 gives 2001. The other
     * type-code helpers follow the same pattern with their own base code.
     */
    private static int pointWkbType(int dim) {
        if (dim == 0) {
            return 1;
        }
        if (dim == 1) {
            return 1001;
        }
        if (dim == 2) {
            return 2001;
        }
        if (dim == 3) {
            return 3001;
        }
        throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
    }

    /**
     * Reads its own header, checks the type against dim, then reads one coordinate; the coordinate
     * model is taken from that coordinate.
     */
    private static SpatialPoint readPoint(int dim, PushbackInputStream input) throws Exception {
        // Only byte 0 selects big-endian; any other byte is read as little-endian.
        boolean MSByteFirst = (input.read() == 0);
        int pointType = readInt(input, MSByteFirst);
        if (pointType != pointWkbType(dim))
            throw new RuntimeException("WellKnownBinary : Expected type "
                    + pointWkbType(dim) + " instead of " + pointType);
        Coordinate[] coords = new Coordinate[1];
        coords[0] = readCoordinate(dim, input, MSByteFirst);
        return new SpatialPoint(CoordinateModel.getInstanceForCoordinate(coords[0]), coords);
    }

    private static int multiPointWkbType(int dim) {
        if (dim == 0) {
            return 4;
        }
        if (dim == 1) {
            return 1004;
        }
        if (dim == 2) {
            return 2004;
        }
        if (dim == 3) {
            return 3004;
        }
        throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
    }

    /**
     * Each member point is checked by peeking its five header bytes and pushing them back. If the
     * byte-order byte is 0 or 1 and the type matches the point code, a full point is read.
     * Otherwise the bytes are read as a bare coordinate in the outer byte order.
     */
    private static SpatialPoint readMultiPoint(int dim, PushbackInputStream input) throws Exception {
        boolean MSByteFirst = (input.read() == 0);
        int multiPointType = readInt(input, MSByteFirst);
        if (multiPointType != multiPointWkbType(dim))
            throw new RuntimeException("WellKnownBinary : Expected type " + multiPointWkbType(dim) + " instead of " + multiPointType);
        // A negative count is rejected here, since the loop would otherwise skip it silently.
        int coordCount = readInt(input, MSByteFirst);
        if (coordCount < 0)
            throw new RuntimeException("WellKnownBinary : Invalid coordinate count " + coordCount);
        ArrayList<Coordinate> coordList = new ArrayList<Coordinate>();
        for (int i = 0; i < coordCount; i++) {
            // Each point has its own header; multipoints this class wrote before have bare
            // coordinates, which are still read.
            int pointEndian = input.read();
            // The member's own byte order is used to read its type; the outer order applies only
            // to bare coordinates.
            int pointType = readInt(input, pointEndian == 0);
            unreadHeader(input, pointEndian, pointType);
            if ((pointEndian == 0 || pointEndian == 1) && pointType == pointWkbType(dim))
                coordList.add(readPoint(dim, input).getCoordinate(0));
            else
                coordList.add(readCoordinate(dim, input, MSByteFirst));
        }
        // coords[0] supplies the coordinate model for the whole point set.
        Coordinate[] coords = coordList.toArray(new Coordinate[coordList.size()]);
        return new SpatialPoint(CoordinateModel.getInstanceForCoordinate(coords[0]), coords);
    }

    /**
     * Writes a multipoint, always big-endian: header, count, then each coordinate wrapped in its
     * own point header. This is the layout that the header branch of readMultiPoint reads back.
     */
    private static void writePoint(int dim, ItemOutput output, SpatialPoint point) throws Exception {
        int MSByteFirst = 0;
        output.write(MSByteFirst);
        writeInt(output, multiPointWkbType(dim), true);
        writeInt(output, point.getCoordinateCount(), true);
        for (int i = 0; i < point.getCoordinateCount(); i++) {
            output.write(MSByteFirst);
            writeInt(output, pointWkbType(dim), true);
            writeCoordinate(dim, output, point.getCoordinate(i), true);
        }
    }

    private static int lineWkbType(int dim) {
        if (dim == 0) {
            return 2;
        }
        if (dim == 1) {
            return 1002;
        }
        if (dim == 2) {
            return 2002;
        }
        if (dim == 3) {
            return 3002;
        }
        throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
    }

    /**
     * Reads header, count and coordinates into one part. The first coordinate opens the part with
     * moveTo and each further one is joined with lineTo, so a count of 3 gives one moveTo and two
     * lineTo calls.
     */
    private static SpatialLine readLineString(int dim, PushbackInputStream input) throws Exception {
        boolean MSByteFirst = (input.read() == 0);
        int lineType = readInt(input, MSByteFirst);
        if (lineType != lineWkbType(dim))
            throw new RuntimeException("WellKnownBinary : Expected type " + lineWkbType(dim) + " instead of " + lineType);
        int coordinateCount = readInt(input, MSByteFirst);
        Coordinate first = readCoordinate(dim, input, MSByteFirst);
        SPart part = new SPart(CoordinateModel.getInstanceForCoordinate(first));
        part.moveTo(first);
        for (int i = 1; i < coordinateCount; i++) {
            part.lineTo(readCoordinate(dim, input, MSByteFirst));
        }
        return new SpatialLine(SPath.fromPart(part));
    }

    /**
     * Only single-part lines are accepted. The part is turned into a line part first, so the count
     * written matches the coordinates that follow.
     */
    private static void writeLineString(int dim, ItemOutput output, SpatialLine line) throws Exception {
        if (line.getPartCount() != 1)
            throw new RuntimeException("WellKnownBinary : Cannot write type 'LineString' with " + line.getPartCount() + " parts");
        SPart part = line.getPath().getPart(0);
        part = part.toLinePart(0.);
        int MSByteFirst = 0;
        output.write(MSByteFirst);
        writeInt(output, lineWkbType(dim), true);
        writeInt(output, part.getCoordinateCount(), true);
        for (int i = 0; i < part.getCoordinateCount(); i++) {
            writeCoordinate(dim, output, part.getCoordinate(i), true);
        }
    }

    private static int multiLineWkbType(int dim) {
        if (dim == 0) {
            return 5;
        }
        if (dim == 1) {
            return 1005;
        }
        if (dim == 2) {
            return 2005;
        }
        if (dim == 3) {
            return 3005;
        }
        throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
    }

    /**
     * Each member of a multiline carries its own full header and is read by readLineString. The
     * first member's path is kept, and the single part of every later member is appended to it.
     */
    private static SpatialLine readMultiLineString(int dim, PushbackInputStream input) throws Exception {
        boolean MSByteFirst = (input.read() == 0);
        int multiLineType = readInt(input, MSByteFirst);
        if (multiLineType != multiLineWkbType(dim))
            throw new RuntimeException("WellKnownBinary : Expected type " + multiLineWkbType(dim) + " instead of " + multiLineType);
        int partCount = readInt(input, MSByteFirst);
        SPath path = readLineString(dim, input).getPath();
        for (int i = 1; i < partCount; i++) {
            path.addPart(readLineString(dim, input).getPath().getPart(0));
        }
        return new SpatialLine(path);
    }

    /**
     * Writes the multiline header and count, then wraps each part in a one-part SpatialLine so
     * writeLineString emits it with its own header, the layout readMultiLineString expects.
     */
    private static void writeMultiLineString(int dim, ItemOutput output, SpatialLine line) throws Exception {
        int MSByteFirst = 0;
        output.write(MSByteFirst);
        writeInt(output, multiLineWkbType(dim), true);
        writeInt(output, line.getPath().getPartCount(), true);
        for (int i = 0; i < line.getPath().getPartCount(); i++) {
            writeLineString(dim, output, new SpatialLine(SPath.fromPart(line.getPath().getPart(i))));
        }
    }

    /**
     * Reads a ring without a header: a count, then coordinates, built the same way as in
     * readLineString. The caller supplies the byte order from its enclosing header.
     */
    private static SPart readPart(int dim, PushbackInputStream input, boolean MSByteFirst) throws Exception {
        int coordinateCount = readInt(input, MSByteFirst);
        Coordinate first = readCoordinate(dim, input, MSByteFirst);
        SPart part = new SPart(CoordinateModel.getInstanceForCoordinate(first));
        part.moveTo(first);
        for (int i = 1; i < coordinateCount; i++) {
            part.lineTo(readCoordinate(dim, input, MSByteFirst));
        }
        return part;
    }

    private static int polygonWkbType(int dim) {
        if (dim == 0) {
            return 3;
        }
        if (dim == 1) {
            return 1003;
        }
        if (dim == 2) {
            return 2003;
        }
        if (dim == 3) {
            return 3003;
        }
        throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
    }

    private static int polyhedronWkbType(int dim) {
        if (dim == 0) {
            return 17;
        }
        if (dim == 1) {
            return 1017;
        }
        if (dim == 2) {
            return 2017;
        }
        if (dim == 3) {
            return 3017;
        }
        throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
    }

    /**
     * Accepts either the polygon or the polyhedron code. Both are read with the same layout, a
     * ring count followed by rings, and each ring becomes one part of a single path.
     */
    private static SpatialArea readPolygon(int dim, PushbackInputStream input) throws Exception {
        boolean MSByteFirst = (input.read() == 0);
        int polygonType = readInt(input, MSByteFirst);
        if (polygonType != polygonWkbType(dim) && polygonType != polyhedronWkbType(dim))
            throw new RuntimeException("WellKnownBinary : Expected type " + polygonWkbType(dim) + " or " + polyhedronWkbType(dim) + " instead of " + polygonType);
        int partCount = readInt(input, MSByteFirst);
        SPart linePart = readPart(dim, input, MSByteFirst);
        SPath path = SPath.fromPart(linePart);
        for (int i = 1; i < partCount; i++) {
            linePart = readPart(dim, input, MSByteFirst);
            path.addPart(linePart);
        }
        return new SpatialArea(path);
    }

    /**
     * Writes one polygon big-endian: header, ring count, then for each part a coordinate count and
     * its coordinates. Each part is converted with toLinePart(0.) before counting, so the count
     * and the coordinates agree.
     */
    private static void writePolygon(int dim, ItemOutput output, SpatialArea area) throws Exception {
        int MSByteFirst = 0;
        output.write(MSByteFirst);
        writeInt(output, polygonWkbType(dim), true);
        writeInt(output, area.getPath().getPartCount(), true);
        for (int i = 0; i < area.getPath().getPartCount(); i++) {
            SPart part = area.getPath().getPart(i);
            part = part.toLinePart(0.);
            writeInt(output, part.getCoordinateCount(), true);
            for (int j = 0; j < part.getCoordinateCount(); j++) {
                writeCoordinate(dim, output, part.getCoordinate(j), true);
            }
        }
    }

    private static int multiPolygonWkbType(int dim) {
        if (dim == 0) {
            return 6;
        }
        if (dim == 1) {
            return 1006;
        }
        if (dim == 2) {
            return 2006;
        }
        if (dim == 3) {
            return 3006;
        }
        throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
    }

    private static int surfaceWkbType(int dim) {
        if (dim == 0) {
            return 15;
        }
        if (dim == 1) {
            return 1015;
        }
        if (dim == 2) {
            return 2015;
        }
        if (dim == 3) {
            return 3015;
        }
        throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
    }

    private static int tinWkbType(int dim) {
        if (dim == 0) {
            return 16;
        }
        if (dim == 1) {
            return 1016;
        }
        if (dim == 2) {
            return 2016;
        }
        if (dim == 3) {
            return 3016;
        }
        throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
    }

    /**
     * Accepts the multipolygon, surface and tin codes alike. Every member is a full polygon with
     * its own header, and the rings of all members are added as parts of one path, so which ring
     * belonged to which member is not kept in the result.
     */
    private static SpatialArea readMultiPolygon(int dim, PushbackInputStream input) throws Exception {
        boolean MSByteFirst = (input.read() == 0);
        int multipolygonType = readInt(input, MSByteFirst);
        if (multipolygonType != multiPolygonWkbType(dim) && multipolygonType != surfaceWkbType(dim) && multipolygonType != tinWkbType(dim))
            throw new RuntimeException("WellKnownBinary : Expected type " + multiPolygonWkbType(dim) + " or " + surfaceWkbType(dim) + " or " + tinWkbType(dim) + " instead of " + multipolygonType);
        int polygonCount = readInt(input, MSByteFirst);
        SPath path = readPolygon(dim, input).getPath();
        for (int i = 1; i < polygonCount; i++) {
            path.addParts(readPolygon(dim, input).getPath());
        }
        return new SpatialArea(path);
    }

    /**
     * Each child of the nested area is turned into its own path, which becomes one polygon in the
     * output. The count is written from the array length, so it matches the polygons written.
     */
    private static void writeMultiPolygon(int dim, ItemOutput output, NestedArea nested) throws Exception {
        int MSByteFirst = 0;
        output.write(MSByteFirst);
        writeInt(output, multiPolygonWkbType(dim), true);
        SPath[] paths = new SPath[nested.getChildCount()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = nested.getChild(i).toPath(true);
        }
        writeInt(output, paths.length, true);
        for (int i = 0; i < paths.length; i++) {
            writePolygon(dim, output, new SpatialArea(paths[i]));
        }
    }

    private static int collectionWkbType(int dim) {
        if (dim == 0) {
            return 7;
        }
        if (dim == 1) {
            return 1007;
        }
        if (dim == 2) {
            return 2007;
        }
        if (dim == 3) {
            return 3007;
        }
        throw new RuntimeException("WellKnownBinary : Invalid spatial type " + dim);
    }

    /**
     * Reads the collection header and member count. For each member it peeks the header, pushes it
     * back and hands the member to readGeometry. Members are appended to the same list, so a
     * nested collection is flattened into it.
     */
    private static ArrayList<SpatialObject> readCollection(int dim, PushbackInputStream input, ArrayList<SpatialObject> objects) throws Exception {
        boolean MSByteFirst = (input.read() == 0);
        int multipolygonType = readInt(input, MSByteFirst);
        if (multipolygonType != collectionWkbType(dim))
            throw new RuntimeException("WellKnownBinary : Expected type " + collectionWkbType(dim) + " instead of " + multipolygonType);
        int geometryCount = readInt(input, MSByteFirst);
        for (int i = 0; i < geometryCount; i++) {
            int geomEndian = input.read();
            boolean geomMSB = (geomEndian == 0);
            int geomType = readInt(input, geomMSB);
            // Pushing the header back lets the chosen reader check it again with its own
            // byte-order byte.
            unreadHeader(input, geomEndian, geomType);
            readGeometry(geomType, input, objects);
        }
        return objects;
    }

    /**
     * Dispatches on the type code and appends the result. dim is the code divided by 1000, so 3005
     * gives 3, a multiline with Z and M, while 17 gives 0. Collections return the list directly,
     * since readCollection has already appended their members.
     */
    private static ArrayList<SpatialObject> readGeometry(int wkbType, PushbackInputStream input, ArrayList<SpatialObject> objects) throws Exception {
        if (wkbType == 1 || wkbType == 1001 || wkbType == 2001 || wkbType == 3001) {
            objects.add(readPoint(wkbType / 1000, input));
        } else if (wkbType == 4 || wkbType == 1004 || wkbType == 2004 || wkbType == 3004) {
            objects.add(readMultiPoint(wkbType / 1000, input));
        } else if (wkbType == 2 || wkbType == 1002 || wkbType == 2002 || wkbType == 3002) {
            objects.add(readLineString(wkbType / 1000, input));
        } else if (wkbType == 5 || wkbType == 1005 || wkbType == 2005 || wkbType == 3005) {
            objects.add(readMultiLineString(wkbType / 1000, input));
        } else if (wkbType == 3 || wkbType == 1003 || wkbType == 2003 || wkbType == 3003 || wkbType == 17 || wkbType == 1017 || wkbType == 2017 || wkbType == 3017) {
            objects.add(readPolygon(wkbType / 1000, input));
        } else if (wkbType == 6 || wkbType == 1006 || wkbType == 2006 || wkbType == 3006 || wkbType == 15 || wkbType == 1015 || wkbType == 2015 || wkbType == 3015 || wkbType == 16 || wkbType == 1016 || wkbType == 2016 || wkbType == 3016) {
            objects.add(readMultiPolygon(wkbType / 1000, input));
        } else if (wkbType == 7 || wkbType == 1007 || wkbType == 2007 || wkbType == 3007) {
            return readCollection(wkbType / 1000, input, objects);
        } else {
            throw new RuntimeException("WellKnownBinary : Invalid well-known-binary type " + wkbType);
        }
        return objects;
    }

    /**
     * A 10-byte pushback buffer is enough because at most one five-byte header is pushed back at a
     * time, and each header is consumed again before the next one is peeked.
     */
    public static ArrayList<SpatialObject> readObjects(InputStream input, ArrayList<SpatialObject> objects) throws Exception {
        PushbackInputStream pb = new PushbackInputStream(input, 10);
        int endian = pb.read();
        boolean MSBFirst = (endian == 0);
        int type = readInt(pb, MSBFirst);
        // The header is pushed back because every type-specific reader reads and checks its own
        // header.
        unreadHeader(pb, endian, type);
        objects = readGeometry(type, pb, objects);
        return objects;
    }

    /**
     * Returns the first object read, or null when none is read, as with an empty collection. For a
     * collection of three members it returns the first and prints a warning naming the count.
     */
    public static SpatialObject readObject(InputStream input) throws Exception {
        ArrayList<SpatialObject> objects = new ArrayList<SpatialObject>();
        objects = readObjects(input, objects);
        if (objects.size() == 0)
            return null;
        if (objects.size() > 1)
            Message.printWarning("WellKnownBinary", "Multiple (" + objects.size() + ") spatial objects in text '" + input + "'");
        return objects.get(0);
    }

    /**
     * Picks dim from the flags (Z only gives 1, M only gives 2, both give 3, neither gives 0) and
     * writes according to objectType: 1 casts to SpatialPoint, 5 to SpatialLine, 6 to SpatialArea,
     * and anything else throws. All output is big-endian.
     */
    public static void writeObject(ItemOutput output, int objectType, SpatialObject object, boolean writeZ, boolean writeM) throws Exception {
        if (object == null)
            throw new RuntimeException("WellKnownBinary : Cannot write a null spatial-object");
        int dim = 0;
        if (writeZ && writeM) {
            dim = 3;
        } else if (writeZ) {
            dim = 1;
        } else if (writeM) {
            dim = 2;
        }
        if (objectType == 1) {
            // A single coordinate is written as a plain point; more coordinates go through
            // writePoint as a multipoint.
            if (((SpatialPoint) object).getCoordinateCount() == 1) {
                SpatialPoint point = (SpatialPoint) object;
                if (point.getCoordinateCount() != 1)
                    throw new RuntimeException("WellKnownBinary : Cannot write type 'Point' with " + point.getCoordinateCount() + " coordinates");
                output.write(0);
                writeInt(output, pointWkbType(dim), true);
                writeCoordinate(dim, output, point.getCoordinate(0), true);
            } else {
                writePoint(dim, output, (SpatialPoint) object);
            }
        } else if (objectType == 5) {
            // One part is written as a linestring, more parts as a multiline.
            if (((SpatialLine) object).getPartCount() == 1) {
                writeLineString(dim, output, (SpatialLine) object);
            } else {
                writeMultiLineString(dim, output, (SpatialLine) object);
            }
        } else if (objectType == 6) {
            SPath path = ((SpatialArea) object).getPath();
            // The area's path is grouped into a nested structure and its orientation is forced
            // before writing. With one child a single polygon is written; with more, each child
            // becomes one member of a multipolygon.
            NestedArea nested = NestedArea.create(path);
            if (nested == null)
                throw new RuntimeException("WellKnownBinary : Cannot create nested area for '" + path + "'");
            if (nested != null) {
                Areas.forceOrientation(nested, false);
            }
            if (nested.getChildCount() == 1) {
                writePolygon(dim, output, new SpatialArea(nested.getChild(0).toPath(true)));
            } else {
                writeMultiPolygon(dim, output, nested);
            }
        } else {
            throw new RuntimeException("WellKnownBinary : Invalid spatial-object-type " + objectType);
        }
    }

    /**
     * Prints the doubles whose bit patterns are given by two hard-coded hex strings, parsed with
     * Long.valueOf in radix 16 and converted with Double.longBitsToDouble.
     */
    public static void main(String[] args) throws Exception {
        String hex0 = "411E5631A0F90970";
        String hex1 = "4130CB45951EB850";
        long l0 = Long.valueOf(hex0, 16).longValue();
        long l1 = Long.valueOf(hex1, 16).longValue();
        Message.print("WellKnownBinary", "X IS " + Double.longBitsToDouble(l0));
        Message.print("WellKnownBinary", "Y IS " + Double.longBitsToDouble(l1));
    }
}
