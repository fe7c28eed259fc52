/*
 * Builds a KML BalloonStyle element whose four optional settings are each written as a child only
 * when non-null. Colors go through KMLColor.toString, so they come out as hex in alpha, blue,
 * green, red order. Setters return this for chaining, and unlike the ColorStyle subclasses this
 * element carries no id or color child of its own.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BalloonStyle implements I_Xml {
    private Color bgColor;
    private Color textColor;
    private String text;
    private java.awt.DisplayMode displayMode;
    
    
    public BalloonStyle bgColor(final Color bgColor){
        this.bgColor = bgColor;
        return this;
    }
    
    public BalloonStyle textColor(final Color textColor){
        this.textColor = textColor;
        return this;
    }
    
    public BalloonStyle text(final String text){
        this.text = text;
        return this;
    }
    
    public BalloonStyle displayMode(final java.awt.DisplayMode displayMode){
        this.displayMode = displayMode;
        return this;
    }
    

    @Override
    public Node addToNode(final Node node) {
        Element be = XMLDocuments.appendElement(node, "BalloonStyle", null);
        
        // Example: opaque red, new Color(255, 0, 0, 255), is written as ff0000ff.
        if (bgColor != null)
            XMLDocuments.appendElement(be, "bgColor", KMLColor.toString(bgColor));
        
        if (textColor != null)
            XMLDocuments.appendElement(be, "textColor", KMLColor.toString(textColor));
        
        if (text != null)
            XMLDocuments.appendElement(be, "text", text);
        
        if (displayMode != null)
            XMLDocuments.appendElement(be, "displayMode", displayMode.toString());
        
        return be;
    }
    
}
