/*
 * Keeps a list of saved measurements, each an ExportObject with an id, a code, a comment and a
 * geometry, and draws them on top of every map viewer as dark red lines, areas and vertex icons.
 * It writes them out as KML with a companion descriptor, as o3m JSON and as GeoJSON, and reads o3m
 * back to replace or extend the list. Geometry comes from the MeasureManager: saving copies the
 * current measured object into a new entry, and the measure listener callbacks copy later edits
 * back into the selected entry. The six ToolActions reach the private handlers through
 * actionPerformed. After each change to the list or the selection, enabledActions recomputes their
 * enabled state, the export table is refreshed and all viewers are repainted.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.tool.ogc.WellKnownText;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawGraphicsUtil;
import com.torvibex.orbitx.uif.viewer.measure2.model.ExportObject;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyToGeoJSON;
import com.torvibex.tool.datakey.DataKeyToJSON;
import com.torvibex.tool.datakey.GeoJSONObject;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

/*
 * ExportMeasurement is the manager of the exported measures
 * 
 */

public final class ExportMeasurement
        implements I_ViewportOverlay, MeasureListener, ToolAction.Listener {

    /**
     * These format names match the fixed file extensions written by a download; EXPORT_O3M is also
     * the extension filter of the file dialogs opened by the open and add actions.
     */
    public static final String EXPORT_KML = "kml";
    public static final String EXPORT_O3M = "o3m";
    public static final String EXPORT_GEOJSON = "geojson";

    /*
     * The manager of the all measures
     */
    private MeasureManager measureManager;

    /*
     * The list of all exported objects
     */
    private ArrayList<ExportObject> exportObjects;

    /*
     * The selected export spatial object
     */
    private ExportObject selectedExportObject;

    /*
     * The vertex handler image to draw the exported points
     */
    private Image vertexImage;

    /*
     * Set when an export of the current download fails
     */
    private boolean exportFailed;

    /*
     * The actions to manage the measurement
     */
    private ToolAction saveAction;
    /**
     * Each action is created once in the constructor with this object as its listener, and
     * actionPerformed tells them apart by reference, so replacing a field would leave its action
     * without a handler.
     */
    private ToolAction downloadAction;
    private ToolAction deleteAllAction;
    private ToolAction deleteAction;
    private ToolAction openAction;
    private ToolAction addAction;

    /*
     * Get the save action
     */
    public final ToolAction getSaveAction() {
        return saveAction;
    }

    /*
     * Get the download action
     */
    public final ToolAction getDownloadAction() {
        return downloadAction;
    }

    /*
     * Get the delete all action
     */
    public final ToolAction getDeleteAllAction() {
        return deleteAllAction;
    }

    /*
     * Get the delete action
     */
    public final ToolAction getDeleteAction() {
        return deleteAction;
    }

    /*
     * Get the open action
     */
    public final ToolAction getOpenAction() {
        return openAction;
    }

    /*
     * Get the add action
     */
    public final ToolAction getAddAction() {
        return addAction;
    }

    /*
     * Save the measured object as export object
     */
    public final void doSave() {
        // Runs the same path as the save button, so it does nothing when the manager has no CRS or
        // no measured object.
        saveMeasurement();
    }

    /*
     * Download all export objects
     */
    public final void doDownload() {
        // Runs the same download as the button, so the directory selection dialog is shown and the
        // list is emptied only if all three files are written without error.
        downloadMeasurements();
    }

    /*
     * Delete all export objects
     */
    public final void doDeleteAll() {
        deleteAllMeasurements();
    }

    /*
     * Delete the selected export object
     */
    public final void doDelete() {
        deleteSelectedMeasurement();
    }

    /*
     * Replace all export objects by the measurements of an o3m json string
     */
    public final void doOpen(String object) {
        // A null string leaves the list, the selection and the actions unchanged.
        if (object == null) {
            return;
        }
        // The root is not checked for null here; dataKeyToExportObjects then returns an empty
        // list, which replaces the current entries.
        DataKey root = JSON.decode(object);
        // Registered before the list is replaced, so every current viewer draws the loaded entries
        // on the repaint below.
        addOverlays();
        // Ids are taken from the string as they are, with no renumbering, unlike doAdd.
        exportObjects = dataKeyToExportObjects(root);
        Message.print("ExportMeasurement",
                "Number of export objects to open = " + exportObjects.size());
        // The previous selection is cleared because that object is no longer part of the new list.
        selectedExportObject = null;
        enabledActions();
        measureManager.refreshExportTable();
        measureManager.repaintAllViewers(false, false);
    }

    /*
     * Add the measurements of an o3m json string to the export objects
     */
    public final void doAdd(String object) {
        if (object == null) {
            return;
        }
        DataKey root = JSON.decode(object);
        addOverlays();
        ArrayList<ExportObject> objects = dataKeyToExportObjects(root);
        Message.print("ExportMeasurement",
                "Number of export objects to add = " + objects.size());
        // Add objects
        for (int i = 0; i < objects.size(); i++) {
            ExportObject exportObject = objects.get(i);
            // nextFreeId runs against the list as it grows, so incoming ids are ignored and each
            // gets the lowest gap. For example, existing ids 1 and 3 plus two incoming entries
            // give the new entries 2 and then 4.
            exportObject.setId(nextFreeId(exportObjects));
            exportObjects.add(exportObject);
        }
        Message.print("ExportMeasurement",
                "Number of export objects after add = " + exportObjects.size());
        selectedExportObject = null;
        enabledActions();
        measureManager.refreshExportTable();
        measureManager.repaintAllViewers(false, false);
    }

    /*
     * Constructor
     */
    public ExportMeasurement(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // The language key gives the label, with the third argument as fallback text; this object
        // is the listener for every action.
        this.saveAction = ToolActionFactory.create("",
                "core_uif.measure.button.save", "Save", null, this);
        this.downloadAction = ToolActionFactory.create("",
                "core_uif.measure.button.download", "Dowload", null, this);
        this.deleteAllAction = ToolActionFactory.create("",
                "core_uif.measure.button.delete_all", "Delete All", null, this);
        this.deleteAction = ToolActionFactory.create("",
                "core_uif.measure.button.delete", "Delete", null, this);
        this.openAction = ToolActionFactory.create("",
                "core_uif.measure.button.select_open", "Open...", null, this);
        this.addAction = ToolActionFactory.create("",
                "core_uif.measure.button.select_add", "Add...", null, this);
        this.selectedExportObject = null;
        // Starts empty; callers such as hasExportObjects and the render loop rely on this list
        // never being null.
        this.exportObjects = new ArrayList<ExportObject>();
        // Loaded once and reused for every point drawn by renderViewportOverlay.
        vertexImage = Resources.getImage("vertex_handler_red.png");
        // Covers the viewers that exist now; saving, opening and adding call addOverlays again for
        // any viewer that lacks this overlay.
        addOverlays();
        // Without this registration, edits of the selected entry made through the measure tools
        // would never reach updateSelectedSpatialObject.
        this.measureManager.addMeasureListener(this);
    }

    /*
     * Add this manager as viewport overlay to all viewers
     */
    private void addOverlays() {
        MapViewer[] viewers = measureManager.getViewers();
        for (int i = 0; i < viewers.length; i++) {
            MapViewer viewerPanel = viewers[i];
            // The overlay list is scanned by reference, so repeated calls do not register this
            // object twice with the same viewer.
            boolean already = false;
            I_ViewportOverlay[] overlays = viewerPanel.getViewComponent().getDynamicViewOverlays();
            for (int j = 0; j < overlays.length; j++) {
                if (overlays[j] == this) {
                    already = true;
                }
            }
            if (!already) {
                viewerPanel.getViewComponent().addDynamicViewOverlay(this);
            }
            // Runs even when the overlay was already present, so entries stay in front of overlays
            // added to the viewer later.
            viewerPanel.getViewComponent().moveOverlayToFront(this);
        }
    }

    /*
     * Returns if contains at least one export objects
     */
    public final boolean hasExportObjects() {
        if (exportObjects.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Get the list of all export objects
     */
    public final ArrayList<ExportObject> getExportObjects() {
        // Builds a new list so that callers can reorder it without touching the stored order; the
        // elements are the stored ExportObject instances themselves.
        ArrayList<ExportObject> input = new ArrayList<ExportObject>();
        for (int i = 0; i < exportObjects.size(); i++) {
            ExportObject exportObject = exportObjects.get(i);
            input.add(exportObject);
        }
        // Newest first: entries saved with ids 1, 2, 3 come back as 3, 2, 1.
        Collections.reverse(input);
        return input;
    }

    /*
     * Set the selected export object
     */
    public final void setSelectedExportObject(ExportObject selected) {
        this.selectedExportObject = selected;
        // With editing allowed, the selected geometry becomes the current measured object. Later
        // edits then come back through measuredObject or measuredPositions into this entry;
        // otherwise only a repaint follows.
        if (this.selectedExportObject != null && measureManager.canEditFeatures()) {
            // Taken in CRS "4326", and the same CRS is passed to the measure manager, so both
            // sides agree on the coordinates.
            SpatialObject spatialObject = this.selectedExportObject.getSpatialObject("4326");
            measureManager.startMeasuringSpatialObject(spatialObject, "4326");
        } else {
            measureManager.repaintAllViewers(false, false);
        }
    }

    /*
     * Get the selected export object
     */
    public final ExportObject getSelectedExportObject() {
        return this.selectedExportObject;
    }

    /*
     * Set the export attributes
     */
    public final void setExportAttributes(int id, String code, String comment) {
        ExportObject exportObject = null;
        // Linear search by id; the first match wins, and an id that is not present is ignored
        // without any message.
        for (int i = 0; i < exportObjects.size(); i++) {
            ExportObject exportObject_ = exportObjects.get(i);
            if (exportObject_.getId() == id) {
                exportObject = exportObject_;
                break;
            }
        }
        if (exportObject == null) {
            return;
        }
        exportObject.setCode(code);
        exportObject.setComment(comment);
    }

    /*
     * Returns true, if save action is enabled.
     * The save action is enabled, if there are a new measured object.
     */
    public final boolean isEnabledSaveAction() {
        // Order matters: an already saved measurement or the box tool disables saving even when a
        // measured object exists.
        if (measureManager.isSaved()) {
            // Yet saved. No enabling !
            return false;
        }
        if (measureManager.isMeasureFunctionBox()) {
            // The box measure tool don't use save action
            return false;
        }
        // A null CRS is passed because only the presence of a measured object is tested here, not
        // its coordinates.
        SpatialObject spatialObject = measureManager.getSpatialObject(null);
        if (spatialObject != null) {
            // Need a new measured object, return true
            return true;
        }
        return false;
    }

    /*
     * Control the enabling of all actions
     */
    public final void enabledActions() {
        // Each action is null-checked, so this method may run at any point in the object's life.
        if (saveAction != null) {
            saveAction.setEnabled(isEnabledSaveAction());
        }
        if (downloadAction != null) {
            downloadAction.setEnabled(hasExportObjects());
        }
        if (deleteAllAction != null) {
            deleteAllAction.setEnabled(hasExportObjects());
        }
        if (deleteAction != null) {
            deleteAction.setEnabled(hasSelectedExportObject());
        }
        if (openAction != null) {
            // Opening replaces the list and is therefore offered even when the list is empty,
            // while adding is tied to a non-empty list.
            openAction.setEnabled(true);
        }
        if (addAction != null) {
            addAction.setEnabled(hasExportObjects());
        }
    }

    /*
     * Returns if has a selected export object
     */
    private boolean hasSelectedExportObject() {
        if (selectedExportObject == null) {
            return false;
        }
        return true;
    }

    /*
     * Render the overlay (all export objects)
     * The export objects are rendered in this render method
     * to the front of all other renders.
     */
    @Override
    public final void renderViewportOverlay(Graphics2D graphics, ViewDefinition viewDefinition,
            TreeMap<String, Object> parameters) {

        // Without a system area there is nothing to project onto, so the overlay draws nothing for
        // this view.
        if (!viewDefinition.hasSystemArea()) {
            return;
        }

        // The viewer is passed through the parameter map under "VIEWER"; without it no projection
        // is available.
        ViewerComponent viewer = (ViewerComponent) parameters.get("VIEWER");
        if (viewer == null) {
            return;
        }

        // The stroke, hints and color are saved so that the finally block can hand the Graphics2D
        // back unchanged to whatever draws after this overlay.
        Stroke drawStroke = graphics.getStroke();
        RenderingHints hints = graphics.getRenderingHints();
        Color drawColor = graphics.getColor();

        try {

            Stroke drawThinStroke = new BasicStroke(1.5f);
            graphics.setStroke(drawThinStroke);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Each viewer supplies its own projection, and every entry is fetched in that
            // projection's CRS, so the same list draws correctly in viewers with different CRSs.
            ViewProjection viewProjection = viewer.getDisplayViewProjection();

            // Draw all export objects except the selected one
            for (int i = 0; i < exportObjects.size(); i++) {
                ExportObject exportObject = exportObjects.get(i);

                // The selection is matched by id rather than by reference.
                boolean isSelectedExportObject = selectedExportObject != null
                        && selectedExportObject.getId() == exportObject.getId();

                if (isSelectedExportObject) {
                    // Don't draw the selected export object here.
                    // The measured object is used to draw the selected object
                    continue;
                }

                // Geometry types other than line, area and point match none of the branches below
                // and are not drawn.
                SpatialObject spatialObject = exportObject.getSpatialObject(viewProjection.getCRS());

                if (spatialObject instanceof SpatialLine) {
                    SpatialLine spatialLine = (SpatialLine) spatialObject;
                    DrawGraphicsUtil.drawSpatialLine(spatialLine,
                            viewProjection, graphics,
                            Color.RED.darker(), 1.0f, 2.0f);
                } else if (spatialObject instanceof SpatialArea) {
                    SpatialArea spatialArea = (SpatialArea) spatialObject;
                    DrawGraphicsUtil.drawSpatialArea(spatialArea,
                            viewProjection, graphics,
                            Color.RED.darker(), 0.0f, Color.RED.darker(), 1.0f, 2.0f);
                } else if (spatialObject instanceof SpatialPoint) {
                    SpatialPoint spatialPoint = (SpatialPoint) spatialObject;
                    // A point is drawn from its first coordinate with the vertex image, at scale
                    // 1.0.
                    Coordinate co = spatialPoint.getCoordinate(0);
                    DrawGraphicsUtil.drawSpatialCoordinate(co, viewProjection,
                            graphics, vertexImage, 1.0f);
                }

            }

        } catch (Exception ex) {
            // An exception ends the loop, so entries after the failing one are not drawn in this
            // pass; the error is only logged.
            Message.printError("ExportMeasurement", ex, "Error while render viewport overlay");
        } finally {
            graphics.setStroke(drawStroke);
            graphics.setRenderingHints(hints);
            graphics.setColor(drawColor);
        }
    }

    /*
     * Find any free id from the given list
     */
    private static int nextFreeId(ArrayList<ExportObject> objects) {
        // Returns the smallest positive id not in use. An empty list gives 1, and ids 1, 2 and 4
        // give 3.
        if (objects.size() == 0) {
            return 1;
        }
        int id = 1;
        boolean freeID = false;
        // Each candidate rescans the whole list, so the cost grows with the square of the list
        // size.
        while (!freeID) {
            freeID = true;
            for (int i = 0; i < objects.size(); i++) {
                ExportObject object = objects.get(i);
                if (object.getId() == id) {
                    freeID = false;
                }
            }
            if (freeID) {
                return id;
            }
            id++;
        }
        return id;
    }

    /*
     * Save the measured spatial object to the list of the export objects
     */
    private void saveMeasurement() {
        // Registers the overlay first so that the new entry is visible in every current viewer on
        // the repaint below.
        addOverlays();
        String crs = measureManager.getCRS();
        // Without a CRS or a measured object there is nothing to store, and the actions stay as
        // they are.
        if (crs == null) {
            return;
        }
        SpatialObject spatialObject = measureManager.getSpatialObject(crs);
        if (spatialObject == null) {
            return;
        }
        // The geometry is copied so that later changes to the measured object do not alter the
        // stored entry directly; updateSelectedSpatialObject copies edits over explicitly.
        CRSSpatialObject measurement = new CRSSpatialObject(crs, spatialObject.copy());
        ExportObject exportObject = new ExportObject(nextFreeId(this.exportObjects),
                measurement);
        exportObjects.add(exportObject);

        // Marks the measurement as saved, so isEnabledSaveAction returns false and the same object
        // cannot be stored twice.
        measureManager.setSaved();

        // The new entry becomes the selection, so the render loop skips it while the measured
        // object draws it, and further edits flow into it.
        selectedExportObject = exportObject;

        enabledActions();

        measureManager.refreshExportTable();
        measureManager.repaintAllViewers(false, false);
    }

    /*
     * Export kml
     */
    private void exportKml(File exportDirectory) {
        try {
            // Fixed file name, so each download overwrites the KML of an earlier download in the
            // same directory.
            File kml = new File(exportDirectory, "orbit-3dm-measure.kml");
            String xml = getKMLString();
            // Encoded as UTF-8 to match the encoding declared in the KML header written by
            // createKMLDocument.
            byte[] bytes = com.torvibex.tool.Strings.stringToBytes(xml, "UTF-8");
            Files.writeFile(kml.getAbsolutePath(), bytes);
            // The descriptor file shares the base name of the KML and states the dataset CRS as
            // 4326, matching the coordinates written into the KML.
            String ord = Files.replaceExtension(kml.getAbsolutePath(), "ord");
            StringBuffer buffer = new StringBuffer();
            // indent(0) is the empty string, so these lines start at column zero; unlike the KML,
            // they are separated with the platform line separator.
            buffer.append(indent(0) + "#");
            buffer.append(System.getProperty("line.separator"));
            buffer.append(indent(0) + "# Orbit Resource Descriptor File");
            buffer.append(System.getProperty("line.separator"));
            buffer.append(indent(0) + "#");
            buffer.append(System.getProperty("line.separator"));
            buffer.append(indent(0) + "DataSetCRS=4326");
            buffer.append(System.getProperty("line.separator"));
            buffer.append(indent(0) + "#<EOF>#");
            Files.writeFile(ord,
                    com.torvibex.tool.Strings.stringToBytes(buffer.toString(), "UTF-8"));
        } catch (Exception ex) {
            Message.printError("ExportMeasurement", ex, "Error while export KML measurements");
            // Only the flag is set; downloadMeasurements checks it after all three exports have
            // run.
            exportFailed = true;
        }
    }

    /*
     * Export the o3m.json
     */
    private void exportO3m(File exportDirectory) {
        try {
            File o3m = new File(exportDirectory, "orbit-3dm-measure.o3m");
            // Built from the full list in CRS "4326", the same structure that
            // dataKeyToExportObjects reads back.
            DataKey json = getO3mDataKey();
            DataKeyToJSON.dataKeyToJSON(json, o3m.getAbsolutePath());
        } catch (Exception ex) {
            Message.printError("ExportMeasurement", ex, "Error while export o3m measurements");
            exportFailed = true;
        }
    }

    /*
     * Export geojson
     */
    private void exportGeoJson(File exportDirectory) {
        try {
            File geojson = new File(exportDirectory, "orbit-3dm-measure.geojson");
            // Properties come from getGeoJSONObjects, and the CRS passed is the one the geometries
            // were fetched in.
            DataKeyToGeoJSON.createGeoJSON("4326",
                    getGeoJSONObjects(), geojson.getAbsolutePath());
        } catch (Exception ex) {
            Message.printError("ExportMeasurement", ex, "Error while export GeoJSON measurements");
            exportFailed = true;
        }
    }

    /*
     * Export all export objects as kml, o3m and geojson into a selected
     * directory, then clear the export objects
     */
    private void downloadMeasurements() {
        try {
            // An empty list ends the download before any dialog is shown.
            if (!hasExportObjects()) {
                return;
            }
            String title = Settings.getLanguage("core_uif.measure.download.title",
                    "Select directory to download");
            // A null location means the dialog was cancelled; nothing is written and the list is
            // kept.
            String downloadLocation = FileSelection.selectWriteDirectory(title, null, null);
            Message.print("ExportMeasurement", "Download location : " + downloadLocation);
            if (downloadLocation == null) {
                return;
            }
            File exportDirectory = new File(downloadLocation);
            // Each export catches and logs its own errors. The remaining files are still written,
            // and the list below is kept if any export failed. The file names are fixed
            // and the same for every download.
            exportFailed = false;
            exportKml(exportDirectory);
            exportO3m(exportDirectory);
            exportGeoJson(exportDirectory);
            // One failed export keeps the list, so the user can try again; files that were written
            // in this run stay on disk.
            if (exportFailed) {
                return;
            }
            // A download moves the entries out: after all three files succeed, the list and the
            // selection are cleared.
            exportObjects.clear();
            selectedExportObject = null;
            enabledActions();
            measureManager.refreshExportTable();
            measureManager.repaintAllViewers(false, false);

        } catch (Exception ex) {
            // Catches failures outside the three exports, such as in the dialog; the list is then
            // left as it was.
            Message.printError("ExportMeasurement", ex, "Error while download measurements");
        }
    }

    /*
     * Delete all exported measures
     */
    private void deleteAllMeasurements() {
        // With an empty list nothing is refreshed or repainted.
        if (!hasExportObjects()) {
            return;
        }
        exportObjects.clear();
        selectedExportObject = null;
        enabledActions();
        measureManager.refreshExportTable();
        measureManager.repaintAllViewers(false, false);
    }

    /*
     * Delete the selected export measure
     */
    private void deleteSelectedMeasurement() {
        if (!hasSelectedExportObject()) {
            return;
        }
        // Removal uses equals on the selected instance, which was taken from this list through the
        // table or by saving.
        exportObjects.remove(selectedExportObject);
        // Without clearing, the render loop would keep skipping the id of the removed entry and
        // the delete action would stay enabled.
        selectedExportObject = null;
        enabledActions();
        measureManager.refreshExportTable();
        measureManager.repaintAllViewers(false, false);
    }

    /*
     * Update the selected export object when the measured object is changed
     * by edit mode.
     * 
     * When the export spatial object is edited, its state is transmitted
     * from the measure manager 
     */
    private void updateSelectedSpatialObject() {
        // Without a selection, edits of the measured object do not touch any stored entry.
        if (selectedExportObject == null) {
            return;
        }
        SpatialObject spatialObject = measureManager.getSpatialObject("4326");
        if (spatialObject != null) {
            SpatialObject oldSpatialObject = selectedExportObject.getSpatialObject("4326");
            // A geometry is copied over only when the type matches, so drawing a line while an
            // area entry is selected leaves that entry unchanged.
            if (spatialObject.getType() == oldSpatialObject.getType()) {
                // Copied so that the stored entry does not share an instance with the measure
                // manager's working object.
                CRSSpatialObject newSpatialObject = new CRSSpatialObject("4326", spatialObject.copy());
                selectedExportObject.setSpatialObject(newSpatialObject);
                measureManager.repaintAllViewers(false, false);
            }
        }
    }

    /*
     * Interface : actionPerformed
     */
    public final void actionPerformed(ToolAction toolAction) {
        // Actions are matched by reference against the fields set in the constructor; an unknown
        // action falls through and does nothing.
        if (toolAction == this.saveAction) {

            saveMeasurement();

        } else if (toolAction == this.downloadAction) {

            downloadMeasurements();

        } else if (toolAction == this.deleteAllAction) {

            deleteAllMeasurements();

        } else if (toolAction == this.deleteAction) {

            deleteSelectedMeasurement();

        } else if (toolAction == this.openAction) {
            try {
                String title = Settings.getLanguage("core_uif.measure.select.title", "Select");
                // The dialog filters for the o3m extension, and the description text labels that
                // filter.
                String selectedLocation = FileSelection.selectReadFile(title, null, null,
                        new String[]{EXPORT_O3M}, new String[]{"Orbit 3DM Measure File"});
                Message.print("ExportMeasurement", "Select location : " + selectedLocation);
                if (selectedLocation == null) {
                    return;
                }
                // The suffix test is case sensitive, so a file named "a.O3M" is ignored without a
                // message.
                if (!selectedLocation.endsWith(".o3m")) {
                    return;
                }

                Message.print("ExportMeasurement", "Open json file : " + selectedLocation);
                // A null root means the file could not be read as JSON; a warning is logged and
                // the list stays as it was.
                DataKey root = DataKeyToJSON.dataKeyFromJSON(selectedLocation);
                if (root == null) {
                    Message.printWarning("ExportMeasurement", "Wrong json file : " + selectedLocation);
                    return;
                }
                addOverlays();
                // Replaces the whole list with the file's entries, keeping the ids as they appear
                // in the file.
                exportObjects = dataKeyToExportObjects(root);
                Message.print("ExportMeasurement",
                        "Number of export objects to open = " + exportObjects.size());
                selectedExportObject = null;
                enabledActions();
                measureManager.refreshExportTable();
                measureManager.repaintAllViewers(false, false);

            } catch (Exception ex) {
                // Any exception while reading leaves the list as it was before this action.
                Message.printError("ExportMeasurement", ex, "Error while open measurements");
            }
        } else if (toolAction == this.addAction) {
            try {
                String title = Settings.getLanguage("core_uif.measure.select.title", "Select");
                String selectedLocation = FileSelection.selectReadFile(title, null, null,
                        new String[]{EXPORT_O3M}, new String[]{"Orbit 3DM Measure File"});
                Message.print("ExportMeasurement", "Select location : " + selectedLocation);
                if (selectedLocation == null) {
                    return;
                }
                if (!selectedLocation.endsWith(".o3m")) {
                    return;
                }

                Message.print("ExportMeasurement", "Add json file : " + selectedLocation);
                DataKey root = DataKeyToJSON.dataKeyFromJSON(selectedLocation);

                if (root == null) {
                    Message.printWarning("ExportMeasurement", "Wrong json file : " + selectedLocation);
                    return;
                }
                addOverlays();
                ArrayList<ExportObject> objects = dataKeyToExportObjects(root);

                Message.print("ExportMeasurement",
                        "Number of export objects to add = " + objects.size());

                // Add objects
                for (int i = 0; i < objects.size(); i++) {
                    ExportObject exportObject = objects.get(i);
                    // Same renumbering as doAdd: each added entry gets the lowest id missing from
                    // the growing list, whatever id it had in the file.
                    exportObject.setId(nextFreeId(exportObjects));
                    exportObjects.add(exportObject);
                }
                Message.print("ExportMeasurement",
                        "Number of export objects after add = " + exportObjects.size());

                selectedExportObject = null;
                enabledActions();
                measureManager.refreshExportTable();
                measureManager.repaintAllViewers(false, false);

            } catch (Exception ex) {
                Message.printError("ExportMeasurement", ex, "Error while add measurements");
            }
        }
    }

    /*
     * Interface : measured point
     */
    @Override
    public final void measuredPoint(MeasureManager measureManager, ViewerMeasurement measurement) {
        // Do nothing
    }

    /*
     * Interface : measured positions
     */
    @Override
    public final void measuredPositions(MeasureManager measureManager) {
        // Update the new selected positions
        updateSelectedSpatialObject();
    }

    /*
     * Interface : measured spatial object
     */
    @Override
    public final void measuredObject(MeasureManager measureManager) {
        // Update the new selected spatial object
        updateSelectedSpatialObject();
    }

    /*
     * Interface : startedMeasure
     */
    @Override
    public final void startedMeasure(MeasureManager measureManager) {
        // nothing to do
    }

    /*
     * Interface : stoppedMeasure
     */
    @Override
    public final void stoppedMeasure(MeasureManager measureManager) {
        // nothing to do
    }

    /*
     * Interface : deactivatingMeasureFunction
     */
    @Override
    public final void deactivatingMeasureFunction(MeasureManager measureManager) {
        // nothing to do
    }

    /*
     * Interface : replaceMeasure
     */
    @Override
    public final void replaceMeasure(MeasureManager measureManager) {
        // nothing to do
    }

    /*
     * Get the export kml string
     */
    public final String getKMLString() {
        // Built from the stored list in insertion order, and the whole document is printed to the
        // message log on each call.
        String kmlString = createKMLDocument(this.exportObjects);
        Message.print("ExportMeasurement", kmlString);
        return kmlString;
    }

    /*
     * Create an indentation string
     */
    private static String indent(int indent) {
        // Builds one tab per level, so indent(3) gives three tabs and indent(0) gives the empty
        // string.
        String ret = "";
        for (int i = 0; i < indent; i++) {
            ret += "\t";
        }
        return ret;
    }

    /*
     * Escape a text for use as xml content
     */
    private static String escapeXml(Object text) {
        // "&" must be replaced first. Done later, it would turn the "&lt;" from the following
        // steps into "&amp;lt;". For example, a<b & c becomes a&lt;b &amp; c. A null value is
        // written as the text "null".
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /*
     * Append the KML styles
     */
    private static void appendStyles(StringBuffer buffer, int indentationLevel) {
        //Line Style
        buffer.append(indent(indentationLevel) + "<Style id=\"Style1\">\n");

        // Style1 is for lines, Style2 for points and Style3 for areas. The folders refer to them
        // as "#Style1" to "#Style3", so renaming an id here needs the same change in the matching
        // styleUrl.
        buffer.append(indent(indentationLevel + 1) + "<LineStyle>\n");

        buffer.append(indent(indentationLevel + 2) + "<color>ff000000</color>\n");
        buffer.append(indent(indentationLevel + 2) + "<width>0.5</width>\n");

        buffer.append(indent(indentationLevel + 1) + "</LineStyle>\n");

        buffer.append(indent(indentationLevel + 1) + "<LabelStyle>\n");

        buffer.append(indent(indentationLevel + 2) + "<scale>1.0</scale>\n");

        buffer.append(indent(indentationLevel + 1) + "</LabelStyle>\n");

        buffer.append(indent(indentationLevel) + "</Style>\n");

        //Point Style
        buffer.append(indent(indentationLevel) + "<Style id=\"Style2\">\n");

        buffer.append(indent(indentationLevel + 1) + "<IconStyle>\n");

        buffer.append(indent(indentationLevel + 2) + "<scale>1.0</scale>\n");
        buffer.append(indent(indentationLevel + 2) + "<Icon>\n");

        // The icon is referenced by a relative path, which a KML viewer resolves against the
        // location of the KML file.
        buffer.append(indent(indentationLevel + 3) + "<href>files/CROSS_DIAGONAL.png</href>\n");

        buffer.append(indent(indentationLevel + 2) + "</Icon>\n");

        buffer.append(indent(indentationLevel + 1) + "</IconStyle>\n");

        buffer.append(indent(indentationLevel) + "</Style>\n");

        //Area Style
        buffer.append(indent(indentationLevel) + "<Style id=\"Style3\">\n");

        buffer.append(indent(indentationLevel + 1) + "<LineStyle>\n");

        buffer.append(indent(indentationLevel + 2) + "<color>ff000000</color>\n");
        buffer.append(indent(indentationLevel + 2) + "<width>0.5</width>\n");

        buffer.append(indent(indentationLevel + 1) + "</LineStyle>\n");

        buffer.append(indent(indentationLevel) + "</Style>\n");
    }

    /**
     * Get a coordinate as kml string "x,y,z"
     * @param coordinate
     * @return 
     */
    private static String coordinateToString(Coordinate coordinate) {
        // Double.toString is used, so 7.5, 47.25, 400.0 becomes "7.5,47.25,400.0"; a magnitude
        // below 0.001 is written in scientific notation such as "1.0E-4".
        String x = Double.toString(coordinate.getX());
        String y = Double.toString(coordinate.getY());
        String z = Double.toString(coordinate.getZ());
        return x + "," + y + "," + z;
    }

    /*
     * Get a list of coordinates, optionally closed by the first coordinate
     */
    private static String coordinatesToString(Coordinate[] coordinates, boolean closeLoop) {
        String co = "";
        for (int i = 0; i < coordinates.length; i++) {
            Coordinate coordinate = coordinates[i];
            // The first coordinate starts the string and later ones are added after a single
            // space, so no leading or trailing space appears.
            if (Strings.getLength(co) == 0) {
                co = coordinateToString(coordinate);
            } else {
                co += " " + coordinateToString(coordinate);
            }
        }
        // A loop is closed by repeating the first coordinate: A, B, C gives "A B C A". A single
        // coordinate is never repeated, and an empty array gives the empty string.
        if (closeLoop == true && coordinates.length > 1) {
            Coordinate coordinate = coordinates[0];
            co += " " + coordinateToString(coordinate);
        }
        return co;
    }

    /*
     * Append extended data
     */
    private static void appendExtendedData(StringBuffer buffer, int indentationLevel,
            ExportObject exportObject) {
        buffer.append(indent(indentationLevel) + "<ExtendedData>\n");

        // Code and comment are escaped because they are user text; a null value is written as the
        // text "null".
        buffer.append(indent(indentationLevel + 1) + "<Data name=\"Code\"><value>"
                + escapeXml(exportObject.getCode()) + "</value></Data>\n");
        buffer.append(indent(indentationLevel + 1) + "<Data name=\"Comment\"><value>"
                + escapeXml(exportObject.getComment()) + "</value></Data>\n");

        buffer.append(indent(indentationLevel) + "</ExtendedData>\n");
    }

    /*
     * Append all the lines
     */
    private static void appendLineFolder(StringBuffer buffer, int indentationLevel,
            ArrayList<ExportObject> exportObjects) {
        // Each folder scans the whole list and keeps one geometry type, so every line, point or
        // area entry appears once, in the folder of its type.
        buffer.append(indent(indentationLevel) + "<Folder>\n");

        buffer.append(indent(indentationLevel + 1)
                + "<name>Model 1 (Model)</name>\n");

        buffer.append(indent(indentationLevel + 1)
                + "<visibility>true</visibility>\n");

        for (int i = 0; i < exportObjects.size(); i++) {
            ExportObject exportObject = exportObjects.get(i);
            SpatialObject spatialObject = exportObject.getSpatialObject("4326");
            if (spatialObject instanceof SpatialLine) {
                SpatialLine spatialLine = (SpatialLine) spatialObject;
                Coordinate[] coordinates = spatialLine.listCoordinates();
                buffer.append(indent(indentationLevel + 1) + "<Placemark>\n");

                // The placemark name is the entry id, the same id shown in the export table and
                // written to o3m.
                buffer.append(indent(indentationLevel + 2) + "<name>" + exportObject.getId() + "</name>\n");
                buffer.append(indent(indentationLevel + 2) + "<styleUrl>#Style1</styleUrl>\n");
                appendExtendedData(buffer, indentationLevel + 2, exportObject);
                buffer.append(indent(indentationLevel + 2) + "<LineString>\n");

                buffer.append(indent(indentationLevel + 3)
                        + "<coordinates>" + coordinatesToString(coordinates, false) + "</coordinates>\n");
                // With absolute altitude, KML reads the third coordinate value as height rather
                // than clamping to the ground.
                buffer.append(indent(indentationLevel + 3) + "<altitudeMode>absolute</altitudeMode>\n");

                buffer.append(indent(indentationLevel + 2) + "</LineString>\n");

                buffer.append(indent(indentationLevel + 1) + "</Placemark>\n");
            }
        }

        buffer.append(indent(indentationLevel) + "</Folder>\n");
    }

    /*
     * Append all the points
     */
    private static void appendPointFolder(StringBuffer buffer, int indentationLevel,
            ArrayList<ExportObject> exportObjects) {
        buffer.append(indent(indentationLevel) + "<Folder>\n");

        buffer.append(indent(indentationLevel + 1)
                + "<name>Model 2 (Model 2)</name>\n");

        for (int i = 0; i < exportObjects.size(); i++) {
            ExportObject exportObject = exportObjects.get(i);
            SpatialObject spatialObject = exportObject.getSpatialObject("4326");
            if (spatialObject instanceof SpatialPoint) {
                SpatialPoint spatialPoint = (SpatialPoint) spatialObject;
                // Only the first coordinate of a point is written, as in the render loop.
                Coordinate coordinate = spatialPoint.getCoordinate(0);
                buffer.append(indent(indentationLevel + 1) + "<Placemark>\n");

                buffer.append(indent(indentationLevel + 2) + "<name>" + exportObject.getId() + "</name>\n");
                buffer.append(indent(indentationLevel + 2) + "<styleUrl>#Style2</styleUrl>\n");
                appendExtendedData(buffer, indentationLevel + 2, exportObject);
                buffer.append(indent(indentationLevel + 2) + "<Point>\n");

                buffer.append(indent(indentationLevel + 3) + "<coordinates>" + coordinateToString(coordinate)
                        + "</coordinates>\n");
                buffer.append(indent(indentationLevel + 3) + "<altitudeMode>absolute</altitudeMode>\n");

                buffer.append(indent(indentationLevel + 2) + "</Point>\n");

                buffer.append(indent(indentationLevel + 1) + "</Placemark>\n");
            }
        }

        buffer.append(indent(indentationLevel) + "</Folder>\n");
    }

    /*
     * Append all the areas
     */
    private static void appendAreaFolder(StringBuffer buffer, int indentationLevel,
            ArrayList<ExportObject> exportObjects) {
        buffer.append(indent(indentationLevel) + "<Folder>\n");

        buffer.append(indent(indentationLevel + 1)
                + "<name>Model 3 (Model 3)</name>\n");

        buffer.append(indent(indentationLevel + 1)
                + "<visibility>true</visibility>\n");

        for (int i = 0; i < exportObjects.size(); i++) {
            ExportObject exportObject = exportObjects.get(i);
            SpatialObject spatialObject = exportObject.getSpatialObject("4326");
            if (spatialObject instanceof SpatialArea) {
                SpatialArea spatialArea = (SpatialArea) spatialObject;
                // The area's coordinates form the outer ring, closed below by coordinatesToString
                // with closeLoop set to true.
                Coordinate[] coordinates = spatialArea.listCoordinates();
                buffer.append(indent(indentationLevel + 1) + "<Placemark>\n");

                buffer.append(indent(indentationLevel + 2) + "<name>" + exportObject.getId() + "</name>\n");
                buffer.append(indent(indentationLevel + 2) + "<styleUrl>#Style3</styleUrl>\n");
                appendExtendedData(buffer, indentationLevel + 2, exportObject);
                buffer.append(indent(indentationLevel + 2) + "<Polygon>\n");

                buffer.append(indent(indentationLevel + 3) + "<altitudeMode>absolute</altitudeMode>\n");

                buffer.append(indent(indentationLevel + 3) + "<outerBoundaryIs>\n");

                buffer.append(indent(indentationLevel + 4) + "<LinearRing>\n");

                // The ring is closed by repeating its first coordinate, because KML expects the
                // last coordinate of a linear ring to equal the first.
                buffer.append(indent(indentationLevel + 5) + "<coordinates>" + coordinatesToString(coordinates, true)
                        + "</coordinates>\n");
                buffer.append(indent(indentationLevel + 5) + "<altitudeMode>absolute</altitudeMode>\n");
                buffer.append(indent(indentationLevel + 5) + "<extrude>0</extrude>\n");
                buffer.append(indent(indentationLevel + 5) + "<tessellate>0</tessellate>\n");

                buffer.append(indent(indentationLevel + 4) + "</LinearRing>\n");

                buffer.append(indent(indentationLevel + 3) + "</outerBoundaryIs>\n");

                buffer.append(indent(indentationLevel + 2) + "</Polygon>\n");

                buffer.append(indent(indentationLevel + 1) + "</Placemark>\n");
            }
        }

        buffer.append(indent(indentationLevel) + "</Folder>\n");
    }

    /*
     * Create the kml document (all export objects)
     */
    public static String createKMLDocument(ArrayList<ExportObject> exportObjects) {
        // Static, so it can format any list; the output order is styles, then the line, point and
        // area folders, each in list order.
        StringBuffer buffer = new StringBuffer();

        buffer.append(indent(0) + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // The KML 2.2 namespace is declared on the root element, and every element below inherits
        // it.
        buffer.append(indent(0) + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n");

        buffer.append(indent(1) + "<Document>\n");

        appendStyles(buffer, 2);
        appendLineFolder(buffer, 2, exportObjects);
        appendPointFolder(buffer, 2, exportObjects);
        appendAreaFolder(buffer, 2, exportObjects);

        buffer.append(indent(1) + "</Document>\n");

        buffer.append(indent(0) + "</kml>");

        return buffer.toString();
    }

    /*
     * Get the o3m
     */
    public final String getO3mString() {
        // Same structure as getO3mDataKey, encoded as a JSON string and printed to the message
        // log.
        DataKey root = toO3mDataKey(this.exportObjects);
        String o3mString = JSON.encode(root);
        Message.print("ExportMeasurement", o3mString);
        return o3mString;
    }

    /*
     * Get the o3m
     */
    public final DataKey getO3mDataKey() {
        // The root is logged in full before being returned to exportO3m or other callers.
        DataKey root = toO3mDataKey(this.exportObjects);
        Message.print("ExportMeasurement", root.toString());
        return root;
    }

    /**
     * Get the data keys of the measures
     *
     * @param exportObjects list of export objects
     * @return all data keys
     */
    public static DataKey[] getMeasurementDataKeys(ArrayList<ExportObject> exportObjects) {
        ArrayList<DataKey> input = new ArrayList<DataKey>();
        for (int i = 0; i < exportObjects.size(); i++) {
            ExportObject exportObject = exportObjects.get(i);
            SpatialObject spatialObject = exportObject.getSpatialObject("4326");
            // Every entry gets its own "measurements" child, even one whose geometry type matches
            // no branch. That child carries no wkt, so dataKeyToExportObjects skips it when
            // reading back.
            DataKey child = new DataKey("measurements", "");
            if (spatialObject instanceof SpatialPoint) {
                // The first argument differs per geometry type and is passed through to
                // WellKnownText unchanged; the geometry is always fetched in CRS "4326".
                String wkt = WellKnownText.writeObject(1, spatialObject, true, false);
                child.addChild(new DataKey("wkt", wkt));
            } else if (spatialObject instanceof SpatialLine) {
                String wkt = WellKnownText.writeObject(5, spatialObject, true, false);
                child.addChild(new DataKey("wkt", wkt));
            } else if (spatialObject instanceof SpatialArea) {
                String wkt = WellKnownText.writeObject(6, spatialObject, true, false);
                child.addChild(new DataKey("wkt", wkt));
            }
            // Reading back needs an "id" child parsing to a positive number, plus optional "code"
            // and "comment" children. Whatever addToDataKey writes must supply them, or the entry
            // is lost on open.
            exportObject.addToDataKey(child);
            input.add(child);
        }
        return input.toArray(new DataKey[]{});
    }

    /*
     * Create the o3m root data key of the given export objects
     */
    private static DataKey toO3mDataKey(ArrayList<ExportObject> exportObjects) {
        DataKey root = new DataKey("root", "");
        // The CRS written here must match the CRS the geometries were fetched in, because the
        // reader transforms from this value.
        String uid = "4326";
        root.addChild(new DataKey("crs", uid));
        DataKey[] children = getMeasurementDataKeys(exportObjects);
        root.addChildren(children);
        return root;
    }

    /*
     * Create the export objects from the json file root
     */
    private static ArrayList<ExportObject> dataKeyToExportObjects(DataKey root) {
        ArrayList<ExportObject> exportObjects = new ArrayList<ExportObject>();
        if (root != null) {
            // A file without a "crs" child yields an empty list, which replaces all entries on
            // open and adds nothing on add.
            DataKey crsChild = root.getChild("crs");
            if (crsChild == null) {
                return exportObjects;
            }
            String crs = crsChild.getValue();
            Message.print("ExportMeasurement", "CRS = " + crs);
            DataKey[] children = root.getChildren("measurements");
            if (children == null || children.length == 0) {
                return exportObjects;
            }
            Message.print("ExportMeasurement", "Number of measurements = " + children.length);
            for (int i = 0; i < children.length; i++) {
                DataKey child = children[i];
                String childId = child.getChildValue("id", null);
                SpatialObject spatialObject = null;
                if (childId != null) {
                    // An id that does not parse to a positive number drops the entry; "0", "-3"
                    // and "abc" are all rejected.
                    int id = Numbers.getInteger(childId, 0);
                    if (id > 0) {
                        String wkt = child.getChildValue("wkt", null);
                        if (wkt != null) {
                            // WKT that cannot be read returns null and drops the entry without a
                            // message.
                            spatialObject = WellKnownText.readObject(wkt);
                            if (spatialObject != null) {
                                CRSSpatialObject measurement = new CRSSpatialObject(crs, spatialObject);
                                // Geometry is moved from the file's CRS into the manager's
                                // internal CRS before being stored, so a file in another CRS still
                                // renders in place.
                                measurement = measurement.transformTo(MeasureManager.INTERN_CRS);
                                // Duplicate ids in a file are kept as they are; only the add path
                                // renumbers entries.
                                ExportObject exportObject = new ExportObject(id, measurement);
                                String code = child.getChildValue("code", null);
                                if (code != null) {
                                    exportObject.setCode(code);
                                }
                                String comment = child.getChildValue("comment", null);
                                if (comment != null) {
                                    exportObject.setComment(comment);
                                }
                                exportObjects.add(exportObject);
                            }
                        }
                    }
                }
            }
        }
        return exportObjects;
    }

    /*
     * Get the export geojson string
     */
    public final String getGeoJSONString() {
        // The GeoJSON string is built from the same objects that exportGeoJson writes, and it is
        // logged in full.
        String geoJSONString = DataKeyToGeoJSON.getGeoJSON("4326", getGeoJSONObjects());
        Message.print("ExportMeasurement", geoJSONString);
        return geoJSONString;
    }

    /*
     * Get all geojson objects
     */
    public final ArrayList<GeoJSONObject> getGeoJSONObjects() {
        ArrayList<GeoJSONObject> geoJSONObjects = new ArrayList<GeoJSONObject>();
        for (int i = 0; i < exportObjects.size(); i++) {
            GeoJSONObject geoJSONObject;
            ExportObject exportObject = exportObjects.get(i);
            SpatialObject spatialObject = exportObject.getSpatialObject("4326");
            String type = null;
            ArrayList<String> geometries = null;
            if (spatialObject instanceof SpatialPoint) {
                SpatialPoint spatialPoint = (SpatialPoint) spatialObject;
                // A point uses getCoordinates, while lines and areas use listCoordinates; every
                // returned coordinate becomes a position.
                Coordinate[] coordinates = spatialPoint.getCoordinates();
                type = "Point";
                geometries = coordinatesToGeoJsonList(coordinates, false);
            } else if (spatialObject instanceof SpatialLine) {
                SpatialLine spatialLine = (SpatialLine) spatialObject;
                Coordinate[] coordinates = spatialLine.listCoordinates();
                type = "LineString";
                geometries = coordinatesToGeoJsonList(coordinates, false);
            } else if (spatialObject instanceof SpatialArea) {
                SpatialArea spatialArea = (SpatialArea) spatialObject;
                Coordinate[] coordinates = spatialArea.listCoordinates();
                type = "Polygon";
                geometries = coordinatesToGeoJsonList(coordinates, true);
            }
            // An entry whose geometry matches no branch is still added, with a null type and null
            // geometries.
            TreeMap<String, String> properties = new TreeMap<String, String>();
            // Properties are filled by the entry itself, so the keys written depend on
            // addToTreeMap.
            exportObject.addToTreeMap(properties);
            geoJSONObject = new GeoJSONObject(type, geometries, properties);
            geoJSONObjects.add(geoJSONObject);
        }
        return geoJSONObjects;
    }

    /*
     * Return a point coordinates
     */
    private static String coordinateToGeoJson(Coordinate coordinate) {
        // A coordinate without a "z" component is written in 2D, for example "[7.5, 47.25]";
        // otherwise all three values are written, for example "[7.5, 47.25, 400.0]".
        if (coordinate.getComponent("z") == null) {
            return "[" + coordinate.getX() + ", " + coordinate.getY() + "]";
        } else {
            return "[" + coordinate.getX() + ", " + coordinate.getY()
                    + ", " + coordinate.getZ() + "]";
        }
    }

    /*
     * Create coordinates list
     */
    private static ArrayList<String> coordinatesToGeoJsonList(Coordinate[] coordinates, boolean addLast) {
        ArrayList<String> geoJsonList = new ArrayList<String>();
        for (int i = 0; i < coordinates.length; i++) {
            geoJsonList.add(coordinateToGeoJson(coordinates[i]));
        }
        // For polygons the first position is repeated at the end, because GeoJSON rings must start
        // and end at the same position; a single coordinate is not repeated.
        if (addLast && coordinates.length > 1) {
            geoJsonList.add(coordinateToGeoJson(coordinates[0]));
        }
        return geoJsonList;
    }
}
