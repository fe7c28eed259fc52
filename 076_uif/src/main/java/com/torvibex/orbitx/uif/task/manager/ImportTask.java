/*
 * Holds the settings of one import job as plain strings, filled either with defaults by the short
 * constructor or all at once by the long one, and then adjusted through setters. Identity fields
 * (id, extension, type, location) are fixed at construction; everything else can change
 * afterwards. Option flags are kept as text such as "false" rather than booleans, so callers must
 * parse them. The point-cloud file list is the only collection and is shared by reference with
 * whoever reads it.
 */
package com.torvibex.orbitx.uif.task.manager;

import java.io.File;
import java.util.ArrayList;

/**
 * Mutable record of one import task; not synchronized, so callers that share an instance across
 * threads must coordinate access themselves.
 */
public class ImportTask {
    
    /**
     * Task identifier; there is no setter, so it can only be given through a constructor.
     */
    private String id;

    private String extension;

    private String type;

    private String location;

    /**
     * Kept as text exactly as supplied; nothing here parses or checks its format.
     */
    private String date;

    /**
     * Starts as an empty string in the short constructor, not null, so callers can append or
     * compare without a null check in that case.
     */
    private String result;

    /**
     * Point-cloud file names in insertion order; duplicates are allowed because it is a plain
     * list.
     */
    private ArrayList<String> pointcloudFiles;

    /**
     * The four flag fields from here on default to the text "false" in the short constructor,
     * while the later option fields default to null.
     */
    private String imagery;

    private String applyBlurring;

    private String applyImageObjects;

    private String applyImageSegmentations;

    /**
     * This and the following option fields are null until set, which distinguishes "never
     * configured" from an explicit value.
     */
    private String newLocation;

    private String archiveOriginalRun;

    private String removeOriginalRun;

    private String moveImages;

    private String applyMask;

    private String jpegQuality;

    private String resolution;

    private String name;

    private String action;

    private String CRS;

    private String pixelSize;

    private String radius;

    private String color;

    private String transparency;

    private String colorBy;
    
    private String value;

    private String maskFile;

    private String maskColor;

    private String sourceDirectory;

    /**
     * Builds a task with only its identity and date; result becomes "", the file list a fresh
     * empty list, the imagery and three apply flags "false", and every other option null.
     */
    public ImportTask(String id, String extension, String type, String location, String date) {
        super();

        this.id = id;
        this.extension = extension;
        this.type = type;
        this.location = location;
        this.date = date;
        result = "";
        pointcloudFiles = new ArrayList<String>();
        imagery = "false";
        applyBlurring = "false";
        applyImageObjects = "false";
        applyImageSegmentations = "false";
        newLocation = null;
        archiveOriginalRun = null;
        removeOriginalRun = null;
        moveImages = null;
        applyMask = null;
        jpegQuality = null;
        resolution = null;
        name = null;
        action = null;
        CRS = null;
        pixelSize = null;
        radius = null;
        color = null;
        transparency= null;
        colorBy= null;
        value = null;
        maskFile = null;
        maskColor = null;
        sourceDirectory = null;
    }

