package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.model.SnapPoint;

import java.awt.Point;

/**
 * Class to communicate the measure with the plugin containing the measure algorithms.
 */
public interface MeasureProvider {

    /**
     * Check if is possible to create a measurement.
     * @param mv The MapViewer.
     * @return true if is possible, false elsewhere.
     */
    boolean canCreateMeasurement(MapViewer mv);

    /**
     * Get the photo id.
     * @param mv The MapViewer.
     * @return The photo id.
     */
    String getPhotoId(MapViewer mv);

    /**
     * Get the field Of View.
     * @param mv The MapViewer.
     * @return The fov.
     */
    Double getFieldOfView(MapViewer mv);

    /**
     * Get the mapping resource.
     * @param mv The MapViewer.
     * @return The mapping resource.
     */
    String getMappingResourceName(MapViewer mv);

    /**
     * Try the snap to the point.
     * @param datasetList The dataset list.
     * @param viewerComponent The ViewerComponent.
     * @param mouse The mouse.
     * @param pixelToleranceSnap The pixel tolerance snap.
     * @param useLRS if use LRS.
     * @return The SnapPoint.
     */
    SnapPoint trySnapToVectorOverlays(DataSetList datasetList, ViewerComponent viewerComponent,
                                      Point mouse, int pixelToleranceSnap, boolean useLRS);

    /**
     * Create the dem measurement.
     * @param mapViewer The MapViewer.
     * @param mouseX The mouse x.
     * @param mouseY The mouse y.
     * @return The ViewerMeasurement.
     */
    ViewerMeasurement createDEMMeasurement(MapViewer mapViewer, int mouseX, int mouseY);

    /**
     * Create a measurement on the reference plane.
     * @param mapViewer The MapViewer.
     * @param mouseX The x of the mouse.
     * @param mouseY The y of the mouse.
     * @param config The config.
     * @param dem dem.
     * @return The ViewerMeasurement.
     */
    ViewerMeasurement createReferencePlanesMeasurement(MapViewer mapViewer, int mouseX,
                              int mouseY, String config, boolean dem);

    /**
     * Create measurement on pointcloud.
     * @param mapViewer The MapViewer.
     * @param mouseX The x of the mouse.
     * @param mouseY The y of the mouse.
     * @return The ViewerMeasurement.
     */
    ViewerMeasurement createPointCloudMeasurement(MapViewer mapViewer, int mouseX, int mouseY);

}
