/*
 * Holds one photo's id, its footprint as a spatial object in some CRS, and its image file. Every
 * geometric query reprojects the footprint into the CRS asked for, on each call, and reads the
 * path or the bounding-box center from the result. Distance is measured in the CRS of the
 * coordinate given.
 */
package com.torvibex.app.ext.softcopy.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;

public class SoftCopyObject {

    private String photoId;
    private CRSSpatialObject spatialObject;
    private PhotoImageFile photoImageFile;

    // Constructeur
    //--------------------------------
    public SoftCopyObject(String photoId, CRSSpatialObject spatialObject, PhotoImageFile photoImageFile){
        this.photoId = photoId;
        this.spatialObject = spatialObject;
        this.photoImageFile = photoImageFile;
    }

    // Getters
    //--------
    //----------------------------------------------------------------------------------------
    /** Obtenir l'id de la photo. */
    public String getPhotoId() {
        return photoId;
    }
    //----------------------------------------------------------------------------------------
    /** Est-ce la même photo ? */
    public boolean samePhotoId(String id) {
        // Throws if this object was built with a null id; a null argument simply gives false.
        return photoId.equals(id);
    }
    //-------------------------------------------------------------------------------------------
    /** Obtenir l'aire de la photo. */
    public SPath getArea(String crs) {
        // No result is cached, so each call pays for a new transform; callers that need the area
        // several times for one CRS repeat that cost.
        return spatialObject.transformTo(crs).getObject().getPath();
    }
    //-------------------------------------------------------------------------------------------
    /** Obtenir le centre de la photo. */
    public OPoint3D getCenterPoint3D(String crs) {
        // This is the center of the bounding box of the reprojected footprint, not the centroid of
        // its outline, so for a skewed footprint the two differ.
        return spatialObject.transformTo(crs).getObject().getBounds().getCenterPoint3D();
    }
    //-------------------------------------------------------------------------------------------
    /** Obtenir le centre de la photo. */
    public CRSCoordinate getCenterCoordinate(String crs) {
        return new CRSCoordinate(crs, spatialObject.transformTo(crs).getObject().getBounds().getCenter2D());
    }
    //-------------------------------------------------------------------------------------------
    public double getDistance(CRSCoordinate coor) {
        // The footprint is reprojected into the coordinate's own CRS, so both points share units
        // before the planar distance is taken.
        OPoint2D center = spatialObject.transformTo(coor.getCRS()).getObject().getBounds().getCenterPoint2D();
        OPoint2D coorEx = OPoint2D.fromCoordinate(coor.getCoordinate(), false);
        // Distance is from the coordinate to the bounding-box center, so a point inside the
        // footprint can still be far from it.
        return coorEx.getDistance(center);
    }
    //-------------------------------------------------------------------------------------------
    /** Obtenir l'objet de la photo. */
    public PhotoImageFile getPhotoImageFile() {
        return photoImageFile;
    }
    //-------------------------------------------------------------------------------------------
}
