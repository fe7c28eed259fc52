/*
 * Builds a KML Polygon element from up to two LinearRing boundaries plus optional altitude mode,
 * extrude and tessellate settings. Each boundary is wrapped in its own boundary element and the
 * ring writes itself inside that wrapper, so all coordinate output comes from LinearRing. The
 * options are written before the boundaries.
 */
package com.torvibex.app.ext.photolocator.util.kml.geometry;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Polygon extends Geometry<Polygon> implements I_Xml {
    // Attributes
    
    private LinearRing outerBoundary;
    private LinearRing innerBoundary;
    private AltitudeMode altitudeMode;
    
    private Boolean extrude;
    /**
     * Boxed options stay null until their setter runs, and null leaves the matching element out.
     */
    private Boolean tessellate;
    
    // Constructors

    public Polygon(final LinearRing innerBoundary, final LinearRing outerBoundary) {
        super(null);
        // The first constructor argument becomes the inner boundary and the second the outer one;
        // either may be null.
        outerBoundary(outerBoundary);
        innerBoundary(innerBoundary);
        
    }
    
    // General purpose methods
    
    public Polygon altitudeMode(final AltitudeMode altitudeMode){
        this.altitudeMode = altitudeMode;
        return this;
    }
    
    public Polygon extrude(final boolean extrude){
        this.extrude = extrude;
        return this;
    }
    
    public Polygon tessellate(final boolean tessellate){
        this.tessellate = tessellate;
        return this;
    }
    
    public Polygon innerBoundary(final LinearRing innerBoundary){
        this.innerBoundary = innerBoundary;
        return this;
    }
    
    public Polygon outerBoundary(final LinearRing outerBoundary){
        this.outerBoundary = outerBoundary;
        return this;
    }
    
    // Xml serialization

    @Override
    public String getElementName() {
        return "Polygon";
    }
    
    @Override
    public Node addToNode(final Node node){
        
        Element pe = (Element) super.addToNode(node);
        
        if (altitudeMode != null) XMLDocuments.appendElement(pe, "altitudeMode", "" + altitudeMode);
        if (extrude != null) XMLDocuments.appendElement(pe, "extrude", "" + (extrude ? 1 : 0));
        if (tessellate != null) XMLDocuments.appendElement(pe, "tessellate", "" + (tessellate ? 1 : 0));
        
        // A null boundary omits its wrapper element too, so no empty innerBoundaryIs or
        // outerBoundaryIs is written.
        if (innerBoundary != null) {
            Element ib = XMLDocuments.appendElement(pe, "innerBoundaryIs", null);
            // The ring's returned node is not needed, since its element already sits inside the
            // wrapper.
            innerBoundary.addToNode(ib);
        }
        if (outerBoundary != null) {
            Element ob = XMLDocuments.appendElement(pe, "outerBoundaryIs", null);
            outerBoundary.addToNode(ob);
        }
        
        return pe;
    }
}
