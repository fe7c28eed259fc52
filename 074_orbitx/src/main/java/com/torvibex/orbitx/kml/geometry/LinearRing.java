/*
 * Models a closed ring of coordinates with an altitude mode and extrude and tessellate flags. It
 * is built either from a coordinate array by the factory, which fills in defaults, or from KML
 * coordinate text parsed through KMLCoordinate. serialize always writes the coordinates and writes
 * the flags as "1" or "0" when set. deserialize reads them back, parsing each flag as an integer.
 */
package com.torvibex.orbitx.kml.geometry;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbitx.kml.AltitudeMode;
import com.torvibex.orbitx.kml.KMLCoordinate;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LinearRing extends Geometry {
    /**
     * The factory stores the caller's array reference directly, and the getter returns that same
     * reference.
     */
    private Coordinate[] coordinates;
    private AltitudeMode altitudeMode;
    private Boolean extrude;
    private Boolean tessellate;

    public static LinearRing createFromCoordinates(Coordinate[] coordinates){
        LinearRing linearRing = new LinearRing();
        linearRing.coordinates = coordinates;
        // Setting all three defaults makes serialize write altitudeMode, extrude and tessellate. A
        // LinearRing built some other way keeps them null and omits them.
        linearRing.altitudeMode = AltitudeMode.absolute;
        linearRing.extrude = Boolean.FALSE;
        linearRing.tessellate = Boolean.FALSE;
        return linearRing;
    }

    public Coordinate[] getCoordinates() {
        return coordinates;
    }

    public LinearRing altitudeMode(AltitudeMode altitudeMode){
        this.altitudeMode = altitudeMode;
        return this;
    }

    public LinearRing extrude(boolean extrude){
        this.extrude = extrude;
        return this;
    }

    public LinearRing tessellate(boolean tessellate){
        this.tessellate = tessellate;
        return this;
    }

    /**
     * Replaces the whole coordinate array with the result of parsing the text.
     */
    public LinearRing coordinateString(String coordinateString){
        this.coordinates = KMLCoordinate.parse(coordinateString);
        return this;
    }

    @Override
    public String getElementName() {
        return "LinearRing";
    }

    @Override
    public Node serialize(Node parent) {
        Element node = (Element)super.serialize(parent);
        // Written unconditionally and before the optional elements, so coordinates always comes
        // first under the ring's node.
        XMLDocuments.appendElement(node,"coordinates",KMLCoordinate.toString(coordinates));
        if(altitudeMode != null){
            XMLDocuments.appendElement(node,"altitudeMode",altitudeMode+"");
        }
        if(extrude != null){
            XMLDocuments.appendElement(node,"extrude",(extrude ? "1" : "0"));
        }
        if(tessellate != null){
            XMLDocuments.appendElement(node,"tessellate",(tessellate ? "1" : "0"));
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // When the coordinates element is absent, an empty string is parsed instead.
        coordinates = KMLCoordinate.parse(XMLDocuments.getChildValue(node,"coordinates",""));
        String valueAM = XMLDocuments.getChildValue(node,"altitudeMode",null);
        if(valueAM != null){
            // valueOf needs the exact enum constant name. Any other text throws
            // IllegalArgumentException, which leaves deserialize.
            altitudeMode = AltitudeMode.valueOf(valueAM);
        }
        String valueEX = XMLDocuments.getChildValue(node,"extrude",null);
        if(valueEX != null){
            // 0 is passed to getInteger as its fallback and only 1 counts as true. For example,
            // "1" gives true and "0" gives false.
            extrude = new Boolean(Numbers.getInteger(valueEX, 0) == 1);
        }
        String valueTE = XMLDocuments.getChildValue(node,"tessellate",null);
        if(valueTE != null){
            tessellate = new Boolean(Numbers.getInteger(valueTE, 0) == 1);
        }
    }
}
