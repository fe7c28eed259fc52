/*
 * Writes an icon style's color, scale and icon picture, in that order, and reads them back. Scale
 * is a boxed Float, so null means unset.
 */
package com.torvibex.orbitx.kml.style;

import com.torvibex.orbitx.kml.ReadUtilities;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Node;

/**
 * The style of point placemarks: an icon picture and its scale. Null values are not written.
 */
public class IconStyle extends ColorStyle {

    private Float scale;
    private Icon icon;

    public Icon getIcon() {
        return icon;
    }

    public IconStyle scale(float scale) {
        this.scale = scale;
        return this;
    }

    public IconStyle icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public String getElementName() {
        return "IconStyle";
    }

    @Override
    public Node serialize(Node parent) {
        Node node = super.serialize(parent);
        if (scale != null) {
            XMLDocuments.appendElement(node, "scale", "" + scale);
        }
        if (icon != null) {
            icon.serialize(node);
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // An absent scale reads as 1, so a read style writes "1.0" back.
        scale = ReadUtilities.readChildFloatValue(node, "scale", 1f);
        // The Icon child is matched by its exact element name. Without one, icon becomes null.
        icon = (Icon) ReadUtilities.readChild(node, Icon.class.getCanonicalName(), "Icon");
    }
}
