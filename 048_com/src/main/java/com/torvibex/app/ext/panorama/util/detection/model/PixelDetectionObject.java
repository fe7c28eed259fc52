/*
 * Collects what is found or edited on one image: its file and camera names, its coordinate, and an
 * optional projection and pixel size taken from a photo. It also holds four lists of pixel
 * geometries (rectangles, points, lines, areas) and a map of constants shared by all of them.
 * Geometries are appended through add or set methods, tested for duplicates by string form, and
 * read back as arrays. getPixelObjects turns the list of one kind into PixelObject instances and
 * stamps each with every constant. The clear methods empty the geometry lists but keep names,
 * photo data and constants.
 */
package com.torvibex.app.ext.panorama.util.detection.model;

import com.torvibex.detection.detector.model.PixelObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * This class is a pixel detection object of one image, holding its pixel rectangles, coordinates,
 * lines, areas and constants.
 */
public class PixelDetectionObject {
    /**
     * Fixed at construction; no setter changes any of the four identity fields.
     */
    private String orbitFileName;    
    private String orbitCameraName;
    private String imageFileName;
    private CRSCoordinate imageCoordinate;
    /**
     * Projection and dimension stay null until setPhotoAttributes or setPhotoDimension runs.
     */
    private PhotoProjection photoProjection;
    private Dimension photoDimension;
    private ArrayList<PixelDetectionRectangle> pixelRectangles;
    private ArrayList<PixelDetectionCoordinate> pixelCoordinates;
    private ArrayList<PixelDetectionLine> pixelLines;
    private ArrayList<PixelDetectionArea> pixelAreas;
    /**
     * Insertion-ordered. Values put through addConstant are strings, but a map adopted through
     * addConstants may hold any objects.
     */
    private LinkedHashMap<String,Object> constants;
    
    /**
     * All four lists and the constant map start empty, so the has, get, count and print methods
     * work before anything is added.
     */
    public PixelDetectionObject(String orbitFileName, String orbitCameraName, String imageFileName, CRSCoordinate imageCoordinate) {
        this.orbitFileName = orbitFileName;
        this.orbitCameraName = orbitCameraName;
        this.imageFileName = imageFileName;
        this.imageCoordinate = imageCoordinate;
        this.pixelRectangles = new ArrayList<PixelDetectionRectangle>();
        this.pixelCoordinates = new ArrayList<PixelDetectionCoordinate>();
        this.pixelLines = new ArrayList<PixelDetectionLine>();
        this.pixelAreas = new ArrayList<PixelDetectionArea>();
        this.constants = new LinkedHashMap<String, Object>();
    }
    
    public String getOrbitFileName() {
        return orbitFileName;
    }
    
    public String getOrbitCameraName() {
        return orbitCameraName;
    }
    
    public String getImageFileName() {
        return imageFileName;
    }

    public CRSCoordinate getImageCoordinate() {
        return imageCoordinate;
    }

    /**
     * Both this and getFileName derive from the image file name through FileSystem.getName and
     * differ only in the flag passed.
     */
    public String getImageName() {
        return FileSystem.getName(this.imageFileName,true);
    }
    
    public String getFileName() {
        return FileSystem.getName(this.imageFileName,false);
    }
    
    public PhotoProjection getPhotoProjection() {
        return photoProjection;
    }
    
    public Dimension getPhotoDimension() {
        return photoDimension;
    }
    
    /**
     * A null photo resets both projection and dimension to null. Otherwise the dimension is
     * rebuilt from the photo's size, so a 4000 by 2000 photo gives Dimension(4000, 2000).
     */
    public void setPhotoAttributes(PhotoImage photo) {
        if (photo!=null) {
            this.photoProjection = photo.getProjection();
            this.photoDimension = new Dimension(photo.getWidth(),photo.getHeight());
        } else {
            this.photoProjection = null;
            this.photoDimension = null;
        }
    }
    
    /**
     * Replaces only the dimension and leaves any projection set by setPhotoAttributes in place.
     */
    public void setPhotoDimension(Dimension photoDimension) {
        this.photoDimension = photoDimension;
    }
        
