/*
 * Wraps one point in image pixels with a name-tags string, an ordered map from attribute names to
 * values, and an optional integer point where it sits in the viewer. Attribute names are first
 * seeded with empty values, then filled per name or through the tag helpers in ImagePixelUtils.
 * getPixelObject hands the coordinate and this map to a PixelObject for detection.
 */
package com.torvibex.app.ext.panorama.util.detection.model;

import com.torvibex.app.ext.panorama.util.detection.ImagePixelUtils;
import com.torvibex.detection.detector.model.PixelObject;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This class is a pixel coordinate with its attributes and its point in the viewer.
 */
public class PixelDetectionCoordinate {
    private Coord2dDouble coordinate;
    private String nameTags;
    /**
     * Insertion-ordered, so print shows attributes in the order their names were first added, and
     * re-putting a key replaces its value in place.
     */
    private LinkedHashMap<String,Object> attributes;
    /**
     * A java.awt.Point, so the viewer position is held in whole pixels while the image coordinate
     * stays in doubles.
     */
    private Point viewerPoint;
    
    public PixelDetectionCoordinate(Coord2dDouble coordinate) {
        this.coordinate = coordinate;
        this.attributes = new LinkedHashMap<String, Object>();
    }
    
    public Coord2dDouble getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coord2dDouble coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Matches only when both coordinates give exactly the same toString text, so equality rests on
     * how Coord2dDouble renders itself.
     */
    public boolean sameCoordinate(Coord2dDouble coordinate) {
        if (Strings.equals(this.coordinate.toString(),coordinate.toString())) {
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
            // The empty string marks the name as present without a value, and it overwrites any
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
     * The copy points at the same attribute map, coordinate and viewer point, so changes to a
     * shared attribute are seen by both objects.
     */
    public PixelDetectionCoordinate copy() {
        PixelDetectionCoordinate copy = new PixelDetectionCoordinate(this.coordinate);
        copy.nameTags = this.nameTags;
        copy.attributes = this.attributes;
        copy.viewerPoint = this.viewerPoint;
        return copy;
    }
    
    public void print() {
        Message.print("PixelDetectionCoordinate","Coordinate = "+this.coordinate.toString());
        Message.print("PixelDetectionCoordinate","Name tags = "+this.nameTags);
        Message.print("PixelDetectionCoordinate","Number of attributes = "+this.attributes.size());
        Set<String> keys = this.attributes.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = attributes.get(key);
            Message.print("PixelDetectionCoordinate","Attribute = "+key+" --> "+value);
        }
    }
    
    public PixelObject getPixelObject() {
        // Passes this object's own attribute map to the PixelObject constructor.
        return new PixelObject(this.coordinate,this.attributes);
    }
    
    public void setViewerPoint(Point viewerPoint) {
        this.viewerPoint = viewerPoint;
    }

    public Point getViewerPoint() {
        return viewerPoint;
    }
}
