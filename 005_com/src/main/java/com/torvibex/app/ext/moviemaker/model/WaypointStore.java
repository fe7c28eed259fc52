/*
 * Saves and loads waypoint lists in two layouts, chosen by file extension. The o3f layout is XML
 * text with a speed value and a waypoints element, written line by line here. Any other file name
 * goes through DataKeyStore as a WaypointList of Waypoint keys. Positions are always written in
 * WGS. read converts them into a caller-given crs, while getWayPoints parses an o3f string and
 * leaves them in WGS. getSpeed and getWayPoints return 0 or null for missing parts instead of
 * throwing.
 */
package com.torvibex.app.ext.moviemaker.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.stream.StringBufferWriter;

import java.io.BufferedWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WaypointStore {

    /**
     * Only the new extension is tested in this class, so any other name, including the two older
     * extensions, takes the DataKey path.
     */
    public static final String EXTENSION_WAY_POINTS_OLD = "xml";
    public static final String EXTENSION_WAY_POINTS_OLD2 = "omp";
    public static final String EXTENSION_WAY_POINTS_NEW = "o3f";
    public static final String DESCRIPTION_WAY_POINTS_OLD = "Extensible Markup Language format";
    public static final String DESCRIPTION_WAY_POINTS_OLD2 = "Orbit Movie Path";
    public static final String DESCRIPTION_WAY_POINTS_NEW = "Orbit 3DM Fly format";

    /**
     * Writes a list of waypoints to a file
     *
     * @param fileName
     * @param waypoints
     * @throws Exception
     */
    public static void write(String fileName, ArrayList<Waypoint> waypoints, double speedUnit) throws Exception {
        // endsWith is case-sensitive and the dot is required, so a name ending in .O3F is written
        // in the former layout.
        if (fileName.endsWith("." + EXTENSION_WAY_POINTS_NEW)) {// new format
            // Pretty printing is always on for files, giving one tag per line with tab indents.
            String str = writeToString(speedUnit, waypoints, true);
            Files.writeFile(fileName, Strings.stringToBytes(str, "UTF-8"));
        } else {// former format
            // The former layout stores no speed, which is why readSpeed returns 0 for such files.
            DataKey dkey = new DataKey("WaypointList", "");
            for (Waypoint wp : waypoints) {
                DataKey child = wp.asDataKey();
                dkey.addChild(child);
            }
            DataKeyStore.writeFile(fileName, "Flythrough Waypoint List", new DataKey[]{dkey});
        }
    }

    /**
     * Reads a list of waypoints from a file
     *
     * @param fileName
     * @param crs the crs into which the positions are transformed
     * @param waypoints
     * @throws Exception
     */
    public static void read(String fileName, ArrayList<Waypoint> waypoints, String crs) throws Exception {
        if (fileName.endsWith("." + EXTENSION_WAY_POINTS_NEW)) {// new format
            // The list is cleared before the file is read, so a failing read or a missing
            // waypoints key leaves it empty. The old branch clears only after reading, so a
            // failing read there leaves the list as it was.
            waypoints.clear();
            DataKey root = DataKeyStore.readFile2(fileName);
            DataKey dskWPList = root.getChild("waypoints");
            if (null == dskWPList) {
                return;
            }
            DataKey[] wps = dskWPList.listChildren();
            for (DataKey wp : wps) {
                // Unlike getWayPoints, a missing child or unparseable text here throws rather than
                // defaulting to 0.
                double lon = Double.parseDouble(wp.getChild("lon").getValue());
                double lat = Double.parseDouble(wp.getChild("lat").getValue());
                double z = Double.parseDouble(wp.getChild("z").getValue());
                CRSCoordinate cpr3d = new CRSCoordinate(Waypoint.WGS, new Coord3dDouble(lon, lat, z));
                cpr3d = cpr3d.transformTo(crs);

                double pan = Double.parseDouble(wp.getChild("pan").getValue());
                double tilt = Double.parseDouble(wp.getChild("tilt").getValue());
                double fov = Double.parseDouble(wp.getChild("fov").getValue());
                OPoint3D orientation = new OPoint3D(pan, tilt, fov, false);
                waypoints.add(new Waypoint(cpr3d, orientation));
            }
        } else {// old format
            DataKey root = DataKeyStore.readFile2(fileName);
            DataKey lst = root.getChild("WaypointList");
            // Files whose root holds the waypoint keys directly, with no WaypointList child, are
            // read from the root itself.
            if (null == lst) {
                lst = root;
            }
            waypoints.clear();
            DataKey[] keys = lst.listChildren();
            for (DataKey key : keys) {
                waypoints.add(new Waypoint(key, crs));
            }
        }
    }

    /**
     * Reads the speed from a file
     *
     * @param fileName
     * @return speed extracted, 0 if not found
     * @throws Exception
     */
    public static double readSpeed(String fileName) throws Exception {
        if (fileName.endsWith("." + EXTENSION_WAY_POINTS_NEW)) {// new format
            DataKey root = DataKeyStore.readFile2(fileName);
            DataKey dskSpeed = root.getChild("speed");
            if (null == dskSpeed) {
                return 0;
            }
            String speedTxt = dskSpeed.getValue();
            if (null == speedTxt) {
                return 0;
            }
            // 0 is given as the fallback, matching the result for a missing speed key or a non-o3f
            // file.
            return Numbers.getDouble(speedTxt, 0);
        }
        return 0;
    }

    /**
     * Writes a line, indented and terminated when pretty printing
     *
     * @param bw
     * @param line
     * @param prettyPrint
     * @param nbTabs
     * @throws Exception
     */
    private static void writeLine(BufferedWriter bw, String line, boolean prettyPrint, int nbTabs) throws Exception {
        // Without pretty printing no tabs or line breaks are written, so the whole document comes
        // out on one line.
        if (prettyPrint) {
            for (int i = 0; i < nbTabs; i++) {
                bw.write("\t");
            }
        }
        bw.write(line);
        if (prettyPrint) {
            bw.newLine();
        }
    }

    /**
     * Writes the o3f text by hand, concatenating each number in Java's default double form into
     * its tag. For example, a speed of 2.5 gives <speed>2.5</speed>. The tag names match those
     * that read and getWayPoints look up.
     */
    private static void writeDocument(double speedUnit, ArrayList<Waypoint> storePoints, BufferedWriter bw, boolean prettyPrint) throws Exception {
        writeLine(bw, "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>", prettyPrint, 0);
        writeLine(bw, "<root version=\"1.0\">", prettyPrint, 0);
        writeLine(bw, "<speed>" + speedUnit + "</speed>", prettyPrint, 1);
        writeLine(bw, "<waypoints>", prettyPrint, 1);
        for (Waypoint wp : storePoints) {
            writeLine(bw, "<waypoint>", prettyPrint, 2);
            // The position goes out in WGS, and the orientation is written as stored: x as pan, y
            // as tilt, z as fov, the same order read rebuilds.
            OPoint3D opnt = wp.getPosition(Waypoint.WGS);
            OPoint3D orientation = wp.getOrientation();
            writeLine(bw, "<lon>" + opnt.getX() + "</lon>", prettyPrint, 3);
            writeLine(bw, "<lat>" + opnt.getY() + "</lat>", prettyPrint, 3);
            writeLine(bw, "<z>" + opnt.getZ() + "</z>", prettyPrint, 3);
            writeLine(bw, "<pan>" + orientation.getX() + "</pan>", prettyPrint, 3);
            writeLine(bw, "<tilt>" + orientation.getY() + "</tilt>", prettyPrint, 3);
            writeLine(bw, "<fov>" + orientation.getZ() + "</fov>", prettyPrint, 3);
            writeLine(bw, "</waypoint>", prettyPrint, 2);
        }
        writeLine(bw, "</waypoints>", prettyPrint, 1);
        writeLine(bw, "</root>", prettyPrint, 0);
    }

    /**
     * Writes a list of waypoints to a String
     *
     * @param speedUnit
     * @param storePoints
     * @param prettyPrint
     * @return String
     * @throws Exception
     */
    public static String writeToString(double speedUnit, ArrayList<Waypoint> storePoints, boolean prettyPrint) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The BufferedWriter feeds the builder through StringBufferWriter, so flush must run
        // before toString or buffered text would be missing.
        BufferedWriter bw = new BufferedWriter(new StringBufferWriter(sb));
        writeDocument(speedUnit, storePoints, bw, prettyPrint);
        bw.flush();
        return sb.toString();
    }

    /**
     *
     * @param doc
     * @return double 0 if not found
     * @throws Exception
     */
    public static double getSpeed(String doc) throws Exception {
        // Each missing step, from a null string to an absent speed element, yields 0, so a missing
        // speed can't be told apart from a stored speed of 0.
        if (null == doc) {
            return 0;
        }
        Document domDocument = XMLDocuments.readDocumentText(doc, false);
        if (null == domDocument) {
            return 0;
        }
        Element root = XMLDocuments.getDocumentElement(domDocument);
        if (null == root) {
            return 0;
        }
        String value = XMLDocuments.getChildValue(root, "speed", null);
        if (null != value) {
            return Numbers.getDouble(value, 0.0);
        }
        return 0;
    }

    /**
     *
     * @param doc
     * @return null on error
     * @throws Exception
     */
    public static ArrayList<Waypoint> getWayPoints(String doc) throws Exception {
        // Returns null, not an empty list, when the text, its root or its waypoints element is
        // missing. A waypoints element with no waypoint children gives an empty list.
        if (null == doc) {
            return null;
        }
        Document domDocument = XMLDocuments.readDocumentText(doc, false);
        if (null == domDocument) {
            return null;
        }
        Element root = XMLDocuments.getDocumentElement(domDocument);
        if (null == root) {
            return null;
        }
        Element elt = XMLDocuments.getChildElement(root, "waypoints");
        if (null == elt) {
            return null;
        }
        Element[] wps = XMLDocuments.getChildren2(elt, "waypoint");
        ArrayList<Waypoint> points = new ArrayList<Waypoint>();
        for (int i = 0; i < wps.length; i++) {
            Element wp = wps[i];

            // Missing or unreadable values fall back to 0 instead of failing, so a broken waypoint
            // still yields a point.
            double lon = Numbers.getDouble(XMLDocuments.getChildValue(wp, "lon", null), 0.0);
            double lat = Numbers.getDouble(XMLDocuments.getChildValue(wp, "lat", null), 0.0);
            double z = Numbers.getDouble(XMLDocuments.getChildValue(wp, "z", null), 0.0);
            // Positions stay in WGS here; unlike read, no transform into a working crs is done.
            CRSCoordinate cpr3d = new CRSCoordinate("4326", new Coord3dDouble(lon, lat, z));

            double pan = Numbers.getDouble(XMLDocuments.getChildValue(wp, "pan", null), 0.0);
            double tilt = Numbers.getDouble(XMLDocuments.getChildValue(wp, "tilt", null), 0.0);
            double fov = Numbers.getDouble(XMLDocuments.getChildValue(wp, "fov", null), 0.0);
            OPoint3D orientation = new OPoint3D(pan, tilt, fov, false);

            points.add(new Waypoint(cpr3d, orientation));
        }

        return points;
    }
}
