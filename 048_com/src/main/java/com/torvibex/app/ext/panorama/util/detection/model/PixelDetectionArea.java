/*
 * Wraps one area path in image pixels with a name-tags string, an ordered map from attribute names
 * to values, and an optional path for the same area in the viewer. Attribute names are seeded with
 * empty values, then set one by one or through the tag helpers in ImagePixelUtils. getPixelObject
 * hands the path and this map to a PixelObject for detection.
 */
package com.torvibex.app.ext.panorama.util.detection.model;

import com.torvibex.app.ext.panorama.util.detection.ImagePixelUtils;
import com.torvibex.detection.detector.model.PixelObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This class is a pixel area with its attributes and its area in the viewer.
 */
public class PixelDetectionArea {
    private SPath area;
    private String nameTags;
    /**
     * Insertion-ordered, so print lists attributes in the order their names were first added, and
     * putting an existing key again changes its value without moving it.
     */
    private LinkedHashMap<String,Object> attributes;
    private SPath viewerArea;
    
    public PixelDetectionArea(SPath area) {
        this.area = area;
        this.attributes = new LinkedHashMap<String, Object>();
    }
    
    public SPath getArea() {
        return area;
    }

    public void setArea(SPath area) {
        this.area = area;
    }

    /**
     * Compares the exact toString text of both paths, so two paths count as the same only when
     * they render identically.
     */
    public boolean sameArea(SPath polygon) {
        if (Strings.equals(this.area.toString(),polygon.toString())) {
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
        // Passes the live map, so any change the helper makes to it is seen here.
        ImagePixelUtils.setTags(nameTags,attributes,tags);
    }
    
    public void addAttributes(ArrayList<String> names) {
        for (int i=0;i<names.size();i++) {
            String attribute = names.get(i);
            // An empty string marks a name as known but not yet valued, and it overwrites any
            // value already stored under that name.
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
     * The copy shares this object's attribute map and path objects instead of duplicating them, so
     * an attribute changed through either object shows in both.
     */
    public PixelDetectionArea copy() {
        PixelDetectionArea copy = new PixelDetectionArea(this.area);
        copy.nameTags = this.nameTags;
        copy.attributes = this.attributes;
        copy.viewerArea = this.viewerArea;
        return copy;
    }
    
    public void print() {
        Message.print("PixelDetectionArea","Area = "+this.area.toString());
        Message.print("PixelDetectionArea","Name tags = "+this.nameTags);
        Message.print("PixelDetectionArea","Number of attributes = "+this.attributes.size());
        Set<String> keys = this.attributes.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = attributes.get(key);
            Message.print("PixelDetectionArea","Attribute = "+key+" --> "+value);
        }
    }
    
    public PixelObject getPixelObject() {
        // Passes this object's own attribute map to the PixelObject constructor.
        return new PixelObject(this.area,this.attributes);
    }
        
    public void setViewerArea(SPath viewerArea) {
        this.viewerArea = viewerArea;
    }

    public SPath getViewerArea() {
        return viewerArea;
    }
}
