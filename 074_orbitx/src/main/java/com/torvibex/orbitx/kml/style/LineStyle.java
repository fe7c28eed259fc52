/*
 * Writes a line style's color and then its width, and reads them back. Width is a boxed Float, so
 * null means unset.
 */
package com.torvibex.orbitx.kml.style;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Node;

/**
 * The style of lines and outlines: color and width in pixels. A null width is not written.
 */
public class LineStyle extends ColorStyle {

    private Float width;

    public Float getWidth() {
        return width;
    }

    public LineStyle width(float width) {
        this.width = width;
        return this;
    }

    @Override
    public String getElementName() {
        return "LineStyle";
    }

    @Override
    public Node serialize(Node parent) {
        Node node = super.serialize(parent);
        if (width != null) {
            // For example, a width of 2 is written as "2.0".
            XMLDocuments.appendElement(node, "width", "" + width);
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        String value = XMLDocuments.getChildValue(node, "width", null);
        // An absent width stays null, while text that is not a number reads as 1.
        width = (value == null) ? null : Numbers.getFloat(value, 1f);
    }
}
