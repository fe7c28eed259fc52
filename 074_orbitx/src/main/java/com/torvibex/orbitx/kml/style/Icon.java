/*
 * Writes an Icon element holding only an href child, and reads the href back after the inherited
 * Link reading.
 */
package com.torvibex.orbitx.kml.style;

import com.torvibex.orbitx.kml.Link;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Node;

/**
 * The picture of an icon style: a link to an image file.
 */
public class Icon extends Link {

    public static Icon createHref(String href) {
        Icon icon = new Icon();
        icon.href(href);
        return icon;
    }

    @Override
    public String getElementName() {
        return "Icon";
    }

    @Override
    public Node serialize(Node parent) {
        // The element is appended directly rather than through super.serialize, so no id attribute
        // is written.
        Node node = XMLDocuments.appendElement(parent, getElementName(), null);
        if (getHref() != null) {
            XMLDocuments.appendElement(node, "href", getHref());
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // An absent href child sets href to null.
        href(XMLDocuments.getChildValue(node, "href", null));
    }
}
