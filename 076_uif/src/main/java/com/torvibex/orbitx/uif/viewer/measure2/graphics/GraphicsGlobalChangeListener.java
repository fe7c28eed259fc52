package com.torvibex.orbitx.uif.viewer.measure2.graphics;

/**
 * Called if one of the global transparency values or the direct link setting has changed.
 */
public interface GraphicsGlobalChangeListener {
    /**
     * Changed global graphic value.
     *
     * @param attributeName     Attribute name
     * @param transparencyValue Transparency value
     */
    void changedGlobalGraphicAttribute(String attributeName, int transparencyValue);

    /**
     * Changed global graphic direct link.
     *
     * @param value Value
     */
    void changedGlobalGraphicAttributeDirectLink(boolean value);
}
