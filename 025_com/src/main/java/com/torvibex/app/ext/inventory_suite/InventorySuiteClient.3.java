package com.torvibex.app.ext.inventory_suite;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.client.GetThemeParameter;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.integration.GPSPhotographyIntegrationExtension;
import com.torvibex.app.ext.inventory_suite.integration.GPSPhotographyIntegrationTool;
import com.torvibex.app.ext.inventory_suite.integration.PanoramaIntegration;
import com.torvibex.app.ext.inventory_suite.panels.DetailPanel;
import com.torvibex.app.ext.inventory_suite.panels.FotoPanel;
import com.torvibex.app.ext.inventory_suite.panels.InventarisatiePanel;
import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialObjectUtil;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Inventory suite extension: holds the current theme, dataset, CRS and object, keeps the inventory
 * panels in step with them, and creates or updates point, line and area objects after transforming
 * their coordinates into the dataset CRS.
 */
public class InventorySuiteClient extends AbstractExtension implements I_InventorySuite, I_InventorySuiteAddInventory, AppExtension, I_ThemeProvider, DetectionInventoryListener, I_DataSetListener, DataSetList.DataSetPopupListener, IAssetInventoryDownListener, ViewInfoListener, ActionListener {

    // Removes the themes that are configured as invisible for new themes
    public ArrayList<String> removeInvisibleThemes(ArrayList<String> themes) {
        // Keeps input order and duplicates; when the setting is empty the argument list itself is
        // returned, not a copy.
        ArrayList<String> visibleThemes = new ArrayList<>();

        String invisibleForNewThema = getInvisibleForNewThema();
        if (invisibleForNewThema.length() == 0) {
            return themes;
        }

        // StringTokenizer skips empty tokens but does not trim, so "a, b" yields "a" and " b", and
        // theme names must match exactly.
        StringTokenizer tokenizer = new StringTokenizer(invisibleForNewThema, ",");
        ArrayList<String> invisibleThemes = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            invisibleThemes.add(tokenizer.nextToken());
        }

