/*
 * Holds the name strings that the parts of a pixel detection object map to. A root and an element
 * name are fixed at construction. Optional name pairs cover a point, a rectangle's bounds, a line
 * and an area, and there is an optional tags name and growing lists of constant and attribute
 * names. One setter writes each geometry group, and a group counts as present only when every name
 * in it is non-null. Callers test this with the has methods before reading the getters.
 */
package com.torvibex.app.ext.panorama.util.detection.model;

import java.util.ArrayList;

/**
 * This class is a model to store the names mapped to the parts of pixel detection objects.
 */
public class ImagePixelConfig {
	private String root;
	private String element;
	private String pixelX;
	private String pixelY;
	private String pixelMinX;
	private String pixelMinY;
	private String pixelMaxX;
	private String pixelMaxY;
	private String pixelLineX;
	private String pixelLineY;
	private String pixelAreaX;
	private String pixelAreaY;
	private String tags;
	/**
	 * Names are kept in the order they were added, and duplicates are kept because addConstant and
	 * addAttribute append without checking.
	 */
	private ArrayList<String> constants;
	private ArrayList<String> attributes;

	/**
	 * Root and element have no setters, so they stay as given here. Every other name stays null
	 * until its setter runs, and both lists start empty so the has checks never meet a null list.
	 */
	public ImagePixelConfig(String root, String element) {
		this.root = root;
		this.element = element;
		this.constants = new ArrayList<String>();
		this.attributes = new ArrayList<String>();
	}
	
	public String getRoot() {
		return root;
	}
	
	public String getElement() {
		return element;
	}
	
	
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	/**
	 * Any non-null value counts, an empty string included.
	 */
	public boolean hasTags() {
		if (this.tags!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	/**
	 * Both names must be non-null, so a pair set with one null still reports false.
	 */
	public boolean hasPixelCoordinate() {
		if (this.pixelX!=null&&this.pixelY!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Writes both names together, so a second call replaces both, even with nulls.
	 */
	public void setPixelCoordinates(String pixelX, String pixelY) {
        this.pixelX = pixelX;
        this.pixelY = pixelY;
    }
	
	public String getPixelX() {
		return pixelX;
	}

	public String getPixelY() {
		return pixelY;
	}

	
	
	/**
	 * All four bounds must be non-null, so one missing bound makes the whole rectangle absent.
	 */
	public boolean hasPixelRectangle() {
        if (this.pixelMinX!=null&&this.pixelMinY!=null&&this.pixelMaxX!=null&&this.pixelMaxY!=null) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Replaces all four bounds in one call, with any nulls passed in.
	 */
	public void setPixelRectangles(String pixelMinX, String pixelMinY, String pixelMaxX, String pixelMaxY) {
        this.pixelMinX = pixelMinX;
        this.pixelMinY = pixelMinY;
        this.pixelMaxX = pixelMaxX;
        this.pixelMaxY = pixelMaxY;
    }
	
	public String getPixelMinX() {
        return pixelMinX;
    }

    public String getPixelMinY() {
        return pixelMinY;
    }

    public String getPixelMaxX() {
        return pixelMaxX;
    }

    public String getPixelMaxY() {
        return pixelMaxY;
    }
	
    /**
     * Like the point check, both halves of the line pair must be set.
     */
    public boolean hasPixelLine() {
        if (this.pixelLineX!=null&&this.pixelLineY!=null) {
            return true;
        } else {
            return false;
        }
    }
	
    public void setPixelLines(String pixelLineX, String pixelLineY) {
        this.pixelLineX = pixelLineX;
        this.pixelLineY = pixelLineY;
    }
    
    public String getPixelLineX() {
        return pixelLineX;
    }

    public String getPixelLineY() {
        return pixelLineY;
    }
    
    /**
     * Both halves of the area pair must be set.
     */
    public boolean hasPixelArea() {
        if (this.pixelAreaX!=null&&this.pixelAreaY!=null) {
            return true;
        } else {
            return false;
        }
    }
    
    public void setPixelAreas(String pixelAreaX, String pixelAreaY) {
        this.pixelAreaX = pixelAreaX;
        this.pixelAreaY = pixelAreaY;
    }
    
    public String getPixelAreaX() {
        return pixelAreaX;
    }

    public String getPixelAreaY() {
        return pixelAreaY;
    }

	/**
	 * True for a single entry; the list is never null because the constructor creates it.
	 */
	public boolean hasConstants() {
        if (this.constants.size()>0) {
            return true;
        } else {
            return false;
        }
    }
    
    public void addConstant(String constant) {
        this.constants.add(constant);
    }   
    
    /**
     * Returns the live list, so a caller's changes alter this config.
     */
    public ArrayList<String> getConstants() {
        return constants;
    }

    public boolean hasAttributes() {
        if (this.attributes.size()>0) {
            return true;
        } else {
            return false;
        }
    }
    
    public void addAttribute(String attribute) {
        this.attributes.add(attribute);
    }   
    
    /**
     * Returns the live list as well, so adding to it has the same effect as addAttribute.
     */
    public ArrayList<String> getAttributes() {
        return attributes;
    }
}