    /**
     * Adds each constant to the object as an additional attribute in insertion order; with no
     * constants the object is left as built.
     */
    private void applyConstants(PixelObject pixelObject) {
        Set<String> keys = this.constants.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();            
            Object constantTag = constants.get(key);
            pixelObject.addAdditionalAttribute(key,constantTag);
        }
    }
    
    // type: 1 = rectangles, 0 = coordinates, 2 = lines, 3 = areas
    public PixelObject[] getPixelObjects(int type) {
        // Each branch builds one PixelObject per stored geometry in list order, so index i matches
        // index i of the matching get array. An empty list gives a zero-length array, while any
        // code other than 0 to 3 gives null, so callers should check for null before iterating.
        if (type==1) {
            PixelObject[] pixelObjects = new PixelObject[this.pixelRectangles.size()];
            for (int i=0;i<pixelObjects.length;i++) {
                PixelDetectionRectangle pixelRectangle = this.pixelRectangles.get(i);
                PixelObject pixelObject = pixelRectangle.getPixelObject();
                // Every object of one kind receives the same full set of constants.
                applyConstants(pixelObject);
                pixelObjects[i] = pixelObject;                
            }
            return pixelObjects;
        } else if (type==0) {
            PixelObject[] pixelObjects = new PixelObject[this.pixelCoordinates.size()];
            for (int i=0;i<pixelObjects.length;i++) {
                PixelDetectionCoordinate pixelCoordinate = this.pixelCoordinates.get(i);
                PixelObject pixelObject = pixelCoordinate.getPixelObject();
                applyConstants(pixelObject);
                pixelObjects[i] = pixelObject;
            }
            return pixelObjects;
        } else if (type==2) {
            PixelObject[] pixelObjects = new PixelObject[this.pixelLines.size()];
            for (int i=0;i<pixelObjects.length;i++) {
                PixelDetectionLine pixelLine = this.pixelLines.get(i);
                PixelObject pixelObject = pixelLine.getPixelObject();
                applyConstants(pixelObject);
                pixelObjects[i] = pixelObject;
            }
            return pixelObjects;
        } else if (type==3) {
            PixelObject[] pixelObjects = new PixelObject[this.pixelAreas.size()];
            for (int i=0;i<pixelObjects.length;i++) {
                PixelDetectionArea pixelPolygon = this.pixelAreas.get(i);
                PixelObject pixelObject = pixelPolygon.getPixelObject();
                applyConstants(pixelObject);
                pixelObjects[i] = pixelObject;
            }
            return pixelObjects;
        } else {
            return null;
        }
    }
    
    /**
     * Sums the four list sizes without counting constants, so 2 rectangles, 3 points, 0 lines and
     * 1 area give 6.
     */
    public int getNumberOfPixelObjects() {
        return this.pixelRectangles.size()+this.pixelCoordinates.size()+this.pixelLines.size()+this.pixelAreas.size();
    }
    
    /**
     * Prints each list's count followed by every element's own print output, then the constants.
     */
    public void print() {
        Message.print("PixelDetectionObject","Image FileName = "+this.imageFileName);
        Message.print("PixelDetectionObject","Photo Dimension = "+this.photoDimension);
        Message.print("PixelDetectionObject","Number of pixel rectangles = "+pixelRectangles.size());
        for (int i=0;i<this.pixelRectangles.size();i++) {
            this.pixelRectangles.get(i).print();
        }
        Message.print("PixelDetectionObject","Number of pixel coordinates = "+pixelCoordinates.size());
        for (int i=0;i<this.pixelCoordinates.size();i++) {
            this.pixelCoordinates.get(i).print();
        }
        Message.print("PixelDetectionObject","Number of pixel lines = "+pixelLines.size());
        for (int i=0;i<this.pixelLines.size();i++) {
            this.pixelLines.get(i).print();
        }
        Message.print("PixelDetectionObject","Number of pixel areas = "+pixelAreas.size());
        for (int i=0;i<this.pixelAreas.size();i++) {
            this.pixelAreas.get(i).print();
        }
        Message.print("PixelDetectionObject","Number of constants = "+this.constants.size());
        Set<String> keys = this.constants.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = constants.get(key);
            Message.print("PixelDetectionObject","Constant = "+key+" --> "+value);
        }
    }
    
    /**
     * Empties the four geometry lists only; names, photo data and constants are kept.
     */
    public void clearAll() {
        clearPixelRectangles();
        clearPixelCoordinates();
        clearPixelLines();
        clearPixelAreas();
    }
  
    public PixelDetectionRectangle[] getPixelRectangles() {
        // Returns a new array on each call, but its elements are the stored objects, so editing
        // one edits this object's content.
        return this.pixelRectangles.toArray(new PixelDetectionRectangle[0]);
    }
    
    public boolean hasPixelRectangles() {
        if (this.pixelRectangles.size()>0) {
            return true;
        } else {
            return false;
        }
    }
    
    public void clearPixelRectangles() {
        pixelRectangles.clear();
    }
    
    /**
     * Appends to what is stored instead of replacing it, so call clearPixelRectangles first to
     * replace the list. A null array is ignored, but null elements inside it are added as they
     * are.
     */
    public void setPixelRectangles(PixelDetectionRectangle[] pixelRectangles) {
        if (pixelRectangles==null) {
            return;
        }
        for (int i=0;i<pixelRectangles.length;i++) {
            this.pixelRectangles.add(pixelRectangles[i]);
        }
    }
    
    public void addPixelRectangle(PixelDetectionRectangle pixelRectangle) {
        pixelRectangles.add(pixelRectangle);
    }    
              
    /**
     * Linear scan that returns true on the first stored rectangle whose string form equals that of
     * the given one. The add methods never call it, so duplicates are avoided only if callers
     * check first.
     */
    public boolean existsPixelRectangle(PixelDetectionRectangle rectangle) {
        for (int i=0;i<this.pixelRectangles.size();i++) {
            PixelDetectionRectangle pixelRectangle = this.pixelRectangles.get(i);
            if (pixelRectangle.sameRectangle(rectangle.getRectangle())) {
                return true;
            }
        }
        return false;
    }
    
    public PixelDetectionCoordinate[] getPixelCoordinates() {
        return this.pixelCoordinates.toArray(new PixelDetectionCoordinate[0]);
    }
    
    public boolean hasPixelCoordinates() {
        if (this.pixelCoordinates.size()>0) {
            return true;
        } else {
            return false;
        }
    }
    
    public void clearPixelCoordinates() {
        pixelCoordinates.clear();
    }
    
    /**
     * Appends like setPixelRectangles and ignores a null array.
     */
    public void setPixelCoordinates(PixelDetectionCoordinate[] pixelCoordinates) {
        if (pixelCoordinates==null) {
            return;
        }
        for (int i=0;i<pixelCoordinates.length;i++) {
            this.pixelCoordinates.add(pixelCoordinates[i]);
        }
    }
    
    public void addPixelCoordinate(PixelDetectionCoordinate pixelCoordinate) {
        pixelCoordinates.add(pixelCoordinate);
    }
    
    /**
     * Scans in list order and stops at the first point whose string form matches.
     */
    public boolean existsPixelCoordinate(PixelDetectionCoordinate coordinate) {
        for (int i=0;i<this.pixelCoordinates.size();i++) {
            PixelDetectionCoordinate pixelCoordinate = this.pixelCoordinates.get(i);
            if (pixelCoordinate.sameCoordinate(coordinate.getCoordinate())) {
                return true;
            }
        }
        return false;
    }

    public PixelDetectionLine[] getPixelLines() {
        return this.pixelLines.toArray(new PixelDetectionLine[0]);
    }
    
    public boolean hasPixelLines() {
        if (this.pixelLines.size()>0) {
            return true;
        } else {
            return false;
        }
    }
    
    public void clearPixelLines() {
        pixelLines.clear();
    }
    
    /**
     * Appends rather than replaces and ignores a null array.
     */
    public void setPixelLines(PixelDetectionLine[] pixelLines) {
        if (pixelLines==null) {
            return;
        }
        for (int i=0;i<pixelLines.length;i++) {
            this.pixelLines.add(pixelLines[i]);
        }
    }
    
    public void addPixelLine(PixelDetectionLine pixelLine) {
        pixelLines.add(pixelLine);
    }
    
    /**
     * Linear scan by path text, returning at the first match.
     */
    public boolean existsPixelLine(PixelDetectionLine line) {
        for (int i=0;i<this.pixelLines.size();i++) {
            PixelDetectionLine pixelLine = this.pixelLines.get(i);
            if (pixelLine.sameLine(line.getLine())) {
                return true;
            }
        }
        return false;
    }
    
    public PixelDetectionArea[] getPixelAreas() {
        return this.pixelAreas.toArray(new PixelDetectionArea[0]);
    }
    
    public boolean hasPixelAreas() {
        if (this.pixelAreas.size()>0) {
            return true;
        } else {
            return false;
        }
    }
    
    public void clearPixelAreas() {
        pixelAreas.clear();
    }
    
    /**
     * Appends rather than replaces and ignores a null array.
     */
    public void setPixelAreas(PixelDetectionArea[] pixelAreas) {
        if (pixelAreas==null) {
            return;
        }
        for (int i=0;i<pixelAreas.length;i++) {
            this.pixelAreas.add(pixelAreas[i]);
        }
    }
    
    public void addPixelArea(PixelDetectionArea pixelArea) {
        pixelAreas.add(pixelArea);
    }
    
    /**
     * Linear scan by path text, returning at the first match.
     */
    public boolean existsPixelArea(PixelDetectionArea area) {
        for (int i=0;i<this.pixelAreas.size();i++) {
            PixelDetectionArea pixelArea = this.pixelAreas.get(i);
            if (pixelArea.sameArea(area.getArea())) {
                return true;
            }
        }
        return false;
    }
        
    /**
     * Putting an existing tag again replaces its value but keeps its place in the order.
     */
    public void addConstant(String tag, String value) {
        this.constants.put(tag,value);
    }
    
    /**
     * Returns the live map, so a caller's changes show up in later getPixelObjects results.
     */
    public LinkedHashMap<String,Object> getConstants() {
        return constants;
    }
    
    /**
     * First clears the map held so far, which may be one a caller passed earlier, then adopts the
     * given map itself rather than copying it. With null the object keeps its now-empty map; with
     * a map, later addConstant calls write into the caller's map.
     */
    public void addConstants(LinkedHashMap<String,Object> constants) {
        this.constants.clear();
        if (constants!=null) {
            this.constants = constants;
        }
    }
}
