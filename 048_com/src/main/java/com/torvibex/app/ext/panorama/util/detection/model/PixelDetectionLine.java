/*
 * Wraps one line path in image pixels with a name-tags string, an ordered map from attribute names
 * to values, and an optional path for the same line in the viewer. Attribute names are seeded with
 * empty values, then filled per name or through the tag helpers in ImagePixelUtils. getPixelObject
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
 * This class is a pixel line with its attributes and its line in the viewer.
 */
public class PixelDetectionLine {
	private SPath line;
    private String nameTags;
    /**
     * Insertion-ordered, so print shows attributes in first-added order, and re-putting a key
     * keeps its place.
     */
    private LinkedHashMap<String,Object> attributes;
    private SPath viewerLine;

    public PixelDetectionLine(SPath line) {
        this.line = line;
        this.attributes = new LinkedHashMap<String, Object>();
    }

    public SPath getLine() {
        return line;
    }

    public void setLine(SPath line) {
        this.line = line;
    }


    /**
     * Compares exact toString text, so two lines match only when both paths render identically.
     */
    public boolean sameLine(SPath line) {
        if (Strings.equals(this.line.toString(),line.toString())) {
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
        // Passes the live map, so changes the helper makes to it appear in this object.
        ImagePixelUtils.setTags(nameTags,attributes,tags);
    }
    
    public void addAttributes(ArrayList<String> names) {
        for (int i=0;i<names.size();i++) {
            String attribute = names.get(i);
            // The empty string marks a name with no value yet and overwrites any earlier value
            // under that name.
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
     * The copy shares the attribute map and both path objects, so an attribute edited through one
     * object shows in the other.
     */
    public PixelDetectionLine copy() {
    	PixelDetectionLine copy = new PixelDetectionLine(this.line);
        copy.nameTags = this.nameTags;
        copy.attributes = this.attributes;
        copy.viewerLine = this.viewerLine;
        return copy;
    }
    
    public void print() {
        Message.print("PixelDetectionLine","Line = "+this.line.toString());
        Message.print("PixelDetectionLine","Name tags = "+this.nameTags);
        Message.print("PixelDetectionLine","Number of attributes = "+this.attributes.size());
        Set<String> keys = this.attributes.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = attributes.get(key);
            Message.print("PixelDetectionLine","Attribute = "+key+" --> "+value);
        }
    }
    
    public PixelObject getPixelObject() {
        // Passes this object's own attribute map to the PixelObject constructor.
        return new PixelObject(this.line,this.attributes);
    }
    
    public void setViewerLine(SPath viewerLine) {
        this.viewerLine = viewerLine;
    }

    public SPath getViewerLine() {
        return viewerLine;
    }
}
