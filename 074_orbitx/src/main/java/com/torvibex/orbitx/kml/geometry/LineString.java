/*
 * Writes a LineString as its coordinates text and an optional altitude mode, and reads both back.
 * KMLCoordinate does the conversion of the coordinates.
 */
package com.torvibex.orbitx.kml.geometry;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbitx.kml.AltitudeMode;
import com.torvibex.orbitx.kml.KMLCoordinate;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A line through its coordinates. altitudeMode stays null, and is not written, unless set.
 */
public class LineString extends Geometry {
    private Coordinate[] coordinates;
    private AltitudeMode altitudeMode;

    /**
     * The array is stored as given, not copied.
     */
    public static LineString createFromCoordinates(Coordinate[] coordinates) {
        LineString lineString = new LineString();
        lineString.coordinates = coordinates;
        return lineString;
    }

    public Coordinate[] getCoordinates() {
        return coordinates;
    }

    public LineString altitudeMode(AltitudeMode altitudeMode) {
        this.altitudeMode = altitudeMode;
        return this;
    }

    @Override
    public String getElementName() {
        return "LineString";
    }

    @Override
    public Node serialize(Node parent) {
        Element node = (Element) super.serialize(parent);
        // The coordinates element is written before altitudeMode.
        XMLDocuments.appendElement(node, "coordinates", KMLCoordinate.toString(coordinates));
        if (altitudeMode != null) {
            // Concatenating the enum gives its constant name, such as "absolute".
            XMLDocuments.appendElement(node, "altitudeMode", altitudeMode + "");
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // An absent coordinates child reads as "", which gives an empty array.
        coordinates = KMLCoordinate.parse(XMLDocuments.getChildValue(node, "coordinates", ""));
        String valueAM = XMLDocuments.getChildValue(node, "altitudeMode", null);
        if (valueAM != null) {
            // The text must match a constant name exactly, untrimmed and case-sensitive; otherwise
            // valueOf throws IllegalArgumentException. When the child is absent, the field keeps
            // its previous value.
            altitudeMode = AltitudeMode.valueOf(valueAM);
        }
    }
}
