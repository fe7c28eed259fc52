/*
 * Converts between OGC well-known text and the library's spatial objects in both directions.
 * Reading runs a recursive-descent Parser over the string: readGeometry picks the geometry kind
 * from a leading word, then readPolygon, readPart and readCoordinate consume the nested
 * parentheses, all sharing one forward-moving cursor. Writing walks a point, line or area object
 * and appends to one StringBuilder through writePolygon, writePart, writeCoordinate and
 * writeNumber, with the caller choosing whether Z and M are written. A read area keeps all rings
 * in one path, so areas are regrouped into polygons through NestedArea before they are written.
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
import com.torvibex.tool.message.Message;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * OGC well-known-text geometries (POINT, LINESTRING, POLYGON, their MULTI forms, TRIANGLE, TIN,
 * POLYHEDRALSURFACE and GEOMETRYCOLLECTION, with optional Z, M or ZM), the text form of
 * WellKnownBinary.
 */
public final class WellKnownText {
    private WellKnownText() {
    }

    /**
     * Reads the geometries of a text; a collection gives one object per member.
     */
    public static ArrayList<SpatialObject> readObjects(String text, ArrayList<SpatialObject> objects) {
        // The parser owns the cursor; readGeometry moves it past one top-level geometry and
        // appends zero or more objects to the given list.
        Parser parser = new Parser(text);
        parser.readGeometry(objects);
        // Trailing whitespace is allowed, but any other leftover character, such as a second
        // geometry after "POINT (1 2)", makes the whole text fail.
        parser.skipSpaces();
        if (parser.pos < text.length())
            throw new RuntimeException("WellKnownText : Unexpected text at position " + parser.pos + " in '" + text + "'");
        // The caller's list is returned, so anything it already held stays in front of the new
        // objects.
        return objects;
    }

    /**
     * Reads a geometry; null for an empty geometry. Only the first of several objects is kept.
     */
    public static SpatialObject readObject(String text) {
        ArrayList<SpatialObject> objects = readObjects(text, new ArrayList<SpatialObject>());
        // An EMPTY geometry adds nothing to the list, so "POINT EMPTY" gives null here.
        if (objects.size() == 0)
            return null;
        // Only a GEOMETRYCOLLECTION can add several objects; all but the first are dropped after
        // the warning.
        if (objects.size() > 1)
            Message.printWarning("WellKnownText", "Multiple (" + objects.size() + ") spatial objects in text '" + text + "'");
        return objects.get(0);
    }

    /**
     * Base type names used to split a dimension suffix glued to the type word, such as MULTIPOINTZ
     * into MULTIPOINT and Z.
     */
    private static final String[] TYPES = { "POINT", "MULTIPOINT", "LINESTRING", "MULTILINESTRING", "POLYGON", "MULTIPOLYGON",
        "TRIANGLE", "TIN", "POLYHEDRALSURFACE", "GEOMETRYCOLLECTION" };

    /**
     * Every method starts at pos, skips leading whitespace itself and leaves pos just after what
     * it consumed, so callers chain them in text order.
     */
    private static final class Parser {
        private final String text;
        /**
         * Index of the next unread character; it only moves back where readGeometry rewinds to a
         * saved mark after looking one word ahead.
         */
        private int pos;

        Parser(String text) {
            this.text = (text == null) ? "" : text;
        }

        void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }

