/*
 * Builds a KML LineString element from an array of coordinates plus optional altitude mode,
 * extrude and tessellate settings. Setters return this for chaining, and addToNode writes the base
 * element through Geometry, then the coordinates text from KMLCoordinate, then each option that
 * has been set.
 */
package com.torvibex.app.ext.photolocator.util.kml.geometry;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.app.ext.photolocator.util.kml.KMLCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LineString extends Geometry<LineString> implements I_Xml {
    // Attributes
    
    private Coordinate[] coordinates;
    private AltitudeMode altitudeMode;
    /**
     * Boxed Boolean fields stay null until their setter runs, and null means the matching child
     * element is left out entirely.
     */
    private Boolean extrude;
    private Boolean tessellate;
    
    // Constructors

    public LineString(final Coordinate[] coordinates) {
        super(null);
        this.coordinates = coordinates;
    }
    
    // General purpose methods
    
    public LineString altitudeMode(AltitudeMode altitudeMode){
        this.altitudeMode = altitudeMode;
        return this;
    }
    
    public LineString extrude(final boolean extrude){
        this.extrude = extrude;
        return this;
    }
    
    public LineString tessellate(final boolean tessellate){
        this.tessellate = tessellate;
        return this;
    }
    
    // Xml serialization

    @Override
    public String getElementName() {
        return "LineString";
    }
    
    @Override
    public Node addToNode(final Node node){
        
        // The cast holds because Geometry.addToNode returns the element it created, and all
        // children below go inside it.
        Element le = (Element) super.addToNode(node);
        
        XMLDocuments.appendElement(le, "coordinates", KMLCoordinate.toString(coordinates));
        
        if (altitudeMode != null)
            XMLDocuments.appendElement(le, "altitudeMode", "" + altitudeMode);
        
        // Flags are written as 1 or 0, so extrude(true) yields an extrude element with text 1.
        if (extrude != null)
            XMLDocuments.appendElement(le, "extrude", "" + (extrude ? 1 : 0));
        
        if (tessellate != null)
            XMLDocuments.appendElement(le, "tessellate", "" + (tessellate ? 1 : 0));

        return le;
    }
}
