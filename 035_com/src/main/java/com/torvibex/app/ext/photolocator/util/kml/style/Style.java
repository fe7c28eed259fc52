/*
 * Builds a KML Style element that groups sub-styles under one optional id. StyleSelector writes
 * the Style element and its id attribute; addToNode then lets each set sub-style append itself
 * inside, in the order balloon, icon, line, poly. Setters return this so a style can be built in
 * one chained expression.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Style extends StyleSelector implements I_Xml {
    
    private IconStyle iconStyle;
    private LabelStyle labelStyle;
    private LineStyle lineStyle;
    private PolyStyle polyStyle;
    private BalloonStyle balloonStyle;
    private ListStyle listStyle;
    
    public Style(){
        super(null);
    }
    
    /**
     * This constructor is the way to set an id while keeping the Style type, because StyleSelector
     * is extended without a type argument and its id(...) returns StyleSelector.
     */
    public Style(final String id){
        super(id);
    }
    
    public Style balloonStyle(final BalloonStyle balloonStyle){
        this.balloonStyle = balloonStyle;
        return this;
    }
    
    public Style iconStyle(final IconStyle iconStyle){
        this.iconStyle = iconStyle;
        return this;
    }
    
    public Style labelStyle(final LabelStyle labelStyle){
        this.labelStyle = labelStyle;
        return this;
    }
    
    public Style lineStyle(final LineStyle lineStyle){
        this.lineStyle = lineStyle;
        return this;
    }
    
    public Style listStyle(final ListStyle listStyle){
        this.listStyle = listStyle;
        return this;
    }
    
    public Style polyStyle(final PolyStyle polyStyle) {
        this.polyStyle = polyStyle;
        return this;
    }

    @Override
    public String getElementName() {
        return "Style";
    }
    
    @Override
    public Node addToNode(Node node) {
        // The cast holds because StyleSelector.addToNode returns the element it created.
        Element se = (Element)super.addToNode(node);
        
        if (balloonStyle!=null){
            balloonStyle.addToNode(se);
        }
        
        if (iconStyle!=null){
            iconStyle.addToNode(se);
        }
        
        if (lineStyle!=null){
            lineStyle.addToNode(se);
        }
        
        if (polyStyle!=null){
            polyStyle.addToNode(se);
        }
        
        return se;
    } 

}
