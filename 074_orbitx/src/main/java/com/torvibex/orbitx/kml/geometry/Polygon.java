/*
 * Models a polygon made of an outer and an inner LinearRing boundary plus altitude mode, extrude
 * and tessellate settings. serialize writes the set flags first, then wraps each present boundary
 * in an innerBoundaryIs or outerBoundaryIs element into which the ring serializes itself.
 * deserialize reads boundaries from those wrapper names and also from innerBoundary and
 * outerBoundary wrappers. The second set is read later, so it wins when both forms are present. It
 * can hold only one inner boundary.
 */
package com.torvibex.orbitx.kml.geometry;

import com.torvibex.orbitx.kml.AltitudeMode;
import com.torvibex.orbitx.kml.ReadUtilities;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Polygon extends Geometry {
    private LinearRing outerBoundary;
    private LinearRing innerBoundary;
    private AltitudeMode altitudeMode;
    private Boolean extrude;
    private Boolean tessellate;

    /**
     * Either ring may be null. A null boundary is simply left out on serialize.
     */
    public static Polygon create(LinearRing outerBoundary, LinearRing innerBoundary){
        Polygon polygon = new Polygon();
        polygon.outerBoundary(outerBoundary);
        polygon.innerBoundary(innerBoundary);
        return polygon;
    }

    public LinearRing getOuterBoundary() {
        return outerBoundary;
    }

    public LinearRing getInnerBoundary() {
        return innerBoundary;
    }

    public Polygon altitudeMode(AltitudeMode altitudeMode){
        this.altitudeMode = altitudeMode;
        return this;
    }

    public Polygon extrude(boolean extrude){
        this.extrude = extrude;
        return this;
    }

    public Polygon tessellate(boolean tessellate){
        this.tessellate = tessellate;
        return this;
    }

    public Polygon innerBoundary(LinearRing innerBoundary){
        this.innerBoundary = innerBoundary;
        return this;
    }

    public Polygon outerBoundary(LinearRing outerBoundary){
        this.outerBoundary = outerBoundary;
        return this;
    }

    @Override
    public String getElementName() {
        return "Polygon";
    }

    @Override
    public Node serialize(Node parent) {
        Element node = (Element)super.serialize(parent);
        if(altitudeMode != null){
            XMLDocuments.appendElement(node,"altitudeMode",altitudeMode+"");
        }
        if(extrude != null){
            XMLDocuments.appendElement(node,"extrude",(extrude ? "1" : "0"));
        }
        if(tessellate != null){
            XMLDocuments.appendElement(node,"tessellate",(tessellate ? "1" : "0"));
        }
        if(innerBoundary != null){
            // A null text argument creates an empty wrapper element, and the ring then serializes
            // its own LinearRing element inside it.
            Element e = XMLDocuments.appendElement(node,"innerBoundaryIs",null);
            innerBoundary.serialize(e);
        }
        // The outer boundary is written after the inner one, the reverse of how they are passed to
        // create.
        if(outerBoundary != null){
            Element e = XMLDocuments.appendElement(node,"outerBoundaryIs",null);
            outerBoundary.serialize(e);
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        Node ib = XMLDocuments.getChild(node,"innerBoundaryIs");
        if(ib != null){
            // readChild gets the ring class name together with the element name to read from
            // inside the wrapper.
            innerBoundary = (LinearRing)ReadUtilities.readChild(ib,LinearRing.class.getCanonicalName(),"LinearRing");
        }

        Node ob = XMLDocuments.getChild(node,"outerBoundaryIs");
        if(ob != null){
            outerBoundary = (LinearRing)ReadUtilities.readChild(ob,LinearRing.class.getCanonicalName(),"LinearRing");
        }

        // alternate element names for the boundaries
        Node ib2 = XMLDocuments.getChild(node,"innerBoundary");
        // These reads come after the innerBoundaryIs and outerBoundaryIs ones, so a boundary found
        // here overwrites one read above.
        if(ib2 != null){
            innerBoundary = (LinearRing)ReadUtilities.readChild(ib2,LinearRing.class.getCanonicalName(),"innerBoundaryIs");
        }

        Node ob2 = XMLDocuments.getChild(node,"outerBoundary");
        if(ob2 != null){
            outerBoundary = (LinearRing)ReadUtilities.readChild(ob2,LinearRing.class.getCanonicalName(),"outerBoundaryIs");
        }

        String valueAM = XMLDocuments.getChildValue(node,"altitudeMode",null);
        if(valueAM != null){
            // An unknown mode name makes valueOf throw IllegalArgumentException out of
            // deserialize.
            altitudeMode = AltitudeMode.valueOf(valueAM);
        }
        String valueEX = XMLDocuments.getChildValue(node,"extrude",null);
        if(valueEX != null){
            // 0 is passed to getInteger as the fallback, and only a value of 1 becomes true.
            extrude = new Boolean(Numbers.getInteger(valueEX, 0) == 1);
        }
        String valueTE = XMLDocuments.getChildValue(node,"tessellate",null);
        if(valueTE != null){
            // Parsed like extrude, for example "1" gives true and "0" gives false.
            tessellate = new Boolean(Numbers.getInteger(valueTE, 0) == 1);
        }
    }
}