        for (int i = 0; i < themes.size(); i++) {
            boolean invisible = false;
            String theme = themes.get(i);
            for (int j = 0; j < invisibleThemes.size(); j++) {
                if (theme.equals(invisibleThemes.get(j))) {
                    invisible = true;
                }
            }
            if (!invisible) {
                visibleThemes.add(theme);
            }
        }
        return visibleThemes;
    }

    // Removes the descriptions whose theme is configured as invisible for new themes
    public ArrayList<String> removeInvisibleDescriptions(ArrayList<String> descriptions) {
        // Same filtering as removeInvisibleThemes, applied to each description's theme;
        // getThemeByDescription must not return null, since equals is called on its result.
        ArrayList<String> visibleDescriptions = new ArrayList<>();

        String invisibleForNewThema = getInvisibleForNewThema();
        if (invisibleForNewThema.length() == 0) {
            return descriptions;
        }

        StringTokenizer tokenizer = new StringTokenizer(invisibleForNewThema, ",");
        ArrayList<String> invisibleThemes = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            invisibleThemes.add(tokenizer.nextToken());
        }

        for (int i = 0; i < descriptions.size(); i++) {
            boolean invisible = false;
            String description = descriptions.get(i);
            String theme = getThemeByDescription(description);
            for (int j = 0; j < invisibleThemes.size(); j++) {
                if (theme.equals(invisibleThemes.get(j))) {
                    invisible = true;
                }
            }
            if (!invisible) {
                visibleDescriptions.add(description);
            }
        }
        return visibleDescriptions;
    }

    public ViewportFunctionManager getViewportFunctionManager() {
        return getDesktop().getViewportFunctionManager();
    }

    public KeyboardManager getKeyboardManager() {
        return getViewportFunctionManager().getKeyboardManager();
    }

    /**
     * Only actions with a mnemonic are registered; removal applies the same test so it matches
     * what was added.
     */
    public void addActionToKeyboardManager(ToolAction action) {
        if (action.getMnemonic() != null) {
            getKeyboardManager().add(action);
        }
    }

    public void removeActionFromKeyboardManager(ToolAction action) {
        if (action.getMnemonic() != null) {
            getKeyboardManager().remove(action);
        }
    }

    public InventarisatiePanel getInventarisatiePanel() {
        return this.inventarisatiePanel;
    }

    public DataObjectMap getConfiguratie() {
        return this.dataObjectMap;
    }
	
    /**
     * The manager is cached after the first non-null result; a null result is not cached, so each
     * call retries and logs the warning again.
     */
    public I_ClientManager getClientManager() {
        if (this.clientManager == null) {
            this.clientManager = getOrbitModuleClient().getClientManager();
            if (this.clientManager == null) {
                Message.printWarning("InventorySuiteClient", "Client Manager is null");
                return null;
            }
        }

        return clientManager;
    }
	
    public ObjectWrapper getObjectWrapper() {
        return objectWrapper;
    }
	
    public void setObjectTheme(String newTheme) {
        // The localized placeholder is ignored and the current theme kept; null is accepted and
        // leaves basePath null.
        if ((newTheme != null) && newTheme.equals(CHOOSE_THEME))
            return; // Do nothing, no new theme

        Message.print("InventorySuiteClient", "* Theme is '" + newTheme + "'");

        // New theme
        themeName = newTheme;

        // Location specific to theme
        dataSetName = getDataSetNameByTheme(newTheme);
        Message.print("InventorySuiteClient", "- DataSet is '" + dataSetName + "'");

        // Spatial type, boxes and CRS are all derived from dataSetName, so it must be assigned
        // before them.
        spatialObjectType = getSpatialObjectTypeByDataSetName(dataSetName);
        Message.print("InventorySuiteClient", "- Spatial type is '" + SpatialObjectUtil.describeType(spatialObjectType) + "'");

        boxes = checkBoxes(dataSetName);

        crsDataSetName = getCRSDataSetByDataSetName(dataSetName);
        Message.print("InventorySuiteClient", "- CRS dataset is '" + crsDataSetName + "'");

        // Create / retrieve map-directory for current theme
        basePath = null;

        // A null theme creates no directory and leaves basePath null.
        if (newTheme != null) {
            // Current theme specific path
            String val = getTheme(newTheme);
            String shapeName = GetThemeParameter.getNameTheme(dataObjectMap, baseDirectory, val);

            this.basePath = getPathFile(shapeName);

            File f;
            // File.mkdir creates only the last path element, so the parent of basePath must
            // already exist.
            if (!(f = new File(this.basePath)).exists()) { // Create the theme directory if it does not exist
                f.mkdir();
            }
            Message.print("InventorySuiteClient", "- Theme map ready with location : " + f.getPath());
        }
    }

    public String getObjectTheme() {
        return themeName;
    }

    /**
     * Makes objectId the current object: resolves its wrapper in the current dataset, refreshes
     * panels and map selection, then tells the GPS photography and panorama integrations the
     * object changed.
     */
    public void setObjectId(String objectId, boolean exactZoom) {
        try {
            Message.printDebug("InventorySuiteClient", "Set object-ID : " + objectId);

            this.objectId = objectId;

            if (this.objectId != null) {
                objectWrapper = findObject(this.dataSetName, this.objectId);
            }
            else {
                objectWrapper = null;
            }

            // Panel errors are caught here so the integrations below are still notified.
            try {

                if (this.objectId == null) {
                    this.clearPanels();
                    // If getClientManager returns null, the exception from this chain is caught by
                    // the catch below.
                    getClientManager().getQueryObjectList().replace(new ObjectWrapper[0]);
                    repaintMap();
                }
                else {
                    // Selected object ID : Update screen view
                    File imgDir;
                    imgDir = getObjectDocumenten(this.themeName, this.objectId, false);
                    fotoPanel.setDirectory(imgDir);

                    // Update detailed information, e.g. attributes
                    DetailPanel detailPanel = getDetailPanel();
                    detailPanel.getUpdatePanel().toonInventaris(themeName, objectId, exactZoom);

                    // Documents
                    setDocumentList(themeName, this.objectId);

                    // Point clouds
                    File dir = findPointCloudDirectory(imgDir);
                    pointCloudPanel.setDirectory(dir);

                    // Label
                    setLabels(themeName, objectId + "");

                    // When the ID is not found in the dataset, the map's query selection is not
                    // replaced and keeps its previous content.
                    if (objectWrapper != null) {
                        // Set position of InventarisatiePanel
                         setPositieInventarisatie(objectWrapper.getObject());

                        // Get photo information
                        setLijstMetFotosCyclos(themeName, objectId, objectWrapper.getObject());

                        // Show selected object in MAP
                        getClientManager().getQueryObjectList().replace(new ObjectWrapper[]{objectWrapper});
                    }

                    // Update map
                    repaintMap();
                }
            }
            catch (Exception e) {
                Message.printError("InventorySuiteClient", e, "Error while adjusting to selection.");
            }

            // Runs for a null ID too, after the panels were cleared.
            gpsPhotographyIntegrationTool.setObjectChanged();
            gpsPhotographyExtension.setObjectChanged();

            panoramaIntegration.setObjectChanged();
       }
        catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error while set object id");
        }
    }

    /**
     * Counterpart of setObjectId for the selected ID: always zooms exactly, leaves objectId and
     * the objectWrapper field unchanged, and never replaces the query selection for a found
     * object.
     */
    public void setSelectedObjectId(String selectedObjectId) {
        this.selectedObjectId = selectedObjectId;

        try {
            if (this.selectedObjectId == null) {
                this.clearPanels();
                getClientManager().getQueryObjectList().replace(new ObjectWrapper[0]);
                repaintMap();
            }
            else {
                // Selected object ID : Update screen view
                File imgDir;
                imgDir = getObjectDocumenten(this.themeName, this.selectedObjectId, false);
                fotoPanel.setDirectory(imgDir);

                // Update detailed information, e.g. attributes
                DetailPanel detailPanel = getDetailPanel();
                detailPanel.getUpdatePanel().toonInventaris(themeName, selectedObjectId, true);

                // Documents
                setDocumentList(themeName, this.selectedObjectId);

                // Point clouds
                File dir = findPointCloudDirectory(imgDir);
                pointCloudPanel.setDirectory(dir);

                // Label
                setLabels(themeName, selectedObjectId + "");

                // Local wrapper only; the objectWrapper field keeps what setObjectId set.
                ObjectWrapper objectWrapper = findObject(dataSetName, selectedObjectId);

                if (objectWrapper != null) {
                    // Set position of InventarisatiePanel
                    setPositieInventarisatie(objectWrapper.getObject());

                    // Get photo information
                    setLijstMetFotosCyclos(themeName, selectedObjectId, objectWrapper.getObject());
                }

                // Update map
                repaintMap();
            }
        }
        catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error while adjusting to selection.");
        }

        // Outside the try, so it runs even when the panel update failed; an exception from it
        // reaches the caller.
        panoramaIntegration.updateState();
    }

    public PanoramaIntegration getPanoramaIntegration() {
        return this.panoramaIntegration;
    }

    /**
     * Returns objectId when the detail panel does not follow selection, otherwise the last ID from
     * setSelectedObjectId.
     */
    public String getSelectedObjectId() {
        if (!getDetailPanel().getListenToSelection())
            return objectId;
        else
            return selectedObjectId;
    }

    /**
     * Resets every panel to the no-object state; both ID setters call this for a null ID.
     */
    public void clearPanels() {
        getDetailPanel().clear();

        setDocumentList(null, null);
        setLabels(null, null);

        fotoPanel.setDirectory(null);
        pointCloudPanel.setDirectory(null);
        setLijstMetFotosCyclos(null, null, null);
    }

    public String getObjId() {
        return objectId;
    }

    public String getDataSetName() {
        return dataSetName;
    }


    // Convert coordinate from another crs
    public static Coordinate coordTo(String importCrs, Coordinate coordinate, String crsDataSet) {
        // Returns null when no transform exists, unlike coordinatesTo.
        Coord3dDouble coord3dDouble = null;
        if (Transform.canTransform(importCrs, crsDataSet)) {
            CRSTransform t = new CRSTransform(importCrs, crsDataSet);
            coord3dDouble = t.transform(coordinate);
        }
        return coord3dDouble;
    }

    // Convert coordinates from another crs
    public static Coordinate[] coordinatesTo(String importCrs, Coordinate[] coordinate, String crsDataSet) {
        // Without a transform the same array instance comes back, still in the import CRS, so a
        // null result only follows from a null argument.
        if (!Transform.canTransform(importCrs, crsDataSet)) {
            return coordinate;
        }

        CRSTransform t = new CRSTransform(importCrs, crsDataSet);
        Coordinate[] vect = new Coordinate[coordinate.length];
        for (int i = 0; i < coordinate.length; i++) {
            vect[i] = t.transform(coordinate[i]);
        }
        return vect;
    }

    // Convert coordinate to another crs (WGS)
    public static Coordinate coordToWGS(String crsDataSet, Coordinate coordinate) {
        Coord3dDouble coord3dDouble = null;
        // 4326 is the EPSG code for WGS 84; the result is null when no transform exists.
        if (Transform.canTransform(crsDataSet, "4326")) {
            CRSTransform t = new CRSTransform(crsDataSet, "4326");
            coord3dDouble = t.transform(coordinate);
        }
        return coord3dDouble;
    }

    // Transform a contour from another crs to the crs of the dataset
    public static SPath contourTo(String importCrs, SPath contour, String crsDataSet) {
        // The transform is applied to the copy, never to the contour passed in.
        SPath newContour = contour.copy(true);
        if (Transform.canTransform(importCrs, crsDataSet)) {
            newContour.transform(new CRSTransform(importCrs, crsDataSet), false);
        } else {
            // No transform available: the result is null, whereas contourImport returns the
            // untransformed copy.
            newContour = null;
        }
        return newContour;
    }

    public static Coordinate coordWGSToView(String viewCrs, Coordinate wgsCoordinate) {
        CRSTransform t = new CRSTransform("4326", viewCrs);
        Coordinate newCoordinates = t.transform(wgsCoordinate);
        return newCoordinates;
    }

    public static Coordinate coordImport(String importCrs, Coordinate coordinate, String viewCRS) {
        CRSTransform t = new CRSTransform(importCrs, viewCRS);
        Coordinate newCoordinates = t.transform(coordinate);
        return newCoordinates;
    }

    public SPath contourImport(String importCRS, SPath contour, String viewCRS)  {
        SPath newContour = contour.copy(true);
        // Without a transform the copy is returned untransformed rather than null.
        if (Transform.canTransform(importCRS, viewCRS)) {
            newContour.transform(new CRSTransform(importCRS, viewCRS), false);
        }
        return newContour;
    }

    // Creates a new point object in the current dataset
    public boolean createItemPoint(String importCRS, Coordinate[] c) throws Exception {
        Message.print("InventorySuiteClient", "Create point item");

        // spatialObjectType is an Integer; while it is still null this comparison unboxes it and
        // throws NullPointerException instead of the message below. Only type 1 datasets take
        // points.
        if (spatialObjectType != 1) {
            throw new RuntimeException("Cannot create point item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }

        // crsDataSetName comes from setObjectTheme; null means the dataset lookup gave no CRS.
        if (crsDataSetName == null) {
            throw new RuntimeException("Cannot create point item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }

        // Transform import CRS to dataset CRS
        c = coordinatesTo(importCRS, c, crsDataSetName);
        // coordinatesTo returns the input array itself when no transform exists, so c is null only
        // if the caller passed null, and untransformable coordinates are stored in the import CRS.
        if (c == null) {
            Message.printError("InventorySuiteClient", "Failed to transform coordinates from " + importCRS + " to " + crsDataSetName);
        }

        if(c==null) {
            throw new RuntimeException("Cannot create point item : No valid coordinates.");
        }

        // Create point.
        addObjectPoint(dataSetName, c); // throws Exception when fails

        // Reached only after addObjectPoint returned, since it throws on failure; the update
        // methods do not refresh these columns.
        getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();

        Message.print("InventorySuiteClient", "Created point item");

        return true;
    }

    // Updates a point object in the current dataset
    public boolean updateItemPoint(String importCRS, Coordinate[] c) throws Exception {
        // Acts on the object last given to setObjectId, in the theme and dataset set by
        // setObjectTheme; a null objectId is passed on as is.
        Message.print("InventorySuiteClient", "Update point item");

        if (spatialObjectType != 1) {
            throw new RuntimeException("Cannot update point item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }

        if (crsDataSetName == null) {
            throw new RuntimeException("Cannot update point item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }

        // Transform import CRS to dataset CRS
        c = coordinatesTo(importCRS, c, crsDataSetName);
        if (c == null) {
            Message.printError("InventorySuiteClient", "Failed to transform coordinates from " + importCRS + " to " + crsDataSetName);
        }

        if (c == null) {
            throw new RuntimeException("Cannot update point item : No valid coordinates.");
        }

        // Update point.
        updateObjectPoint(themeName, dataSetName, objectId, c); // Throws exception if fails

        Message.print("InventorySuiteClient", "Updated point item");

        return true;
    }

    // Updates a point object in the given dataset
    public boolean updateItemPoint(String importCRS, Coordinate[] c, String theme, String datasetName, String objectID) throws Exception {
        Message.print("InventorySuiteClient", "Update point item");

        // This overload takes theme, dataset and ID from the caller and checks only the CRS, not
        // the dataset's spatial type.
        String crsDataset = getCRSDataSetByDataSetName(datasetName);
        if (crsDataset == null) {
            throw new RuntimeException("Cannot update point item : Dataset of incompatible CRS (" + crsDataset + ").");
        }

        // Untransformable coordinates pass through unchanged, so this check catches only a null
        // argument.
        c = coordinatesTo(importCRS, c, crsDataset);
        if (c == null) {
            throw new RuntimeException("Cannot update point item : No valid coordinates.");
        }

        // Update point. Throws an exception if everything is not OK
        updateObjectPoint(theme, datasetName, objectID, c);
        Message.print("InventorySuiteClient", "Updated point item");

        return true;
    }

    // Creates a new line / arc object in the current dataset
    public boolean createItemLine(String importCRS, SPath contour) throws Exception {
        Message.print("InventorySuiteClient", "Create line item");

        // Only type 5 datasets take lines; unlike areas, the contour is not closed first.
        if (spatialObjectType != 5) {
            throw new RuntimeException("Cannot create line item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }

        if (crsDataSetName == null) {
            throw new RuntimeException("Cannot create line item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }

        if(contour == null) {
            throw new RuntimeException("Cannot create line item : No valid contour.");
        }

        // Transform import CRS to dataset CRS
        contour = contourTo(importCRS, contour, crsDataSetName);

        // contourTo returns null when no transform exists, so an untransformable contour is
        // rejected, unlike point coordinates.
        if (contour == null) {
            Message.printError("InventorySuiteClient", "Failed to transform contour from " + importCRS + " to " + crsDataSetName);
        }

        if (contour == null) {
            throw new RuntimeException("Cannot create line item : No valid contour.");
        }

        // Create contour.
        addObjectLine(dataSetName, contour); // Throws an exception if something goes wrong.

        getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();

        Message.print("InventorySuiteClient", "Created line item");

        return true;
    }

    // Updates a line / arc object in the current dataset
    public boolean updateItemLine(String importCRS, SPath contour) throws Exception {
        Message.print("InventorySuiteClient", "Update line item");

        if (spatialObjectType != 5) {
            // Dataset type is not line
            throw new RuntimeException("Cannot update line item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }
        if (crsDataSetName == null) {
            // Dataset CRS unknown
            throw new RuntimeException("Cannot update line item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }
        if (contour == null) {
            // Contour unknown
            throw new RuntimeException("Cannot update line item : No valid contour.");
        }
        // Transform contour crs to dataset crs
        contour = contourTo(importCRS, contour, crsDataSetName);

        if (contour == null) {
            // Transformation failed
            Message.printError("InventorySuiteClient", "Failed to transform contour from " + importCRS + " to " + crsDataSetName);
        }

        if (contour == null) {
            throw new RuntimeException("Cannot update line item : No valid contour.");
        }

        // Update contour. Throws an Exception if contour cannot be updated.
        updateObjectLine(themeName, dataSetName, objectId, contour);

        Message.print("InventorySuiteClient", "Updated line item");

        return true;
    }

    // Updates a line / arc object in the given dataset
    public boolean updateItemLine(String importCRS, SPath contour, String theme, String datasetName, String objectID) throws Exception {

        Message.print("InventorySuiteClient", "Update line item");

        // Which crs?
        String crsDataset = getCRSDataSetByDataSetName(datasetName);
        if (crsDataset == null) {
            throw new RuntimeException("Cannot update point item : Dataset of incompatible CRS (" + crsDataset + ").");
        }

        if(contour == null) {
            throw new RuntimeException("Cannot update line item : No valid contour.");
        }
        contour = contourTo(importCRS, contour, crsDataset);
        if (contour == null) {
            throw new RuntimeException("Cannot update line item : No valid contour.");
        }
        updateObjectLine(theme, datasetName, objectID, contour); // Throws an exception if something goes wrong.
        Message.print("InventorySuiteClient", "Updated line item");

        return true;
    }

    // Creates a new polygon object in the current dataset
    public boolean createItemArea(String importCRS, SPath contour) throws Exception {
        Message.print("InventorySuiteClient", "Create area item");

        // Only type 6 datasets take areas.
        if (spatialObjectType != 6) {
            // Dataset type is not polygon
            throw new RuntimeException("Cannot create area item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }

        if (crsDataSetName == null) {
            // Dataset crs unknown
            throw new RuntimeException("Cannot create area item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }

        if(contour==null) {
            // Contour unknown
            throw new RuntimeException("Cannot create area item : No valid contour.");
        }

        if(!contour.isClosed()) {
            // The close is applied to the caller's own SPath, before contourTo makes its copy, so
            // the argument stays closed even if the create fails further on.
            contour.close();
        }
        // Transform contour crs to dataset crs
       contour = contourTo(importCRS, contour, crsDataSetName);
        if (contour == null) {
            // Transformation failed
            Message.printError("InventorySuiteClient", "Failed to transform contour from " + importCRS + " to " + crsDataSetName);
        }
        if(contour == null) {
            throw new RuntimeException("Cannot create area item : No valid contour.");
        }

        addObjectArea(dataSetName, contour);  // Throws Exception if something goes wrong

        getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();

        Message.print("InventorySuiteClient", "Created area item");

        return true;
    }

    // Updates a polygon object in the current dataset
    public boolean updateItemArea(String importCRS, SPath contour) throws Exception {
        Message.print("InventorySuiteClient", "Update area item");

        if (spatialObjectType != 6) {
            throw new RuntimeException("Cannot update area item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }
        if (crsDataSetName == null) {
            throw new RuntimeException("Cannot update area item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }
        if (contour == null) {
            throw new RuntimeException("Cannot create area item : No valid contour.");
        }
        // As in createItemArea, the caller's SPath is closed before the copy is made.
        if(!contour.isClosed()) {
            contour.close();
        }
        // Transform contour crs to dataset crs
        contour = contourTo(importCRS, contour, crsDataSetName);
        if (contour == null) {
            Message.printError("InventorySuiteClient", "Failed to transform contour from " + importCRS + " to " + crsDataSetName);
        }
        if(contour == null) {
            throw new RuntimeException("Cannot update area item : No valid contour.");
        }

        updateObjectArea(themeName, dataSetName, objectId, contour);  // Throws an exception if something goes wrong.

        Message.print("InventorySuiteClient", "Updated area item");

        return true;
    }

    /**
     * Overload for an explicit theme, dataset and ID; checks the CRS only, not the spatial type,
     * and rejects a contour that has no transform.
     */
    public boolean updateItemArea(String importCRS, SPath contour, String theme, String datasetName, String objectID) throws Exception {

        Message.print("InventorySuiteClient", "Update area item");

        String crsDataset = getCRSDataSetByDataSetName(datasetName);
        if (crsDataset == null) {
            throw new RuntimeException("Cannot update point item : Dataset of incompatible CRS (" + crsDataset + ").");
        }

        if(contour == null) {
            throw new RuntimeException("Cannot create area item : No valid contour.");
        }

        // The caller's SPath is closed here too, before contourTo copies it.
        if(!contour.isClosed()) {
            contour.close();
        }

        contour = contourTo(importCRS, contour, crsDataset);
        if (contour == null) {
            throw new RuntimeException("Cannot update area item : No valid contour.");
        }

        updateObjectArea(theme, datasetName, objectID, contour);  // Throws an exception if something goes wrong
        Message.print("InventorySuiteClient", "Updated area item");

        return true;
    }

    // Static variables
    private static String[] aimAttributeNames = {
            RequiredAttributes.AIM_CREATE_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_USER, RequiredAttributes.AIM_CREATE_USER,
            RequiredAttributes.AIM_REF_ID
    };

    // Public constants
    public static String CHOOSE_THEME = Settings.getLanguage("inventarisatie_suite.choose", " - choose - ");

    // Dynamic variables
    private String text;

    private DataObjectMap dataObjectMap;

    private I_ClientManager clientManager;

    // Spatial object type of the current dataset
    private Integer spatialObjectType;

    private boolean boxes;

    // ObjectId to use with the update requests
    private String objectId;

    // ObjectWrapper to use with the update requests
    private ObjectWrapper objectWrapper;

    // Dataset name to use with the update requests
    private String dataSetName;

    // Dataset CRS
    private String crsDataSetName;

    private Coordinate coordinate;

    // Theme name to use with the update requests
    private String themeName;

    private InventarisatiePanel inventarisatiePanel;

    // Directory of the current theme
    private String basePath;

    private FotoPanel fotoPanel;

    private PointCloudPanel pointCloudPanel;

    private String selectedObjectId;

    private GPSPhotographyIntegrationTool gpsPhotographyIntegrationTool;

    private GPSPhotographyIntegrationExtension gpsPhotographyExtension;

    private PanoramaIntegration panoramaIntegration;

    private String baseDirectory;
}
