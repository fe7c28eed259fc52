package com.torvibex.app.ext.inventory_suite;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.edl.util.EDLUtils;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.file_formats.OVFManager;
import com.torvibex.app.ext.inventory_suite.file_formats.XMLManager;
import com.torvibex.app.ext.inventory_suite.overlay.DocumentPositie;
import com.torvibex.app.ext.inventory_suite.panels.DetailPanel;
import com.torvibex.app.ext.inventory_suite.panels.FotoPanel;
import com.torvibex.app.ext.inventory_suite.panels.Inventarisatie;
import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.ext.inventory_suite.project.Document;
import com.torvibex.app.ext.inventory_suite.project.DocumentModel;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.annotation.AttributeLink;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.action.ZoomBoundsAction;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.RowFilter;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows inventory-objects with their labels, photos, point clouds and documents, and keeps the map
 * selection in step with them. Every photo and document operation goes either to the module server
 * or to the local XMLManager, depending on useFileFormats.
 */
public class InventorySuiteClient extends AbstractExtension implements I_InventorySuite, I_InventorySuiteAddInventory,
        AppExtension, I_ThemeProvider, DetectionInventoryListener, I_DataSetListener, DataSetList.DataSetPopupListener,
        IAssetInventoryDownListener, ViewInfoListener, ActionListener {

    /**
     * Name of the class
     */
    private static final String CLASS_NAME = "InventorySuiteClient";

    /**
     * Public and mutable. getAttributeLink looks up the annotation attribute set by this id, so
     * changing it affects every later link.
     */
    public static long ATTRIBUTESET_ID = AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID;

    // Creation / modification attributes of an inventory-object
    private static String[] aimAttributes = {RequiredAttributes.AIM_CREATE_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_USER, RequiredAttributes.AIM_CREATE_USER, RequiredAttributes.AIM_REF_ID};
    private static String[] objectIdAttributes = {RequiredAttributes.OG_OBJ_ID};
    private static String[] fileExtensions = {"ovf", "shp", "gpx", "kml", "kmz", "ovt", "odb", "oxf"};

    private Application application;
    private String currentDataSetName;
    private ModuleServer moduleServer;
    private DataObjectMap dataObjectMap;
    private I_ClientManager clientManager;
    private Coordinate coordinate;
    private ArrayList<DocumentPositie> documentPositions;

    // UIF Components
    private DetailPanel detailPanel;
    private FotoPanel fotoPanel;
    private PointCloudPanel pointCloudPanel;
    private List<Document> documents;
    private XMLManager xmlManager;
    private OVFManager ovfManager;
    /**
     * When true, photo and document lookups and changes go to xmlManager instead of moduleServer.
     * Each method checks this flag separately, so the choice must be the same for reads and
     * writes.
     */
    private boolean useFileFormats;

    /**
     * Show an inventory-object: labels, photos, point clouds, documents and selection on the map
     */
    public void setInventarisatie(String theme, Inventarisatie inventarisatie, boolean zoomTo) {
        try {
            Message.print(CLASS_NAME, "-Inventory-object : " + inventarisatie);
            if (inventarisatie == null) {
                setLabels(null, null);
                this.fotoPanel.setDirectory(null);
                this.pointCloudPanel.setDirectory(null);
                this.clientManager.getSelectedObjectList().clear();
                setPositieInventarisatie(null);
                setLijstMetFotosCyclos(null, null, null);
                setDocumentList(null, null);
                repaintMap();
                return;
            }
            Message.print(CLASS_NAME, "Theme : " + theme);
            String dataSetName = getDataSetNameByTheme(theme);
            Message.print(CLASS_NAME, "Name dataset : " + dataSetName);
            // The object needs a non-null OG_OBJ_ID field. Without it toString throws and the
            // whole call ends in the catch below.
            String objectId = inventarisatie.getField(RequiredAttributes.OG_OBJ_ID).toString();
            Message.print(CLASS_NAME, "Object id : " + objectId);
            this.detailPanel.getUpdatePanel().toonInventaris(theme, objectId, true);
            setLabels(theme, objectId);
            File documentDirectory = getObjectDocumenten(theme, objectId, false);
            Message.print(CLASS_NAME, "Directory with photos and cyclos : " + documentDirectory);
            this.fotoPanel.setDirectory(documentDirectory);
            // The point-cloud directory is derived from the document directory, so the document
            // directory must be resolved first.
            File pointCloudDirectory = findPointCloudDirectory(documentDirectory);
            Message.print(CLASS_NAME, "Directory with point clouds : " + pointCloudDirectory);
            this.pointCloudPanel.setDirectory(pointCloudDirectory);
            ObjectWrapper ow = findObject(dataSetName, objectId);
            Message.print(CLASS_NAME, "Object " + ow.toString());
            setPositieInventarisatie(ow.getObject());
            setLijstMetFotosCyclos(theme, objectId, ow.getObject());
            setDocumentList(theme, objectId);
            if (zoomTo) {
                if (ow != null) {
                    ViewDefinition viewDefinition = this.clientManager.getViewport().getViewDefinition();
                    // In 2D the view is centred on the object's centroid after transforming it
                    // from the dataset CRS to the view CRS. The current scale and orientation are
                    // kept when the view has a system area; otherwise the fixed values 0.0001 and
                    // 0.0 are used.
                    if (viewDefinition.is2D()) {
                        // Center the view on the centroid of the object
                        String crs = ow.getDataSet().getDataSetDescription().getCRS();
                        Coord2dDouble centroid = ow.getObject().getSpatialObject().getCentroid();
                        Coordinate center = new CRSCoordinate(crs, centroid).transformTo(viewDefinition.getCRS())
                                .getCoordinate();
                        if (viewDefinition.hasSystemArea()) {
                            viewDefinition.setPointSystemArea(center.getX(), center.getY(),
                                    viewDefinition.getScale(), viewDefinition.getOrientation());
                        } else {
                            viewDefinition.setPointSystemArea(center.getX(), center.getY(), 0.0001, 0.0);
                        }
                        this.clientManager.getViewport().setViewDefinition(viewDefinition);
                    } else {
                        // Pan the view to the bounds of the object
                        String crs = ow.getDataSet().getDataSetDescription().getCRS();
                        SpatialBounds bounds = ow.getObject().getSpatialObject().getBounds();
                        CRSSpatialBounds viewBounds = new CRSSpatialBounds(crs, bounds)
                                .transformTo(viewDefinition.getCRS());
                        ZoomBoundsAction.panToBounds(this.getDesktop(), viewBounds);
                    }
                }
            }
            setDataSetInDataSetList(theme);
            // The selection is replaced, not extended, so any earlier selection is dropped.
            this.clientManager.getDataSetEditor().getUIManager().getSelectionManager().getSelectedObjects()
                    .replace(new ObjectWrapper[]{ow});
            repaintMap();
        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error while show inventory-object.");
        }
    }

    /**
     * Select the given inventory-objects and zoom to them
     */
    public void setInventarisaties(String theme, ArrayList<Inventarisatie> inventarisaties) {
        try {
            Message.print(CLASS_NAME, "-Inventory-objects : " + inventarisaties.size());
            Message.print(CLASS_NAME, "Theme : " + theme);
            String dataSetName = getDataSetNameByTheme(theme);
            Message.print(CLASS_NAME, "Name dataset : " + dataSetName);
            ArrayList<ObjectWrapper> foundObjects = new ArrayList<>();
            for (int i = 0; i < inventarisaties.size(); i++) {
                Inventarisatie inventarisatie = inventarisaties.get(i);
                String objectId = inventarisatie.getField(RequiredAttributes.OG_OBJ_ID).toString();
                Message.print(CLASS_NAME, "Object id : " + objectId);
                ObjectWrapper ow = findObject(dataSetName, objectId);
                Message.print(CLASS_NAME, "Object " + ow);
                if (ow != null) {
                    foundObjects.add(ow);
                }
            }
            setDataSetInDataSetList(theme);
            ObjectWrapper[] wrappers = foundObjects.toArray(new ObjectWrapper[0]);
            Message.print(CLASS_NAME, "Number of objects to show : " + wrappers.length);
            ObjectList selectedObjects = this.clientManager.getDataSetEditor().getUIManager().getSelectionManager()
                    .getSelectedObjects();
            selectedObjects.replace(wrappers);
            selectedObjects.zoomTo();
            repaintMap();
        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error while show inventory-objects.");
        }
    }

    /**
     * True once setPositieInventarisatie has stored a centroid, and false after it is called with
     * null.
     */
    public boolean hasPositieInventarisatie() {
        if (coordinate != null) {
            return true;
        }
        return false;
    }

    @Override
    /**
     * Repaint map
     */
    public void repaintMap() {
        getApplication().getDesktop().getViewportComponent().render(true);
    }

    /**
     * Set position (x,y) of the current inventory-object
     */
    public void setPositieInventarisatie(SpatialInformationObject spatialInformationObject) {
        try {
            if (spatialInformationObject == null) {
                this.coordinate = null;
                return;
            }
            // Centroid of the spatial object of this inventory-object.
            this.coordinate = spatialInformationObject.getSpatialObject().getCentroid();
        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error while set position of an inventory-object.");
        }
    }

    /**
     * Find the photos and cyclos that match the RowFilter
     */
    public Object[][] zoekFotos(String theme, RowFilter rowFilter) throws Exception {

        DataObject dataObject = new DataObject(4);
        dataObject.setInt(0, 4);
        dataObject.setString(1, this.getServerLogin().getLoginId());
        dataObject.setString(2, this.getDataSetNameByTheme(theme));
        dataObject.setDataObject(3, EDLUtils.getDataObject(rowFilter));
        CursorManager.setBusyCursor();

        Object[][] foundPhotos;

        if (!useFileFormats) {
            DataObject respons = moduleServer.process(this.getGemeenteNIS(), dataObject);

            //Respons - with information about the photos
            int nrRecords = respons.size();

            // One row per record. The row length follows the record, so readers must not assume
            // more columns than it has.
            foundPhotos = new Object[nrRecords][];
            for (int i = 0; i < nrRecords; i++) {
                DataObject record = respons.getDataObject(i);
                Object[] data = record.toArray();
                foundPhotos[i] = data;
            }
        } else {
            foundPhotos = xmlManager.findPhotosCyclos(rowFilter);
        }

        Message.print(CLASS_NAME, "Photos : Number of records = " + foundPhotos.length);
        CursorManager.clearBusyCursor();

        return foundPhotos;
    }

    /**
     * Get list with all the photos and cyclos from an object
     */
    public ArrayList<DocumentPositie> getLijstMetDocumenten() {
        return this.documentPositions;
    }

    /**
     * For themes with an inventory, the second pair of attribute names is used. In both cases the
     * theme goes through getTheme, and each restriction holds exactly one value.
     */
    public RowFilter getRowFilterSnapshots(String theme, String nummer) throws Exception {

        // --- Make RowFilter for the object
        RowFilter rowFilter = new RowFilter();
        if(!(hasThemeInventory(theme))) {
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME, new String[]{getTheme(theme)});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID, new String[]{nummer});
        }
        else {
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME_2, new String[]{getTheme(theme)});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID_2, new String[]{nummer});
        }

        return rowFilter;
    }

    /**
     * Read the documents of an ObjectWrapper from the server and return the result
     */
    private Object[][] loadDocumentsOfObject(ObjectWrapper ow) {

        Object[][] documents = null;

        if (ow == null) {
            return documents;
        }

        try {

            String dataSetName = ow.getDataSetName();
            if (dataSetName == null) {
                return documents;
            }

            I_DataSet dataSet = this.getOrbitClient().findDataSet(dataSetName);
            if (dataSet == null) {
                return documents;
            }

            String theme = this.getThemeByDataSetName(dataSetName);
            if (theme == null) {
                return documents;
            }

            ModelDefinition[] defs = dataSet.getModelDefinitions();
            if (defs == null || defs.length == 0) {
                return documents;
            }
            // Only the first model definition is used to read the object id.
            ModelDefinition def = defs[0];

            String value = getOG_OBJ_ID(def, ow);
            if (value == null) {
                return documents;
            }

            // Find documents.

            documents = zoekFotos(theme, getRowFilterSnapshots(theme, value));

        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error while get inventory-documents");
        }
        return documents;

    }

    /**
     * Fill list with all the photos and cyclos from an object
     */
    public void setLijstMetFotosCyclos(String theme, String nummer, SpatialInformationObject spatialInformationObject) {
        this.documentPositions = new ArrayList<>();
        try {
            if (spatialInformationObject == null) {   // Verder maar niet uitwerken
                this.documentPositions = null;
                return;
            }
            Object[][] fotoInformatie = zoekFotos(theme, getRowFilterSnapshots(theme, nummer));
            if (fotoInformatie.length == 0) {
                this.documentPositions = null;
                return;
            }
            for (int i = 0; i < fotoInformatie.length; i++) {
                String id = fotoInformatie[i][0].toString();
                // The rotation has 90.0 as its fallback and x and y have 0.0. For example, a row
                // {"a", "?", "10", "20", "t"} is handled with 90.0 as the fallback for its
                // rotation and a coordinate of (10.0, 20.0).
                double draaiingFoto = Numbers.getDouble(fotoInformatie[i][1].toString(), 90.0);
                double x = Numbers.getDouble(fotoInformatie[i][2].toString(), 0.0);
                double y = Numbers.getDouble(fotoInformatie[i][3].toString(), 0.0);
                Coord2dDouble coord = new Coord2dDouble(x, y);
                String type = fotoInformatie[i][4].toString();

                DocumentPositie positie = new DocumentPositie(id, draaiingFoto, coord, type);
                this.documentPositions.add(positie);
            }
        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error bij het ophalen van documenten.");
        }
    }

    @Override
    /**
     * Get attribute-link for an object
     */
    public AttributeLink getAttributeLink(ObjectWrapper ow) {
        DataSetEditor dataSetEditor = getClientManager().getDataSetEditor();
        AttributeSetDefinition asd = ow.getModelDefinition().findAttributeSetId(ATTRIBUTESET_ID);
        AttributeLink attributeLink = new AttributeLink(dataSetEditor.getOrbitClient(), ow.getDataSetName(), ow.getModelId(),
                ow.getObjectId(), asd.getName(), RequiredAttributes.AIM_ANNOTATION, 0);
        return attributeLink;
    }

    /**
     * @return true when a verification of the inventory is possible; otherwise false.
     */
    private boolean isInventoryVerifyAvailable() {
        // Missing configuration falls back to "true", and true is also the fallback when the value
        // can't be read as a boolean.
        String value = dataObjectMap.getString("VERIFY.INVENTORY.AVAILABLE", "true");
        boolean available = Numbers.getBoolean(value, true);
        return available;
    }

    @Override
    /**
     * @return The name of the thema on which the objects should not visible at the overview.
     */
    public String getInvisibleForNewThema() {
        String name = dataObjectMap.getString("INVISIBLE.FOR.NEW.THEME","");
        return name;
    }

    @Override
    /**
     * Group-name of the dataset.
     */
    public String getGroupsName() {
        String name = dataObjectMap.getString("DATASETGROUPNAME","Alles");
        return name;
    }

    @Override
    /**
     * External database - giving name
     */
    public String getExternalDatabase() {
        String name = dataObjectMap.getString("EXTERNAL.DATABASE", "inventory");
        return name;
    }

    @Override
    /**
     * Get the locator of the ORBitServer
     */
    public String getOrbitServerLocator() {
        // The default placeholder is resolved through the general meta mappings.
        String locator = dataObjectMap.getString("ORBITSERVER.LOCATOR", "<DISPATCHERAGENT>");
        locator = Settings.replaceMetaMappings(locator);
        return locator;
    }

    @Override
    /**
     * Get the user name for the ORBitServer
     */
    public String getOrbitServerUserName() {
        // The login name replaces <EDLUSERNAME> first. Only then are the remaining meta mappings
        // applied, so the configured value may embed the login name inside a longer string. The
        // password and group name follow the same order.
        String value = getApplication().getUserLoginName();
        String userName = dataObjectMap.getString("ORBITSERVER.USERNAME", "<EDLUSERNAME>");
        userName = MetaMappings.replace(userName, "<EDLUSERNAME>", value);
        userName = Settings.replaceMetaMappings(userName);
        return userName;
    }

    @Override
    /**
     * Get the password for the ORBitServer
     */
    public String getOrbitServerPassword() {
        String value = getApplication().getUserLoginPassword();
        String passWord = dataObjectMap.getString("ORBITSERVER.PASSWORD", "<EDLPASSWORD>");
        passWord = MetaMappings.replace(passWord, "<EDLPASSWORD>", value);
        passWord = Settings.replaceMetaMappings(passWord);
        return passWord;
    }

    @Override
    /**
     * Get the group name for the ORBitServer
     */
    public String getOrbitServerGroupName() {
        String value = getApplication().getUserGroupLoginName();
        String groupName = dataObjectMap.getString("ORBITSERVER.GROUPNAME", "<EDLGROUPNAME>");
        groupName = MetaMappings.replace(groupName, "<EDLGROUPNAME>", value);
        groupName = Settings.replaceMetaMappings(groupName);
        return groupName;
    }

    @Override
    /**
     * Current position of the measurement
     */
    public Coord3dDouble getMeasurePosition() {

        return getMeasureManager().getMeasurePosition();
    }

    /**
     * Get files with the document-data from the server-database
     */
    public Object[][] zoekDocumenten(String theme, String objectNumber, int[] documentIds) throws Exception {

        if (theme == null || objectNumber == null) {
            return null;
        }

        RowFilter rowFilter = getRowFilterDocuments(getTheme(theme), new Integer[]{new Integer(objectNumber)});

        DataObject dataObject = new DataObject(5);
        dataObject.setInt(0, 6);
        dataObject.setString(1, this.getServerLogin().getLoginId());
        dataObject.setString(2, this.getDataSetNameByTheme(theme));
        dataObject.setDataObject(3, EDLUtils.getDataObject(rowFilter));
        Integer[] i = new Integer[documentIds.length];
        for (int j = 0; j < documentIds.length; j++) {
            i[j] = new Integer(documentIds[j]);
        }
        dataObject.setDataObject(4, new DataObject(i));

        CursorManager.setBusyCursor();

        Object[][] foundPhotos;

        if (!useFileFormats) {
            DataObject respons = moduleServer.process(this.getGemeenteNIS(), dataObject);

            // Respons - with information about the documents
            int nrRecords = respons.size();
            foundPhotos = new Object[nrRecords][];
            for (int j = 0; j < nrRecords; j++) {
                DataObject record = respons.getDataObject(j);
                Object[] data = record.toArray();
                foundPhotos[j] = data;
            }
        } else {
            foundPhotos = xmlManager.findDocuments(rowFilter);
        }
        CursorManager.clearBusyCursor();
        return foundPhotos;
    }

    @Override
    /**
     * Add a document (photo or cyclo) to the server and to the database.
     */
    public void addDocument(String theme, String objectNumber, Document document) throws Exception {
        DataObject dataObject = new DataObject(4);
        dataObject.setInt(0, 7);
        dataObject.setString(1, this.getServerLogin().getLoginId());
        String dataSet = this.getDataSetNameByTheme(theme);
        dataObject.setString(2, dataSet);
        dataObject.setDataObject(3, document.getDataObject());
        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            moduleServer.process(this.getGemeenteNIS(), dataObject);
        } else {
            xmlManager.addDocument(document.getObject());
        }
        this.updateLastModified(dataSet, theme, objectNumber);
        CursorManager.clearBusyCursor();
    }

    @Override
    /**
     * Remove a document from the server and from the database.
     */
    public void verwijderDocument(Document document) throws Exception {
        // Document
        String theme = document.getField(DocumentModel.THEME[0]).toString();
        String objectNummer = document.getField(DocumentModel.ID[0]).toString();
        String fileName = document.getField(DocumentModel.DOCUMENTID[0]).toString();

        DataObject dataObject = new DataObject(6);

        dataObject.setInt(0, 8);
        dataObject.setString(1, this.getServerLogin().getLoginId());
        String dataSet = this.getDataSetNameByTheme(theme);
        dataObject.setString(2, dataSet);
        dataObject.setString(3, theme);
        dataObject.setString(4, objectNummer);
        dataObject.setString(5, fileName);
        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            moduleServer.process(this.getGemeenteNIS(), dataObject);
        } else {
            xmlManager.deleteDocument(getTheme(theme), objectNummer, fileName);
        }
        this.updateLastModified(dataSet, theme, objectNummer);
        CursorManager.clearBusyCursor();
    }

    @Override
    /**
     * Remove the documents of an object from the server and from the database.
     */
    public void removeDocuments(String theme, String objectId) throws Exception {
        DataObject dataObject = new DataObject(5);

        dataObject.setInt(0, 9);
        dataObject.setString(1, this.getServerLogin().getLoginId());
        String dataSetName = this.getDataSetNameByTheme(theme);
        dataObject.setString(2, dataSetName);
        dataObject.setString(3, theme);
        dataObject.setString(4, objectId);
        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            moduleServer.process(this.getGemeenteNIS(), dataObject);
        } else {
            xmlManager.deleteDocuments(getTheme(theme), objectId);
        }
        this.updateLastModified(dataSetName, theme, objectId);
        CursorManager.clearBusyCursor();
    }

    /**
     * The documents panel is always told about the list, and it gets an empty list when the lookup
     * returns null. In that case the documents field keeps the list from the previous call.
     */
    public void setDocumentList(String theme, String objectNumber) {
        try {
            Object[][] results = zoekDocumenten(theme, objectNumber, new int[]{});
            ArrayList<Document> findDocs = new ArrayList<Document>();

            if (results != null) {
                for (int i = 0; i < results.length; i++) {
                    DocumentModel documentModel = new DocumentModel();
                    Document document = new Document(documentModel, results[i]);
                    findDocs.add(document);
                }
                this.documents = findDocs;
            }
            ArrayList<Document> docs = findDocs;
            getInventarisatiePanel().getDocumentenPanel().changedDocumentList(docs, objectNumber);

        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error while set list with documents.");
        }
    }

    /**
     * Null until setDocumentList has first received results.
     */
    public List<Document> getDocumentList() {
        return this.documents;
    }

    public OVFManager getOVFManager() {
        return this.ovfManager;
    }

}