        /**
         * Consumes the character only on a match, so it also serves as the test for an optional
         * comma between list items.
         */
        boolean accept(char c) {
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!accept(c))
                throw new RuntimeException("WellKnownText : Expected '" + c + "' at position " + pos + " in '" + text + "'");
        }

        /**
         * Reads letters only, so digits, parentheses and spaces end the word; an empty string
         * means no word stood at pos.
         */
        String word() {
            skipSpaces();
            int start = pos;
            while (pos < text.length() && Character.isLetter(text.charAt(pos))) pos++;
            // Locale.ROOT keeps the upper-casing independent of the default locale, where letters
            // such as i can map to other characters.
            return text.substring(start, pos).toUpperCase(Locale.ROOT);
        }

        /**
         * Appends the objects of one geometry; for a collection it calls itself once per member,
         * so nested collections flatten into the same list.
         */
        void readGeometry(ArrayList<SpatialObject> objects) {
            String type = word();
            if (type.length() == 0)
                throw new RuntimeException("WellKnownText : Missing geometry type in '" + text + "'");
            // a dimension word may follow: Z, M or ZM
            int mark = pos;
            // If the next word is neither a dimension nor EMPTY, pos goes back to mark so the
            // opening parenthesis is read next.
            String dimWord = word();
            boolean hasZ = false;
            boolean hasM = false;
            if (dimWord.equals("Z")) hasZ = true;
            else if (dimWord.equals("M")) hasM = true;
            else if (dimWord.equals("ZM")) hasZ = hasM = true;
            else if (dimWord.equals("EMPTY")) return;
            else pos = mark;
            // the dimension may also be glued to the type, as in POINTZ
            for (String base : TYPES) {
                // Only a strictly longer word is split, so plain names pass through unchanged;
                // "POINTZM" becomes POINT with both flags, and flags set by a separate word are
                // kept.
                if (type.length() > base.length() && type.startsWith(base)) {
                    String rest = type.substring(base.length());
                    if (rest.equals("Z") || rest.equals("M") || rest.equals("ZM")) {
                        type = base;
                        // Z leads and M ends the suffix, so "ZM" sets both flags while "Z" or "M"
                        // sets one.
                        hasZ = hasZ || rest.startsWith("Z");
                        hasM = hasM || rest.endsWith("M");
                    }
                }
            }
            // Second EMPTY check, for types written with a glued suffix as in "POINTZ EMPTY".
            mark = pos;
            if (word().equals("EMPTY")) return;
            pos = mark;
            if (type.equals("GEOMETRYCOLLECTION")) {
                // Each member is a full geometry with its own type word, read up to the next comma
                // or the closing parenthesis.
                expect('(');
                do {
                    readGeometry(objects);
                } while (accept(','));
                expect(')');
            } else if (type.equals("POINT")) {
                expect('(');
                Coordinate c = readCoordinate(hasZ, hasM);
                expect(')');
                // The coordinate model follows the coordinate read, so "POINT (1 2 3)" gives a 3D
                // model even without a Z word.
                objects.add(new SpatialPoint(CoordinateModel.getInstanceForCoordinate(c), new Coordinate[] { c }));
            } else if (type.equals("MULTIPOINT")) {
                ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
                expect('(');
                do {
                    // both MULTIPOINT (1 2, 3 4) and MULTIPOINT ((1 2), (3 4))
                    boolean inner = accept('(');
                    coords.add(readCoordinate(hasZ, hasM));
                    if (inner) expect(')');
                } while (accept(','));
                expect(')');
                Coordinate[] array = coords.toArray(new Coordinate[0]);
                // readCoordinate fails on an empty list, so array[0] always exists, and its model
                // is used for all the points.
                objects.add(new SpatialPoint(CoordinateModel.getInstanceForCoordinate(array[0]), array));
            } else if (type.equals("LINESTRING")) {
                objects.add(new SpatialLine(SPath.fromPart(readPart(hasZ, hasM))));
            } else if (type.equals("MULTILINESTRING")) {
                expect('(');
                // Each member line becomes one more part of a single path.
                SPath path = SPath.fromPart(readPart(hasZ, hasM));
                while (accept(',')) path.addPart(readPart(hasZ, hasM));
                expect(')');
                objects.add(new SpatialLine(path));
            } else if (type.equals("POLYGON") || type.equals("TRIANGLE")) {
                // A triangle has the form of a one-ring polygon, so it becomes an area like any
                // polygon.
                objects.add(new SpatialArea(readPolygon(hasZ, hasM)));
            } else if (type.equals("MULTIPOLYGON") || type.equals("POLYHEDRALSURFACE") || type.equals("TIN")) {
                expect('(');
                // addParts merges the rings of every member polygon into one path, so which ring
                // belongs to which polygon is not recorded.
                SPath path = readPolygon(hasZ, hasM);
                while (accept(',')) path.addParts(readPolygon(hasZ, hasM));
                expect(')');
                objects.add(new SpatialArea(path));
            } else {
                throw new RuntimeException("WellKnownText : Invalid well-known-text type '" + type + "'");
            }
        }

        SPath readPolygon(boolean hasZ, boolean hasM) {
            expect('(');
            SPath path = SPath.fromPart(readPart(hasZ, hasM));
            while (accept(',')) path.addPart(readPart(hasZ, hasM));
            expect(')');
            return path;
        }

        /**
         * A move to the first coordinate, then a line to each following one, so a ring's repeated
         * closing coordinate is kept as an ordinary vertex.
         */
        SPart readPart(boolean hasZ, boolean hasM) {
            expect('(');
            Coordinate first = readCoordinate(hasZ, hasM);
            SPart part = new SPart(CoordinateModel.getInstanceForCoordinate(first));
            part.moveTo(first);
            while (accept(',')) part.lineTo(readCoordinate(hasZ, hasM));
            expect(')');
            return part;
        }

        /**
         * Reads space-separated numbers until a character outside the number alphabet, usually a
         * comma or a parenthesis.
         */
        Coordinate readCoordinate(boolean hasZ, boolean hasM) {
            ArrayList<Double> values = new ArrayList<Double>(4);
            while (true) {
                skipSpaces();
                int start = pos;
                while (pos < text.length() && "+-.0123456789eE".indexOf(text.charAt(pos)) >= 0) pos++;
                if (start == pos) break;
                values.add(Double.parseDouble(text.substring(start, pos)));
            }
            int n = values.size();
            // Two to four values are accepted whatever the dimension word said; the flags only
            // decide what a third value means.
            if (n < 2 || n > 4)
                throw new RuntimeException("WellKnownText : Invalid coordinate with " + n + " values at position " + pos + " in '" + text + "'");
            double x = values.get(0);
            double y = values.get(1);
            // without a dimension word three values are X Y Z
            if (n == 4) return new Coord3dDoubleM(x, y, values.get(2), values.get(3));
            // With M alone, "POINT M (1 2 5)" gives x 1, y 2 and measure 5 instead of height 5.
            if (n == 3 && hasM && !hasZ) return new Coord2dDoubleM(x, y, values.get(2));
            if (n == 3) return new Coord3dDouble(x, y, values.get(2));
            // Two values always give a plain 2D coordinate, even when Z or M was declared.
            return new Coord2dDouble(x, y);
        }
    }

    /**
     * BigDecimal.valueOf starts from the shortest decimal form of the double; stripping zeros and
     * plain output avoid exponents, so 1.0E7 is written 10000000, 1.0E-4 is 0.0001 and 1.0 is 1;
     * NaN and infinities are written as NaN.
     */
    private static void writeNumber(StringBuilder sb, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) sb.append("NaN");
        else sb.append(BigDecimal.valueOf(value).stripTrailingZeros().toPlainString());
    }

    /**
     * Writes x and y, then z and m only when asked, separated by single spaces, as in "1 2 3".
     */
    private static void writeCoordinate(StringBuilder sb, Coordinate c, boolean writeZ, boolean writeM) {
        writeNumber(sb, c.getX());
        sb.append(' ');
        writeNumber(sb, c.getY());
        if (writeZ) {
            sb.append(' ');
            writeNumber(sb, c.getZ());
        }
        if (writeM) {
            sb.append(' ');
            writeNumber(sb, c.getM());
        }
    }

    private static void writePart(StringBuilder sb, SPart part, boolean writeZ, boolean writeM, boolean close) {
        // The part is converted by toLinePart, and only the coordinates of the result are written.
        part = part.toLinePart(0.);
        sb.append('(');
        for (int i = 0; i < part.getCoordinateCount(); i++) {
            if (i > 0) sb.append(", ");
            writeCoordinate(sb, part.getCoordinate(i), writeZ, writeM);
        }
        // rings end on their first coordinate
        if (close && part.getCoordinateCount() > 0 && !part.getCoordinate(0).isEqual(part.getCoordinate(part.getCoordinateCount() - 1))) {
            // A ring (0 0, 1 0, 1 1) is written as (0 0, 1 0, 1 1, 0 0); a ring already ending on
            // its start is left as it is.
            sb.append(", ");
            writeCoordinate(sb, part.getCoordinate(0), writeZ, writeM);
        }
        sb.append(')');
    }

    private static void writePolygon(StringBuilder sb, SPath path, boolean writeZ, boolean writeM) {
        sb.append('(');
        for (int i = 0; i < path.getPartCount(); i++) {
            if (i > 0) sb.append(", ");
            writePart(sb, path.getPart(i), writeZ, writeM, true);
        }
        sb.append(')');
    }

    /**
     * Writes a point (1), line (5) or area (6) object.
     */
    public static String writeObject(int objectType, SpatialObject object, boolean writeZ, boolean writeM) {
        if (object == null)
            throw new RuntimeException("WellKnownText : Cannot write a null spatial-object");
        // The dimension text carries its own spaces, so output reads "POINT Z (" or, with neither
        // flag, "POINT (".
        String dim = (writeZ && writeM) ? " ZM " : writeZ ? " Z " : writeM ? " M " : " ";
        StringBuilder sb = new StringBuilder();
        if (objectType == 1) {
            // The object must match the type code, or this cast throws ClassCastException.
            SpatialPoint point = (SpatialPoint) object;
            // A point object holding several coordinates is written as a MULTIPOINT.
            if (point.getCoordinateCount() == 1) {
                sb.append("POINT").append(dim).append('(');
                writeCoordinate(sb, point.getCoordinate(0), writeZ, writeM);
                sb.append(')');
            } else {
                sb.append("MULTIPOINT").append(dim).append('(');
                for (int i = 0; i < point.getCoordinateCount(); i++) {
                    if (i > 0) sb.append(", ");
                    // Each member point gets its own parentheses, one of the two forms the reader
                    // accepts.
                    sb.append('(');
                    writeCoordinate(sb, point.getCoordinate(i), writeZ, writeM);
                    sb.append(')');
                }
                sb.append(')');
            }
        } else if (objectType == 5) {
            SPath path = ((SpatialLine) object).getPath();
            // Exactly one part gives LINESTRING; any other count gives a MULTILINESTRING of all
            // parts.
            if (path.getPartCount() == 1) {
                sb.append("LINESTRING").append(dim);
                writePart(sb, path.getPart(0), writeZ, writeM, false);
            } else {
                sb.append("MULTILINESTRING").append(dim).append('(');
                for (int i = 0; i < path.getPartCount(); i++) {
                    if (i > 0) sb.append(", ");
                    writePart(sb, path.getPart(i), writeZ, writeM, false);
                }
                sb.append(')');
            }
        } else if (objectType == 6) {
            SPath path = ((SpatialArea) object).getPath();
            // The flat ring list of the area is rebuilt into a nested structure whose children are
            // written as polygons.
            NestedArea nested = NestedArea.create(path);
            if (nested == null)
                throw new RuntimeException("WellKnownText : Cannot create nested area for '" + path + "'");
            // Ring orientation is set through Areas.forceOrientation on the nested structure
            // before anything is written from it.
            Areas.forceOrientation(nested, false);
            // One child gives POLYGON; otherwise each child becomes one member polygon of a
            // MULTIPOLYGON.
            if (nested.getChildCount() == 1) {
                sb.append("POLYGON").append(dim);
                writePolygon(sb, nested.getChild(0).toPath(true), writeZ, writeM);
            } else {
                sb.append("MULTIPOLYGON").append(dim).append('(');
                for (int i = 0; i < nested.getChildCount(); i++) {
                    if (i > 0) sb.append(", ");
                    writePolygon(sb, nested.getChild(i).toPath(true), writeZ, writeM);
                }
                sb.append(')');
            }
        } else {
            throw new RuntimeException("WellKnownText : Invalid spatial-object-type " + objectType);
        }
        return sb.toString();
    }
}
