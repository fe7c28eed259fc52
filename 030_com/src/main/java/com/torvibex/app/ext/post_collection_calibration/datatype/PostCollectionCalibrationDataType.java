package com.torvibex.app.ext.post_collection_calibration.datatype;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.ICalibrationListener;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.post_collection_calibration.control.ControlPanel;
import com.torvibex.app.ext.post_collection_calibration.function.PixelMeasureFunction;
import com.torvibex.app.ext.post_collection_calibration.manager.CalibrationManager;
import com.torvibex.app.ext.post_collection_calibration.manager.CameraDefinitionManager;
import com.torvibex.app.ext.post_collection_calibration.manager.PhotoDebuggerManager;
import com.torvibex.app.ext.post_collection_calibration.model.CalibrationPoint;
import com.torvibex.app.ext.post_collection_calibration.model.CalibrationViewer;
import com.torvibex.app.ext.post_collection_calibration.model.CameraDefinition;
import com.torvibex.app.ext.post_collection_calibration.overlay.CalibrationOverlay;
import com.torvibex.app.ext.post_collection_calibration.overlay.Mapcanvas2DOverlay;
import com.torvibex.app.ext.post_collection_calibration.overlay.Mapcanvas3DOverlay;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.tool_photo.debugger.PhotoDebugger;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;

/**
 * The Calibration data type defines the loading and initialization of the calibration process.
 */
public final class PostCollectionCalibrationDataType implements ICalibrationListener {

    /**
     * Define the control panel of the photo calibration.
     */
    private ControlPanel controlPanel;
    /**
     * The MoMa data type.
     */
    private MoMaDataType momaDataType;
    /**
     * Define generic project entity.
     */
    private Project project;
    /**
     * Define the calibration manager.
     */
    private CalibrationManager calibrationManager;
    /**
     * Define the photo debugger manager.
     */
    private PhotoDebuggerManager photoDebuggerManager;
    /**
     * Define the camera definition manager.
     */
    private CameraDefinitionManager cameraDefinitionManager;
    /**
     * Collection of the calibration viewers.
     */
    private ArrayList<CalibrationViewer> calibrationViewers;

    /**
     * The constructor of the object type PostCollectionCalibrationDataType.
     *
     * @param controlPanel The control panel of the photo calibration.
     */
    public PostCollectionCalibrationDataType(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        calibrationViewers = new ArrayList<>();
        // Create the MapContext 2D overlay
        Mapcanvas2DOverlay mapcontext2DOverlay = new Mapcanvas2DOverlay(this.controlPanel);
        // Create the MapContext 3D overlay
        Mapcanvas3DOverlay mapcontext3DOverlay = new Mapcanvas3DOverlay(this.controlPanel);
    }

