/*
 * Builds a KML LinearRing element, the boundary type Polygon holds, from a coordinate array or
 * from a coordinate string parsed by KMLCoordinate. The optional altitude mode, extrude and
 * tessellate settings are written only when set, after the coordinates, in the same layout as
 * LineString.
 */
package com.torvibex.app.ext.photolocator.util.kml.geometry;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.app.ext.photolocator.util.kml.KMLCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LinearRing extends Geometry<LinearRing> implements I_Xml {
    
    // Attributes
    
    private Coordinate[] coordinates;
    private AltitudeMode altitudeMode;
    private Boolean extrude;
    /**
     * Null in any of these boxed option fields means that child element is not written.
     */
    private Boolean tessellate;
    
    // Constructors

    public LinearRing(final Coordinate[] coordinates) {
        super(null);
        this.coordinates = coordinates;
    }
    
    // General purpose methods
    
    public LinearRing altitudeMode(final AltitudeMode altitudeMode){
        this.altitudeMode = altitudeMode;
        return this;
    }
    
    public LinearRing extrude(final boolean extrude){
        this.extrude = extrude;
        return this;
    }
    
    public LinearRing tessellate(final boolean tessellate){
        this.tessellate = tessellate;
        return this;
    }
    
    /**
     * The parsed array replaces the one given to the constructor, so the string passed here is
     * what addToNode later writes.
     */
    public LinearRing coordinateString(final String coordinateString){
        this.coordinates = KMLCoordinate.parse(coordinateString);
        return this;
    }    
    
    // Xml serialisation

    @Override
    public String getElementName() {
        return "LinearRing";
    }
    
    @Override
    public Node addToNode(final Node node){
        
        // Geometry.addToNode returns the element it created, so this cast holds and the children
        // below are appended inside it.
        Element le = (Element) super.addToNode(node);
        
        XMLDocuments.appendElement(le, "coordinates", KMLCoordinate.toString(coordinates));
        
        if (altitudeMode != null)
            XMLDocuments.appendElement(le, "altitudeMode", "" + altitudeMode);
        // Flags serialise as 1 or 0 rather than true or false.
        if (extrude != null)
            XMLDocuments.appendElement(le, "extrude", "" + (extrude ? 1 : 0));
        if (tessellate != null)
            XMLDocuments.appendElement(le, "tessellate", "" + (tessellate ? 1 : 0));

        return le;
    }
}
