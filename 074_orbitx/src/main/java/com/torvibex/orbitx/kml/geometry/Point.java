/*
 * Represents a single-coordinate KML geometry with optional altitude mode and extrude flag. The
 * factories take either raw x and y values, wrapped in a Coord2dDouble, or an existing Coordinate.
 * serialize writes that coordinate through the same list formatter the ring uses. deserialize
 * keeps only the first coordinate it parses.
 */
package com.torvibex.orbitx.kml.geometry;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbitx.kml.AltitudeMode;
import com.torvibex.orbitx.kml.KMLCoordinate;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Point extends Geometry {
    private Coordinate coordinate;
    private AltitudeMode altitudeMode;
    private Boolean extrude;


    /**
     * Unlike the LinearRing factory, neither factory sets altitudeMode or extrude, so both stay
     * null and are omitted unless set later.
     */
    public static Point createFromXY(double x, double y){
        Point point = new Point();
        point.coordinate = new Coord2dDouble(x,y);
        return point;
    }

    public static Point createFromCoordinate(Coordinate coordinate){
        Point point = new Point();
        point.coordinate = coordinate;
        return point;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public Point altitudeMode(AltitudeMode altitudeMode){
        this.altitudeMode = altitudeMode;
        return this;
    }

    public Point extrude(boolean extrude){
        this.extrude = extrude;
        return this;
    }

    @Override
    public String getElementName() {
        return "Point";
    }

    @Override
    public Node serialize(Node parent) {
        Element node = (Element)super.serialize(parent);
        // The coordinate is wrapped in a one-element array so the multi-coordinate formatter can
        // write it.
        XMLDocuments.appendElement(node,"coordinates",KMLCoordinate.toString(new Coordinate[]{coordinate}));
        if(altitudeMode != null){
            XMLDocuments.appendElement(node,"altitudeMode",altitudeMode+"");
        }
        if(extrude != null){
            XMLDocuments.appendElement(node,"extrude",(extrude ? "1" : "0"));
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        Coordinate[] coords = KMLCoordinate.parse(XMLDocuments.getChildValue(node,"coordinates",""));
        // Any coordinates after the first are dropped. If none parse, the field keeps its previous
        // value, which is null on a fresh Point.
        if(coords.length > 0){
            this.coordinate = coords[0];
        }
        String valueAM = XMLDocuments.getChildValue(node,"altitudeMode",null);
        if(valueAM != null){
            altitudeMode = AltitudeMode.valueOf(valueAM);
        }
        String valueEX = XMLDocuments.getChildValue(node,"extrude",null);
        if(valueEX != null){
            // Only a value read as 1 yields true, with 0 as the fallback passed to getInteger.
            extrude = new Boolean(Numbers.getInteger(valueEX, 0) == 1);
        }
    }
}
