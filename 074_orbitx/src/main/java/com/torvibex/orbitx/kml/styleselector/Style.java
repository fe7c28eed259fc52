/*
 * Holds and writes the four sub-styles of a Style element, and reads each back by its exact
 * element name. The write order is fixed regardless of the order the setters were called in. Each
 * sub-style writes itself under the Style node after the inherited id. A sub-style that is absent
 * on reading becomes null, so a reused Style never keeps values from an earlier read. Only the
 * first child of each name is read.
 */
package com.torvibex.orbitx.kml.styleselector;

import com.torvibex.orbitx.kml.ReadUtilities;
import com.torvibex.orbitx.kml.style.IconStyle;
import com.torvibex.orbitx.kml.style.LabelStyle;
import com.torvibex.orbitx.kml.style.LineStyle;
import com.torvibex.orbitx.kml.style.PolyStyle;

import org.w3c.dom.Node;

/**
 * A style: the icon, label, line and polygon styles that are set, written in that order.
 * Placemarks refer to it by "#" and its id.
 */
public class Style extends StyleSelector {

    private IconStyle iconStyle;
    private LabelStyle labelStyle;
    private LineStyle lineStyle;
    private PolyStyle polyStyle;

    public IconStyle getIconStyle() {
        return iconStyle;
    }

    public LabelStyle getLabelStyle() {
        return labelStyle;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public PolyStyle getPolyStyle() {
        return polyStyle;
    }

    public Style iconStyle(IconStyle iconStyle) {
        this.iconStyle = iconStyle;
        return this;
    }

    public Style labelStyle(LabelStyle labelStyle) {
        this.labelStyle = labelStyle;
        return this;
    }

    public Style lineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        return this;
    }

    public Style polyStyle(PolyStyle polyStyle) {
        this.polyStyle = polyStyle;
        return this;
    }

    @Override
    public String getElementName() {
        return "Style";
    }

    @Override
    public Node serialize(Node parent) {
        Node node = super.serialize(parent);
        if (iconStyle != null) {
            iconStyle.serialize(node);
        }
        if (labelStyle != null) {
            labelStyle.serialize(node);
        }
        if (lineStyle != null) {
            lineStyle.serialize(node);
        }
        if (polyStyle != null) {
            polyStyle.serialize(node);
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // Each read goes through ReadUtilities.readChild, which creates the class by reflection
        // and then deserializes it.
        iconStyle = (IconStyle) ReadUtilities.readChild(node, IconStyle.class.getCanonicalName(), "IconStyle");
        labelStyle = (LabelStyle) ReadUtilities.readChild(node, LabelStyle.class.getCanonicalName(), "LabelStyle");
        lineStyle = (LineStyle) ReadUtilities.readChild(node, LineStyle.class.getCanonicalName(), "LineStyle");
        polyStyle = (PolyStyle) ReadUtilities.readChild(node, PolyStyle.class.getCanonicalName(), "PolyStyle");
    }
}