    /**
     * Check that all the Panorama directories don't contain the processed images
     *
     * @param project The generic project entity
     */
    public static boolean checkProcessedDirectory(Project project) {
        // Returns false for no project or a missing project directory. Returns true only when no
        // image directory holds a processed image.
        if (project == null) {
            return false;
        }
        File projectDirectory = project.getProjectDirectory();
        if (!projectDirectory.exists()) {
            return false;
        }
        String processedPhotoFileExtension = Project.getProcessedPhotoFileExtension();
        for (File file : projectDirectory.listFiles()) {
            if (MappingUtil.isImageDirectory(file)) {
                File processedDir = new File(file, "processed");
                if (processedDir.exists()) {
                    // Any single processed image found ends the scan with false.
                    File processedFile = CalibrationManager.getImageFile(processedDir, processedPhotoFileExtension);
                    if (processedFile != null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Open the client data type function
     *
     * @param momaDataType The MoMa data type
     * @param project      The generic project entity
     */
    public final void open(MoMaDataType momaDataType, Project project) {
        this.momaDataType = momaDataType;
        this.project = project;
        // Create the calibration manager
        calibrationManager = new CalibrationManager();
        // Create the photo debugger manager
        photoDebuggerManager = new PhotoDebuggerManager(controlPanel);
        // Create the camera definition manager
        cameraDefinitionManager = new CameraDefinitionManager(this.project);
        // Add listener
        this.momaDataType.addCalibrationListener(this);
    }

    /**
     * close the client data type function
     */
    public final void close() {
        // Close orbit
        calibrationManager.closeOrbitClient();
        // Set invisible photo debugger component
        photoDebuggerManager.setVisible(false);
        // Close orbit camera definition
        cameraDefinitionManager.closeOrbitClient();
        // Set components photo debugger
        setComponentsPhotoDebugger();
    }

    /**
     * Enable to view only the photo dataset corresponding to the given camera definition.
     *
     * @param cd The given camera definition.
     */
    public final void soloView(final CameraDefinition cd) {
        try {
            // A null camera definition leaves username null, and every model is then shown.
            String username = null;
            if (cd != null) {
                username = cd.getUsernameModel();
            }

            I_DataSet photoDataset = null;
            if (project != null) {
                // The "Panorama" dataset is preferred, and "Planar" is used only when no Panorama
                // dataset exists.
                photoDataset = project.getPhotoDataSet("Panorama");
                if(photoDataset == null){
                    photoDataset = project.getPhotoDataSet("Planar");
                }
            }
            // Without a project or a matching photo dataset, visibility is left unchanged.
            if (photoDataset == null) {
                return;
            }
            DataSetList dataSetList = controlPanel.getDataSetList();
            DataSetItem photoDataSetInput = dataSetList.find(photoDataset);
            if (photoDataSetInput == null) {
                return;
            }

            ModelItem[] modelInputs = photoDataSetInput.getModelItems();
            if (modelInputs == null || modelInputs.length == 0) {
                return;
            }
            for (int i = 0; i < modelInputs.length; i++) {
                ModelItem modelInput = modelInputs[i];
                if (username == null) {
                    modelInput.setVisible(true);
                }
                else {
                    String dsName = modelInput.getModel().getUserName();
                    // Case-sensitive match. Every model whose user name differs is hidden, so only
                    // matching models stay visible.
                    if (dsName.equals(username)) {
                        modelInput.setVisible(true);
                    }
                    else {
                        modelInput.setVisible(false);
                    }
                }
            }
        }
        catch (Exception ex) {
            Message.printError("PostCollectionCalibrationDataType", ex, "Error while solo view the photo dataset");
        }
    }

    /**
     * Return the calibration manager.
     *
     * @return The calibration manager.
     */
    public final CalibrationManager getCalibrationManager() {
        return calibrationManager;
    }

    /**
     * Return the camera defintions defined.
     *
     * @return The camera defintions defined.
     */
    public final CameraDefinition[] getCameraDefinitions() {
        return this.cameraDefinitionManager.getCameraDefinitions();
    }

    /**
     * Refresh the calibration directory related to the specified camera definition.
     *
     * @param cd Camera definition.
     */
    public final void checkCalibrationDirectory(final CameraDefinition cd) {
        if (cd == null) {
            return;
        }
        calibrationManager.checkCalibrationDirectory(cd);
    }

    /**
     * Check the calibration points file associated to the specified camera definition.
     *
     * @param cd Camera definition.
     */
    public final void checkCalibrationPointsFile(final CameraDefinition cd) {
        if (cd == null) {
            return;
        }
        calibrationManager.checkPointsFile(cd);
    }

    /**
     * Add a new object to the points dataset.
     *
     * @param cd Camera definition.
     */
    public final long addNewObjectToPointsDataSet(final CameraDefinition cd) {
        // 0 is returned as the "no object" id when there is no camera definition.
        // removeObjectInPointsDataSet ignores id 0.
        if (cd == null) {
            return 0;
        }
        return calibrationManager.addNewObjectToPointsDataSet(cd);
    }

    /**
     * Modify the object coordinates to the points dataset.
     *
     * @param cd            Camera definition.
     * @param osm_id        The id of the object.
     * @param newCoordinate The new object coordinate.
     */
    public final void updateObjectToPointsDataSet(final CameraDefinition cd, final long osm_id, final CRSCoordinate newCoordinate) {
        // A null coordinate is ignored, so the object keeps its current position.
        if (cd == null || newCoordinate == null) {
            return;
        }
        calibrationManager.updateObjectToPointsDataSet(cd, osm_id, newCoordinate);
    }

    /**
     * Remove the object from the points dataset.
     *
     * @param cd     Camera definition.
     * @param osm_id The id of the object.
     */
    public final void removeObjectInPointsDataSet(final CameraDefinition cd, final long osm_id) {
        // Id 0 is treated as "no object" and ignored, matching the value
        // addNewObjectToPointsDataSet returns for a null camera definition.
        if (cd == null || osm_id == 0) {
            return;
        }
        calibrationManager.removeObjectInPointsDataSet(cd, osm_id);
    }

    /**
     * Return the list of the calibration points.
     *
     * @param cd Camera definition.
     */
    public final CalibrationPoint[] getCalibrationPoints(final CameraDefinition cd) {
        // Null here means "no camera definition", as opposed to whatever the manager returns for a
        // definition without points.
        if (cd == null) {
            return null;
        }
        return calibrationManager.getCalibrationPoints(cd);
    }

    /**
     * Return the number of "valid" calibration point as a string value.
     *
     * @param cps List of calibration points.
     * @return The number of "valid" calibration point as a string value.
     */
    public static String getValidCalibrationPoints(final ArrayList<CalibrationPoint> cps) {
        // "-" marks a missing list, distinct from "0", which means a list with no valid point.
        if (cps == null) {
            return "-";
        }
        return numberOfValidCalibrationPoints(cps) + "";
    }

    /**
     * Return the number of "valid" calibration point as a int value.
     *
     * @param cps List of calibration points.
     * @return The number of "valid" calibration point as a int value.
     */
    public static int numberOfValidCalibrationPoints(final ArrayList<CalibrationPoint> cps) {
        // Precondition: cps is not null. getValidCalibrationPoints checks this before calling.
        int result = 0;
        for (int i = 0; i < cps.size(); i++) {
            CalibrationPoint cp = cps.get(i);
            if (cp.validPoint()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Return the number of distinct photos which include "valid" calibration points.
     *
     * @param cps List of calibration points.
     * @return The number of distinct photos which include "valid" calibration points.
     */
    public static String getValidPhotoIds(final ArrayList<CalibrationPoint> cps) {
        if (cps == null) {
            return "-";
        }
        ArrayList<String> photoIds = new ArrayList<String>();
        for (int i = 0; i < cps.size(); i++) {
            CalibrationPoint cp = cps.get(i);
            String photoId = cp.validPhotoId();
            // Points with a null photo id are not counted, and each id counts once. Example: ids
            // A, B, A, null give 2.
            if (photoId != null && !photoIds.contains(photoId)) {
                photoIds.add(photoId);
            }
        }
        return photoIds.size() + "";
    }

    /**
     * Calculate the average of the pixel error for all valid points.
     *
     * @param cps List of calibration points.
     * @return The average of the pixel error for all valid points.
     */
    public static String getAvgCurrent(final ArrayList<CalibrationPoint> cps) {
        if (cps == null) {
            return "-";
        }
        double cum = 0;
        int num = 0;
        for (int i = 0; i < cps.size(); i++) {
            CalibrationPoint cp = cps.get(i);
            if (cp.validPoint()) {
                double se = cp.getPixelError();
                cum += se;
                num++;
            }
        }
        // When no point is valid, num stays 0, so the quotient is 0.0 / 0 = NaN in double
        // arithmetic. Example: pixel errors 2.0 and 3.5 on two valid points give 2.75, formatted
        // with 1 decimal.
        double avr = cum / num;
        return Numbers.doubleToString(avr, 1);
    }

    /**
     * Calculate the average of the shift corrected for all valid points.
     *
     * @param cps List of calibration points.
     * @return The average of the shift corrected for all valid points.
     */
    public static String getAvgCorrected(final ArrayList<CalibrationPoint> cps) {
        if (cps == null) {
            return "-";
        }
        double cum = 0;
        int num = 0;
        for (int i = 0; i < cps.size(); i++) {
            CalibrationPoint cp = cps.get(i);
            if (cp.validPoint()) {
                double se = cp.getShiftCorrected();
                cum += se;
                num++;
            }
        }
        // When no point is valid, num stays 0, so the quotient is 0.0 / 0 = NaN. Only points
        // passing validPoint() enter both the sum and the count.
        double avr = cum / num;
        return Numbers.doubleToString(avr, 1);
    }

    /**
     * Update the object attributes and refresh the link between the object and photo coordinates.
     *
     * @param cd                The camera definition.
     * @param osm_id            The id of the object.
     * @param osm_key_value_tag The key and the value pair.
     * @param photoPx           The associated pixel on the calibration photo.
     */

    public final void updateAttributesInPointsDataSet(final CameraDefinition cd, final long osm_id, final String osm_key_value_tag, final Point photoPx) {
        if (cd == null) {
            return;
        }
        calibrationManager.updateAttributesInPointsDataSet(cd, osm_id, osm_key_value_tag, photoPx);
    }

    /**
     * Activate or deactivate the pixel measure function in the calibration viewers.
     *
     * @param activate Enable or disable the pixel measure function
     */
    public final void activatedPixelMeasureFunction(final boolean activate) {
        for (int i = 0; i < calibrationViewers.size(); i++) {
            CalibrationViewer calibrationViewer = calibrationViewers.get(i);
            Viewer viewer = calibrationViewer.getViewer();
            PixelMeasureFunction pixelMeasureFunction = calibrationViewer.getPixelMeasureFunction();
            if (activate) {
                viewer.setActiveFunction(pixelMeasureFunction);
            }
            else {
                // Deactivation restores the default function only when the pixel measure function
                // is the active one. A function the user picked in the meantime stays active.
                if (pixelMeasureFunction == viewer.getActiveFunction()) {
                    viewer.setActiveFunction(viewer.getDefaultFunction());
                }
            }
            // Each viewer is re-rendered whether or not its active function changed.
            calibrationViewer.render();
        }
    }

    /**
     * Return the size of the viewers.
     *
     * @return The size of the viewers.
     */
    public final int sizeCalibrationViewers() {
        return calibrationViewers.size();
    }

    /**
     * Redraw the viewport and the viewers.
     */
    public final void render() {
        for (int i = 0; i < calibrationViewers.size(); i++) {
            CalibrationViewer calibrationViewer = calibrationViewers.get(i);
            calibrationViewer.render();
        }
        // The viewers are rendered before the main viewport.
        controlPanel.getViewportComponent().render();
    }

    /**
     * Find the calibration viewer associate to the specified viewer instance.
     *
     * @param viewer The specified viewer
     * @return The calibration viewer related to the viewer
     */
    private CalibrationViewer findCalibrationViewer(final Viewer viewer) {
        for (int i = 0; i < calibrationViewers.size(); i++) {
            CalibrationViewer calibrationViewer = calibrationViewers.get(i);
            Viewer viewer1 = calibrationViewer.getViewer();
            // Matches by reference, not equals, so a viewer is found only by the same instance.
            if (viewer1 == viewer) {
                return calibrationViewer;
            }
        }
        return null;
    }

    /**
     * Return the photo projection of the specified photo id.
     *
     * @param viewer  The viewer.
     * @param photoId The photoId of the viewer.
     * @return The photo projection of the specified photo id.
     */
    public final PhotoProjection getPhotoProjection(final Viewer viewer, final String photoId) {
        CalibrationViewer calibrationViewer = findCalibrationViewer(viewer);
        if (calibrationViewer == null) {
            return null;
        }
        String calibrationPhotoId = calibrationViewer.getPhotoId();
        if (calibrationPhotoId == null) {
            return null;
        }
        // A projection is returned only when the viewer's current photo matches the requested id.
        // A request for any other photo, or a null id, gets null.
        if (calibrationPhotoId.equals(photoId)) {
            return calibrationViewer.getPhotoProjection();
        }
        return null;
    }

    /**
     * Return the referenced PanoramaPhotoData object in the propery of the viewer.
     *
     * @param viewer The viewer.
     * @return The referenced PanoramaPhotoData object in the propery of the viewer.
     */
    private static PanoramaPhotoData getPanoramaPhotoData(final Viewer viewer) {
        return (PanoramaPhotoData) viewer.getProperty("PanoramaPhotoData");
    }

    /**
     * Create Calibration Viewers.
     *
     * @param iphotoViewers The list of the iphotoViewers.
     * @return The list of the calibration viewers.
     */
    private ArrayList<CalibrationViewer> createCalibrationViewers(final IPhotoViewer[] iphotoViewers) {
        // This local list shadows the field, so findCalibrationViewer below still searches the
        // previous set of viewers. That lets a viewer seen before keep its CalibrationViewer
        // instead of getting a new one.
        ArrayList<CalibrationViewer> calibrationViewers = new ArrayList<CalibrationViewer>();
        try {
            for (IPhotoViewer iPhotoViewer : iphotoViewers) {
                if (iPhotoViewer != null) {
                    Viewer viewer = iPhotoViewer.getSpatialViewer();

                    // Search the "CalibrationOverlay" in the viewer's dynamic view overlays.
                    boolean calibrationOverlay = false;
                    I_ViewportOverlay[] _viewportOverlays = viewer.getViewComponent().getDynamicViewOverlays();
                    for (int vi = 0; vi < _viewportOverlays.length; vi++) {
                        I_ViewportOverlay overlay = _viewportOverlays[vi];
                        if (overlay instanceof CalibrationOverlay) {
                            calibrationOverlay = true;
                        }
                    }

                    // Add the calibration overlay in the viewer's dynamic view overlays.
                    if (!calibrationOverlay) {
                        Message.print("PostCollectionCalibrationDataType", "Add dynamic view overlay 'CalibrationOverlay'");
                        CalibrationOverlay _calibrationOverlay = new CalibrationOverlay(controlPanel);
                        viewer.getViewComponent().addDynamicViewOverlay(_calibrationOverlay);
                    }

                    // Identity lookup in the previous list. A match is reused with the viewer's
                    // current photo data. Viewers absent from the new array are dropped when the
                    // caller replaces the field.
                    CalibrationViewer calibrationViewer = findCalibrationViewer(viewer);
                    if (calibrationViewer != null) {
                        PanoramaPhotoData panoramaPhotoData = getPanoramaPhotoData(viewer);
                        // A viewer without a "PanoramaPhotoData" property is left out of the
                        // result, even when it had a CalibrationViewer before.
                        if (panoramaPhotoData != null) {
                            calibrationViewer.setPanoramaPhotoData(panoramaPhotoData);
                            calibrationViewers.add(calibrationViewer);
                            calibrationViewer.render();
                        }
                    }
                    else {
                        PanoramaPhotoData panoramaPhotoData = getPanoramaPhotoData(viewer);
                        if (panoramaPhotoData != null) {
                            calibrationViewer = new CalibrationViewer(this, iPhotoViewer, panoramaPhotoData);
                            calibrationViewers.add(calibrationViewer);
                            calibrationViewer.render();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Message.printError("PostCollectionCalibrationDataType", ex, "Error while prepare the viewers");
        }
        return calibrationViewers;
    }

    /**
     * Add the photo viewers.
     *
     * @param iViewers The photo viewers.
     */
    public final void addPhotoViewers(final IPhotoViewer[] iViewers) {
        photoDebuggerManager.refresh(iViewers);
        // The field is replaced only after createCalibrationViewers returns, because that method
        // reads the old list to reuse existing CalibrationViewer objects. Assigning first would
        // make every viewer new.
        calibrationViewers = createCalibrationViewers(iViewers);
        Message.print("PostCollectionCalibrationDataType", "- Calibration viewers : " + calibrationViewers.size());
    }

    /**
     * Add the photo viewers.
     *
     * @param iViewers The photo viewers.
     */
    public final void addPhotoViewers2(final IPhotoViewer[] iViewers) {
        photoDebuggerManager.refresh2(iViewers);
        // Same order as addPhotoViewers: build from the old list, then replace it.
        calibrationViewers = createCalibrationViewers(iViewers);
        Message.print("PostCollectionCalibrationDataType", "- Calibration viewers : " + calibrationViewers.size());
    }

    /**
     * Add the specified photo debugger to the photo debugger manager.
     *
     * @param photoDebugger The specified photo debugger:
     */
    public final void addPhotoDebugger(final PhotoDebugger photoDebugger) {
        photoDebuggerManager.addPhotoDebugger(photoDebugger);
    }

    /**
     * Set visible only the photo debugger component.
     */
    public final void setVisiblePhotoDebugger() {
        photoDebuggerManager.setVisible(true);
    }

    /**
     * Set components the photo debugger component.
     */
    public final void setComponentsPhotoDebugger() {
        photoDebuggerManager.setComponents();
    }

    /**
     * Save the pixel coordinates.
     *
     * @param photoId      The specified photo id.
     * @param photoPx      The specified photo pixel coordinates.
     * @param photoCaption The caption of the photo.
     */
    public final void savePixelCoordinate(final String photoId, final Point photoPx, String photoCaption) {
        controlPanel.savePixelCoordinate(photoId, photoPx, photoCaption);
    }
}
