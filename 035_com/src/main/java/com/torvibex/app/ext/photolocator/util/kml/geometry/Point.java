/*
 * Builds a KML Point element for one coordinate with an optional altitude mode and extrude flag.
 * The two-double constructor wraps x and y in a Coord2dDouble and delegates to the Coordinate
 * constructor. addToNode writes the base element, then the coordinates text, then whichever
 * options were set.
 */
package com.torvibex.app.ext.photolocator.util.kml.geometry;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Point extends Geometry<Point> implements I_Xml {
    // Attributes
    
    private Coordinate coordinate;
    private AltitudeMode altitudeMode;
    /**
     * Null until extrude is called; while null, no extrude element is written.
     */
    private Boolean extrude;
    
    // Constructors

    public Point(final double x,final double y) {
        this(new Coord2dDouble(x, y));
    }
    
    public Point(final Coordinate coordinate) {
        super(null);
        this.coordinate = coordinate;
    }
    
    // General purpose methods
    
    public Point altitudeMode(AltitudeMode altitudeMode){
        this.altitudeMode = altitudeMode;
        return this;
    }
    
    public Point extrude(boolean extrude){
        this.extrude = extrude;
        return this;
    }
    
    // Xml serialisation
    
    
    @Override
    public String getElementName() {
        return "Point";
    }
    
    @Override
    public Node addToNode(final Node node){
        
        Element pe = (Element) super.addToNode(node);

        // The text is the three values joined by commas with no spaces, in x, y, z order; a null
        // coordinate throws here.
        XMLDocuments.appendElement(pe, "coordinates", coordinate.getX() + "," + coordinate.getY() + "," + coordinate.getZ());
        
        if (altitudeMode != null) 
            XMLDocuments.appendElement(pe, "altitudeMode", "" + altitudeMode);
        
        if (extrude != null) 
            XMLDocuments.appendElement(pe, "extrude", "" + (extrude ? 1 : 0));
         
        return pe;
    }
    
}
