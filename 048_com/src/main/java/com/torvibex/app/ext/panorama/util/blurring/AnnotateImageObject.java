/*
 * Holds what is known about one annotated photo: its key, file and camera names, the wrapper it
 * was selected through, its pixel size, and the blur and erase zones collected for it. Both zone
 * lists start empty and only grow through the add methods. The getters hand out the live lists, so
 * a caller that changes a returned list changes this object.
 */
package com.torvibex.app.ext.panorama.util.blurring;

import com.torvibex.detection.detector.dataset.AnnotatedDataSet;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

import java.awt.Dimension;
import java.util.ArrayList;

public class AnnotateImageObject {
    
    /**
     * Compared by sameOrbitKey, so it must be non-null for that method to work.
     */
    private String orbitKey;
    // The fileName of the image file
    private String orbitFileName;
    // The camera name of the image file
    private String orbitCameraName;
    
    private String photoFileName;
    private ObjectWrapper photoWrapper;
    private Dimension photoDimension;
    private ArrayList<BlurZone> blurZones;
    private ArrayList<EraseZone> eraseZones;
    
    public AnnotateImageObject(String orbitKey, String orbitFileName, String orbitCameraName, String photoFileName, ObjectWrapper photoWrapper, Dimension photoDimension) {
        
        this.orbitKey = orbitKey;
        this.orbitFileName = orbitFileName;
        this.orbitCameraName = orbitCameraName;
        this.photoFileName = photoFileName;
        this.photoWrapper = photoWrapper;
        this.photoDimension = photoDimension;
        this.blurZones = new ArrayList<BlurZone>();
        this.eraseZones = new ArrayList<EraseZone>();
    }
    
    /**
     * The dimension is taken from the image's width and height once, at construction, and later
     * changes to the image are not seen here.
     */
    public AnnotateImageObject(String orbitKey, String orbitFileName, String orbitCameraName, String photoFileName, ObjectWrapper photoWrapper, PhotoImage photoImage) {
        
        this(orbitKey, orbitFileName, orbitCameraName, photoFileName, photoWrapper, new Dimension(photoImage.getWidth(), photoImage.getHeight()));
    }
    
    /**
     * Exact, case-sensitive String.equals match; a null argument gives false.
     */
    public boolean sameOrbitKey(String orbitKey) {
        
        return this.orbitKey.equals(orbitKey);
    }
    
    public String getOrbitFileName() {
        
        return this.orbitFileName;
    }
    
    public String getOrbitCameraName() {
        
        return this.orbitCameraName;
    }

    public String getPhotoFileName() {
        
        return this.photoFileName;
    }
    
    
    
    public ObjectWrapper getPhotoWrapper() {
        
        return this.photoWrapper;
    }
    
    /**
     * Reads the CRS from the wrapper's data set description and lets AnnotatedDataSet turn the
     * wrapped object into a coordinate in that CRS; any failure along the way propagates as
     * Exception.
     */
    public CRSCoordinate getPhotoCoordinate() throws Exception {
        
        String dataSetCRS = this.photoWrapper.getDataSet().getDataSetDescription().getCRS();
        return AnnotatedDataSet.getPhotoCoord(dataSetCRS, this.photoWrapper.getObject());
    }
    
    public Dimension getPhotoDimension() {
        
        return this.photoDimension;
    }
    
    public void addBlurZone(BlurZone blurZone) {
        
        this.blurZones.add(blurZone);
    }
    
    public void addEraseZone(EraseZone eraseZone) {
        
        this.eraseZones.add(eraseZone);
    }
    
    public ArrayList<BlurZone> getBlurZones() {
        
        return this.blurZones;
    }
    
    public ArrayList<EraseZone> getEraseZones() {
        
        return this.eraseZones;
    }
}
