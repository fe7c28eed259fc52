package com.torvibex.app.ext.panorama.publics;

import com.torvibex.app.ext.panorama.client.image.ImageViewer;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;

import java.awt.Container;
import java.awt.image.BufferedImage;

/**
 * Interface to access Photo Viewers.
 */
public interface IPhotoViewer {

    /**
     * This method provides the ID of the PhotoViewer.
     * @return The ID.
     */
    int getViewerId();
    
    /**
     * This method provides the mode of the of the PhotoViewer.
     * @return The mode.
     */
    int getViewerMode();

    /**
     * This method will provide the Photo ID 
     * @return The photo ID of the current PhotoViewer.
     */
    String getPhotoId();

    /**
     * This method will provide the Photo Name
     * @return The photo Name of the current PhotoViewer.
     */
    String getPhotoName();
    
    /**
     * This method will provide the Camera Name.
     * @return The camera Name of the current PhotoViewer.
     */
    String getCameraName();

    /**
     * This method will provide the Photo Object
     * @return The photo Map Object of the current PhotoViewer.
     */
    ObjectWrapper getMapObject();
    
    
    /**
     * This method will provide the nearby planar photo Object
     * @return The nearby planar photo Object of the current Photoviewer
     */
    ObjectWrapper getActiveNearbyPlanarPhoto();
    
    /**
     * This method will provide all the nearby objects for a given viewer.
     * @return The nearby Objects (both planar and non-planar photo Objects) of the current Photoviewer
     */
    ObjectWrapper[] getNearbyMapObjects();
    
    /**
     * This method will provide the Spatial Viewer.
     * @return The Map Viewer belonging to the current PhotoViewer.
     */
    Viewer getSpatialViewer();
    
    /**
     * This method will provide the Image Viewer.
     * @return The image viewer belonging to the current PhotoViewer.
     */
    ImageViewer getImageViewer();
    
    /**
     * Current view state of this viewer: pan, then tilt, then field of view. Unlike the angle
     * getters on IPanoramaViewer, these take no photo object and declare no checked exception.
     */
    double getPan();
    double getTilt();
    double getFOV();
    
    /**
     * This method will provide the Control Panel of the specific PhotoViewer.
     * @return The PanoramaController belonging to the current PhotoViewer.
     */
    Container getControlPanel();
    
    /**
     * This method provides the slider value of the Gamma slider for the PhotoViewer
     * @return Value of the gamma slider.
     */
    double getGammaSliderValue();

    /**
     * This method will provide the current snapshot from the PhotoViewer. 
     * @return BufferedImage of the snapshot of the current PhotoViewer.
     */
    BufferedImage getSnapshot();
    
    /**
     * This method will provide the current snapshot with the given aspect ratio.
     * @param aspectRatio The aspect ratio of the snapshot.
     * @return The BufferedImage
     */
    BufferedImage getFixedAspectSnapshot(float aspectRatio);

    /**
     * includeMapAndOverlay and current have the same order and names as in getDimensionSnapshot;
     * here the caller does not choose the size.
     */
    BufferedImage getFixedSnapshot(boolean includeMapAndOverlay, boolean current);
    
    /**
     * The height parameter is spelled heigth. Width and heigth are both int, so swapping them
     * still compiles and silently gives a transposed image.
     */
    BufferedImage getDimensionSnapshot(int width, int heigth, boolean includeMapAndOverlay, boolean current);
    
    /**
     * Unlike getPan, this declares a checked Exception that callers must handle. includeVehiclePan
     * decides whether the vehicle pan, see IPanoramaViewer.getVehiclePanAngle, is part of the
     * result.
     */
    double getSnapshotPan(boolean includeVehiclePan) throws Exception;

    /**
     * Set the close function of the "x" button and add effect routine
     */
    void setCloseFunction(boolean addEffect);
    
    /**
     * This method will reload the current photo and is used after changing scene details 
     * (e.g. Gamma, Color Scheme, etc).
     */
    void reloadPhoto();
    
    /**
     * Gets the legend panel of the PointCloud image
     * @return Legend Panel of the Point Cloud Image, if a point cloud image is selected
     */
    PointCloudLayerControlPanel getPointCloudLegendPanel();
    
    /**
     * This method will indicate if this photo viewer should have the point cloud as image rendering on.
     */
    boolean isPointCloudImageOn();
    
    /**
     * Gets all the alternative photos for the PhotoViewer. 
     * Note that only valid photos, within projects considered valid, will be returned.
     */
    ObjectWrapper[] getAlternativePhotos();
    
    /**
     * Gets the alternative center position, to be applied when switching to alternative photos.
     * Initially centered at the middle of all nearby photos.
     */    
    CRSCoordinate getAlternativeFocusCoordinate();  
    
    /**
     * This method will select the provided alternative photo in the sidebar.
     */
    void selectPhotoFromSidebar(ObjectWrapper photoObject);
    
    /**
     * Provides the direction of the current pano.
     * 
     * @return The direction, or else string.
     */
    String getImageDirection();

    /**
     * This method rotates the panorama towards the image direction specified 
     * 
     * @param imageDir Values: N,NE,NW,W,SW,S,SE,E,current
     */
    void setImageDirection(String imageDir);
    
    /**
     * This method will set the panorama to slide through.
     */    
    void setAutoPlayThroughPhoto();
    
    /**
     * This method will move the given objectWrapper from the given point to the given point
     */
    void move(ObjectWrapper objectWrapper, CRSCoordinate nearbyObjectStartPosition, CRSCoordinate nearbyObjectEndPosition, boolean rotateFrustum);
    
}
