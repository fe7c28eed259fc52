package com.torvibex.app.ext.post_collection_calibration.model;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.post_collection_calibration.datatype.PostCollectionCalibrationDataType;
import com.torvibex.app.ext.post_collection_calibration.function.PixelMeasureFunction;
import com.torvibex.app.ext.post_collection_calibration.manager.CalibrationManager;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;

import java.awt.Point;

/**
 * Ties one photo viewer and its spatial viewer to the calibration data type. photoData can be
 * swapped as the displayed photo changes.
 */
public final class CalibrationViewer {

    /** Photo viewer linked to the view */
    private IPhotoViewer photoViewer;

    /** Viewer */
    private Viewer viewer;

    /** Data type */
    private PostCollectionCalibrationDataType dataType;

    /** Current photo information */
    private PanoramaPhotoData photoData;

    /** Photo measure function */
    private PixelMeasureFunction pixelMeasureFunction;

    /**
     * Builds a Calibration Viewer
     */
    public CalibrationViewer(PostCollectionCalibrationDataType dataType, IPhotoViewer viewer,
                             PanoramaPhotoData photoData) {
        this.dataType = dataType;
        this.photoViewer = viewer;
        // The spatial viewer is taken once here and is not refreshed afterwards.
        this.viewer = viewer.getSpatialViewer();
        this.photoData = photoData;
        // Created last, after every field is set, because the function receives this instance.
        pixelMeasureFunction = new PixelMeasureFunction(this);
    }

    /**
     * Get the photo viewer linked to the view
     * @return Photo viewer linked to the view
     */
    public IPhotoViewer getPhotoViewer() {
        return photoViewer;
    }

    /**
     * Get the viewer
     * @return the viewer
     */
    public Viewer getViewer() {
        return viewer;
    }

    /**
     * Redraw the view
     */
    public void render() {
        // The view component can be null; in that case nothing is redrawn.
        if (viewer.getViewComponent() != null) {
            viewer.getViewComponent().render(true);
        }
    }

    /**
     * Get the current photo id
     * @return Photo id
     */
    public String getPhotoId() {
        return photoData.getPhotoId();
    }

    /**
     * Get the current photo projection
     * @return Photo projection
     */
    public PhotoProjection getPhotoProjection() {
        // Needs photoData and its panorama image to be non-null.
        return photoData.getPanoImage().getProjection();
    }

    /**
     * Set the panorama photo data as currently used
     * @param photoData Current panorama photo data
     */
    public void setPanoramaPhotoData(PanoramaPhotoData photoData) {
        this.photoData = photoData;
    }

    /**
     * Get the pixel measurement function
     * @return Pixel measurement function
     */
    public PixelMeasureFunction getPixelMeasureFunction() {
        return pixelMeasureFunction;
    }

    /**
     * Save the pixel coordinate when we click in the photo
     * @param viewPoint Pixel coordinate for the photo
     */
    public void savePixelCoordinate(Point viewPoint) {
        try {
            String photoPath = null;
            // Without photo data, the camera path passed on is null.
            if (photoData != null) {
                photoPath = photoData.getProject().getCameraDir(photoData.getPhoto());
            }
            ViewProjection viewP = getViewer().getViewComponent().getDisplayViewProjection();
            // Converts the click from view space to a photo pixel, using the display projection
            // and then the photo projection.
            Point photoPixel = CalibrationManager.getPhotoPixel(viewP, getPhotoProjection(), viewPoint);
            String photoId = getPhotoId();
            dataType.savePixelCoordinate(photoPath, photoPixel, photoId);
        } catch (Exception e) {
            // Any failure is only logged: nothing is saved and nothing reaches the caller.
            Message.printError("CalibrationViewer", e, "Error while save pixel coordinate");
        }
    }
}