    /**
     * Restores a fully specified task; every argument is stored as given, with no defaults applied
     * for null values.
     */
    public ImportTask(String id, String extension, String type, String location, String date, String result, ArrayList<String> pointcloudFiles, String imagery,
                      String applyBlurring, String applyImageObjects, String applyImageSegmentations,
                      String newLocation, String archiveOriginalRun, String removeOriginalRun,
                      String moveImages, String applyMask, String jpegQuality, String resolution, String name, String action, String CRS, String pixelSize, String radius, String color, String transparency,
                      String colorBy, String value, String maskFile, String maskColor, String sourceDirectory) {
        super();

        this.id = id;
        this.extension = extension;
        this.type = type;
        this.location = location;
        this.date = date;
        this.result = result;
        // The caller's list is stored, not copied, so later changes to it by either side are
        // visible to both; a null here makes addPointcloudFile throw NullPointerException.
        this.pointcloudFiles = pointcloudFiles;
        this.imagery = imagery;
        this.applyBlurring = applyBlurring;
        this.applyImageObjects = applyImageObjects;
        this.applyImageSegmentations = applyImageSegmentations;
        this.newLocation = newLocation;
        this.archiveOriginalRun = archiveOriginalRun;
        this.removeOriginalRun = removeOriginalRun;
        this.moveImages = moveImages;
        this.applyMask = applyMask;
        this.jpegQuality = jpegQuality;
        this.resolution = resolution;
        this.name = name;
        this.action = action;
        this.CRS = CRS;
        this.pixelSize = pixelSize;
        this.radius = radius;
        this.color = color;
        this.transparency = transparency;
        this.colorBy = colorBy;
        this.value = value;
        this.maskFile = maskFile;
        this.maskColor = maskColor;
        this.sourceDirectory = sourceDirectory;

    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the extension
     */
    public String getExtension() {
        return extension;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * Creates a new File from the stored path on each call; a null location makes the File
     * constructor throw NullPointerException.
     */
    public File getLocationFile() {
        return new File(location);
    }
    
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Appends to the shared list, so the change also shows through any list reference previously
     * returned by getPointcloudFiles.
     */
    public void addPointcloudFile(String pointcloudFile) {
        pointcloudFiles.add(pointcloudFile);
    }
    
    /**
     * Returns the live list, not a copy; callers that modify it change this task.
     */
    public ArrayList<String> getPointcloudFiles() {
        return pointcloudFiles;
    }

    /**
     * Returns a new array snapshot, so later additions to the list do not appear in an array
     * already obtained.
     */
    public String[] getPointcloudFileNames() {
        return pointcloudFiles.toArray(new String[0]);
    }
    
    public String getImagery() {
        return imagery;
    }

    public void setImagery(String imagery) {
        this.imagery = imagery;
    }
    
    public String getApplyBlurring() {
        return applyBlurring;
    }

    public void setApplyBlurring(String applyBlurring) {
        this.applyBlurring = applyBlurring;
    }

    public String getApplyImageObjects() {
        return applyImageObjects;
    }

    public void setApplyImageObjects(String applyImageObjects) {
        this.applyImageObjects = applyImageObjects;
    }

    public String getApplyImageSegmentations() {
        return applyImageSegmentations;
    }

    public void setApplyImageSegmentations(String applyImageSegmentations) {
        this.applyImageSegmentations = applyImageSegmentations;
    }
    
    public String getNewLocation() {
        return newLocation;
    }

    public void setNewLocation(String newLocation) {
        this.newLocation = newLocation;
    }

    public String getArchiveOriginalRun() {
        return archiveOriginalRun;
    }

    public void setArchiveOriginalRun(String archiveOriginalRun) {
        this.archiveOriginalRun = archiveOriginalRun;
    }

    public String getRemoveOriginalRun() {
        return removeOriginalRun;
    }

    public void setRemoveOriginalRun(String removeOriginalRun) {
        this.removeOriginalRun = removeOriginalRun;
    }

    public String getMoveImages() {
        return moveImages;
    }

    public void setMoveImages(String moveImages) {
        this.moveImages = moveImages;
    }

    public String getApplyMask() {
        return applyMask;
    }

    public void setApplyMask(String applyMask) {
        this.applyMask = applyMask;
    }

    public String getJpegQuality() {
        return jpegQuality;
    }

    public void setJpegQuality(String jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCRS() { return CRS; }

    public void setCRS(String CRS) { this.CRS = CRS; }

    public String getPixelSize() { return pixelSize; }

    public void setPixelSize(String pixelSize) { this.pixelSize = pixelSize; }

    public String getRadius() { return radius; }

    public void setRadius(String radius) { this.radius = radius; }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTransparency() {
        return transparency;
    }

    public void setTransparency(String transparency) {
        this.transparency = transparency;
    }

    public String getColorBy() {
        return colorBy;
    }

    public void setColorBy(String colorBy) {
        this.colorBy = colorBy;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMaskFile() {
        return maskFile;
    }

    public void setMaskFile(String maskFile) {
        this.maskFile = maskFile;
    }

    public String getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(String maskColor) {
        this.maskColor = maskColor;
    }

    public String getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

}
