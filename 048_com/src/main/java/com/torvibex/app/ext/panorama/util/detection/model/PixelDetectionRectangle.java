/*
 * Wraps one axis-aligned rectangle in image pixels with a name-tags string, an ordered map from
 * attribute names to values, and an optional polygon part showing the same rectangle in the
 * viewer. Attribute names are seeded with empty values, then set per name or through the tag
 * helpers in ImagePixelUtils. getPixelObject hands the rectangle and this map to a PixelObject for
 * detection.
 */
package com.torvibex.app.ext.panorama.util.detection.model;

import com.torvibex.app.ext.panorama.util.detection.ImagePixelUtils;
import com.torvibex.detection.detector.model.PixelObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This class is a pixel rectangle with its attributes and its polygon in the viewer.
 */
public class PixelDetectionRectangle {
    private Rectangle2D.Double rectangle;
    private String nameTags;
    /**
     * Insertion-ordered, so print shows attributes in first-added order, and re-putting a key
     * replaces its value in place.
     */
    private LinkedHashMap<String,Object> attributes;
    private SPart viewerPolygon;
    
    public PixelDetectionRectangle(Rectangle2D.Double rectangle) {
        this.rectangle = rectangle;
        this.attributes = new LinkedHashMap<String, Object>();
    }
    
    public Rectangle2D.Double getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle2D.Double rectangle) {
        this.rectangle = rectangle;
    }

    /**
     * Compares the standard Rectangle2D.Double toString text, which lists x, y, w and h. Two
     * rectangles at x 10, y 20 with size 30 by 40 both print as x=10.0,y=20.0,w=30.0,h=40.0 and
     * match, while any differing field breaks the match.
     */
    public boolean sameRectangle(Rectangle2D.Double rectangle) {
        if (Strings.equals(this.rectangle.toString(),rectangle.toString())) {
            return true;
        } else {
            return false;
        }
    }

    public String getNameTags() {
        return nameTags;
    }

    public void setNameTags(String nameTags) {
        this.nameTags = nameTags;
    }

    /**
     * Delegates with the current nameTags and this object's live attribute map.
     */
    public String getTags() {
        return ImagePixelUtils.getTags(nameTags,attributes);
    }

    public void setTags(String tags) {
        // Passes the live map, so any change the helper makes to it lands in this object.
        ImagePixelUtils.setTags(nameTags,attributes,tags);
    }
    
    public void addAttributes(ArrayList<String> names) {
        for (int i=0;i<names.size();i++) {
            String attribute = names.get(i);
            // The empty string marks the name as present without a value and overwrites any
            // earlier value under it.
            attributes.put(attribute,"");
        }
    }

    public void addAttribute(String name, String tag) {
        attributes.put(name,tag);
    }
    
    public LinkedHashMap<String,Object> getAttributes() {
        return attributes;
    }
    
    /**
     * Tests only for the name, so names seeded with an empty value also report true.
     */
    public boolean containsAttribute(String name) {
        return attributes.containsKey(name);
    }
    
    /**
     * The copy shares the attribute map, rectangle and viewer polygon objects, so changing an
     * attribute or the rectangle's fields through either object is seen by both.
     */
    public PixelDetectionRectangle copy() {
        PixelDetectionRectangle copy = new PixelDetectionRectangle(this.rectangle);
        copy.nameTags = this.nameTags;
        copy.attributes = this.attributes;
        copy.viewerPolygon = this.viewerPolygon;
        return copy;
    }
    
    public void print() {
        Message.print("PixelDetectionRectangle","Rectangle = "+this.rectangle.toString());
        Message.print("PixelDetectionRectangle","Name tags = "+this.nameTags);
        Message.print("PixelDetectionRectangle","Number of attributes = "+this.attributes.size());
        Set<String> keys = this.attributes.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = attributes.get(key);
            Message.print("PixelDetectionRectangle","Attribute = "+key+" --> "+value);
        }
    }
    
    public PixelObject getPixelObject() {
        // Passes this object's own attribute map to the PixelObject constructor.
        return new PixelObject(this.rectangle,this.attributes);
    }
    
    public void setViewerPolygon(SPart viewerPolygon) {
        this.viewerPolygon = viewerPolygon;
    }

    public SPart getViewerPolygon() {
        return viewerPolygon;
    }
}
