/*
 * Holds the depth-image settings with fixed defaults. setDetectionParameters overrides only the
 * target directory, target CRS and photo from a parameter map, and reset clears only the photo.
 */
package com.torvibex.app.ext.feature_detection.depth_image;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.orbitx.photo.photo.PhotoImage;

import java.util.Map;

public class Params implements Parameters {

    protected String _targetDir; //target directory for results
    protected String _targetCRS;
        
    protected double _clusterSize;
    protected double _searchThickness;
    protected double _distanceMax; //max depth distance
    
    protected PhotoImage _photoImage;
    
    
    protected double _clusterDistance;
    protected int _clusterPtsMin;
    
    protected double _pixelSize;
    protected Integer[] _classificationInclude;
    protected Integer[] _classificationExclude;
    
    public Params(){
        // Used by Creator: clusterSize is the search radius around each pixel ray, searchThickness
        // is the step length along it, and distanceMax is how far the walk goes.
        _clusterSize = 0.1;
        _searchThickness = 1.0;
        _distanceMax = 20.0;
        
        _clusterDistance = 0.05;
        _clusterPtsMin = 1;

        _pixelSize = 0.05;
        
        reset();
    }
    
    /**
     * Map keys read by setDetectionParameters.
     */
    protected static String TARGET_DIR = "detectedFeatures.results_target_dirpath";
    protected static String TARGET_CRS = "detector.results_target_crs";
    protected static String PHOTO_IMAGE = "depth_image_creator.photo_image";

    public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
        return null;
    }
    
    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return null;
    }

    @Override
    public void setDetectionParameters(Map<String, Object> parameters) {
        // Each key is read on its own. For the two strings, a missing key throws on toString, the
        // exception is swallowed, and the field stays unchanged. A missing PHOTO_IMAGE casts null
        // and so sets the photo to null.
        try {_targetDir = parameters.get(TARGET_DIR).toString();} catch (Exception e) {}
        try {_targetCRS = parameters.get(TARGET_CRS).toString();} catch (Exception e) {}
        try {_photoImage = (PhotoImage) parameters.get(PHOTO_IMAGE);} catch (Exception e) {}
    }

    public void reset() {
        _photoImage = null;
    }
        
}
