/*
 * Writes a polygon style's color followed by its fill and outline flags, and reads them back. The
 * flags are boxed Booleans, so null means unset.
 */
package com.torvibex.orbitx.kml.style;

import com.torvibex.orbitx.kml.ReadUtilities;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Node;

/**
 * The style of areas: fill color and whether the area is filled and outlined (written as "1" or
 * "0"; null is not written).
 */
public class PolyStyle extends ColorStyle {

    private Boolean fill;
    private Boolean outline;

    public Boolean getFill() {
        return fill;
    }

    public Boolean getOutline() {
        return outline;
    }

    public PolyStyle fill(boolean fill) {
        this.fill = fill;
        return this;
    }

    public PolyStyle outline(boolean outline) {
        this.outline = outline;
        return this;
    }

    @Override
    public String getElementName() {
        return "PolyStyle";
    }

    @Override
    public Node serialize(Node parent) {
        Node node = super.serialize(parent);
        if (fill != null) {
            XMLDocuments.appendElement(node, "fill", fill ? "1" : "0");
        }
        if (outline != null) {
            XMLDocuments.appendElement(node, "outline", outline ? "1" : "0");
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // An absent flag reads as true. Otherwise "1" or "true" in any case gives true, and
        // anything else gives false, so a read style always has both flags set.
        fill = ReadUtilities.readChildBooleanValue(node, "fill", true);
        outline = ReadUtilities.readChildBooleanValue(node, "outline", true);
    }
}
