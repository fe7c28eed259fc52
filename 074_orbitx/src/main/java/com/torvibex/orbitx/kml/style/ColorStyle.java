/*
 * Writes and reads the optional color shared by the style elements. It converts between a
 * java.awt.Color and KML's eight-digit hex form, alpha first and red last. Subclasses call super
 * first, so color is the first child they write.
 */
package com.torvibex.orbitx.kml.style;

import com.torvibex.orbitx.kml.DefaultKMLElement;
import com.torvibex.tool.XMLDocuments;

import java.awt.Color;

import org.w3c.dom.Node;

/**
 * Base of the styles with a color, written in KML order alpha, blue, green, red ("aabbggrr"). A
 * null color is not written.
 */
public abstract class ColorStyle extends DefaultKMLElement {

    private Color color;

    public ColorStyle() {
        super(null);
    }

    public Color getColor() {
        return color;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public ColorStyle color(Color color) {
        this.color = color;
        return this;
    }

    @Override
    public Node serialize(Node parent) {
        Node node = super.serialize(parent);
        if (color != null) {
            // For example, Color.RED (alpha 255) is written as "ff0000ff".
            XMLDocuments.appendElement(node, "color", String.format("%02x%02x%02x%02x",
                color.getAlpha(), color.getBlue(), color.getGreen(), color.getRed()));
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        String value = XMLDocuments.getChildValue(node, "color", null);
        if (value != null) {
            // A long holds eight hex digits even when the top one is 8 or above, where an int
            // parse would overflow. Text that is not hex throws NumberFormatException.
            long abgr = Long.parseLong(value.trim(), 16);
            // Each byte is masked out from the low end. For example, "ff0000ff" gives red 255,
            // green 0, blue 0 and alpha 255.
            color = new Color((int) (abgr & 0xFF), (int) ((abgr >> 8) & 0xFF), (int) ((abgr >> 16) & 0xFF), (int) ((abgr >> 24) & 0xFF));
        }
    }
}
