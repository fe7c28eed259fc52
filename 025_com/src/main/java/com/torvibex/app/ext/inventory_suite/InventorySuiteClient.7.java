package com.torvibex.app.ext.inventory_suite;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.edl.util.EDLUtils;
import com.torvibex.app.ext.inventory_suite.client.GetThemeParameter;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.file_formats.OVFManager;
import com.torvibex.app.ext.inventory_suite.file_formats.XMLManager;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.inventory_suite.thema.WorkspaceObject;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.table.RowFilter;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each data method has two paths. When useFileFormats is false, it sends a DataObject to the
 * module server with the operation code in slot 0. When it is true, it reads and writes locally
 * through xmlManager or ovfManager. Some operations always go to the server regardless of the
 * flag.
 */
public class InventorySuiteClient extends AbstractExtension implements I_InventorySuite,I_InventorySuiteAddInventory, AppExtension, I_ThemeProvider, DetectionInventoryListener, I_DataSetListener, DataSetList.DataSetPopupListener, IAssetInventoryDownListener, ViewInfoListener,ActionListener {
    public static long MODEL_ID = 1;

    private String currentDataSetName;

    /*Refs*/
    private ModuleServer moduleServer;
    private DataObjectMap dataObjectMap;

    private String objectId;
    private String documentsPath;
    private String basePath;

    private XMLManager xmlManager;
    private OVFManager ovfManager;
    private boolean useFileFormats;
    private String baseDirectory;
    private String pathOdbFiles;

    private static String[] aimAttributeNames = new String[]{
            RequiredAttributes.AIM_CREATE_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_USER,
            RequiredAttributes.AIM_CREATE_USER,
            RequiredAttributes.AIM_REF_ID};
    private static String[] objIdAttributeNames = new String[]{
            RequiredAttributes.OG_OBJ_ID};
    /**
     * This refers to the same SimpleDateFormat instance as AttributeContentTypes.DATETIME_FORMAT,
     * so its pattern is defined there.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAAT = AttributeContentTypes.DATETIME_FORMAT;

    /**
     * Returns the point-cloud (.opc) file belonging to the given image file of a theme
     */
    public File getPointCloudFile(String theme, String imageFileName) {
        // Null arguments return null instead of throwing.
        if (theme == null || imageFileName == null) {
            return null;
        }
        String localTheme = toBasePath(theme);
        File innerImagesDir = new File(localTheme);
        File opcDir = findPointCloudDirectory(innerImagesDir);
        if (opcDir == null) {
            return null;
        }
        File localImage = new File(opcDir, imageFileName);
        if (!localImage.exists()) {
            return null;
        }
        // The point cloud is the file next to the image whose extension is replaced by "opc". The
        // image must exist in the point-cloud directory, or null is returned before the .opc file
        // is checked.
        String pocFileName = Files.replaceExtension(localImage.getAbsolutePath(), "opc");
        File poc = new File(pocFileName);
        if (!poc.exists()) {
            return null;
        }
        return poc;
    }

    /**
     * Returns all point-cloud-files for a given image-theme
     */
    public ArrayList<File> getPointCloudFiles(String imageTheme) {
        // Never returns null. A null theme or a missing point-cloud directory gives an empty list.
        ArrayList<File> filesOpc = new ArrayList<File>();
        if (imageTheme == null) {
            return filesOpc;
        }

        String localTheme = toBasePath(imageTheme);
        File innerImagesDir = new File(localTheme);

        File opcDir = findPointCloudDirectory(innerImagesDir);
        if (opcDir == null) {
            return filesOpc;
        }
        File[] files = opcDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File curFile = files[i];
            if (!curFile.isDirectory()) {
                // The match is case-sensitive on the absolute path, so a file ending in ".OPC" is
                // not returned.
                if (curFile.getAbsolutePath().endsWith(".opc")) {
                    filesOpc.add(curFile);
                }
            }
        }
        return filesOpc;
    }

    /**
     * Returns all point-cloud-files for given project en image-theme
     */
    public ArrayList<File> getPointCloudFiles(String projectName, String imageTheme) {
        ArrayList<File> filesOpc = new ArrayList<File>();
        if (projectName == null || imageTheme == null) {
            return filesOpc;
        }

        // The name from getTheme is resolved through GetThemeParameter to a theme folder under
        // documentsPath. The image theme is then appended as a subfolder.
        String loginName = getTheme(projectName);
        String pathTheme = getPathFile(GetThemeParameter.getNameTheme(dataObjectMap, baseDirectory, loginName));

        String localTheme = pathTheme + "/" + imageTheme;
        File innerImagesDir = new File(localTheme);

        File opcDir = findPointCloudDirectory(innerImagesDir);
        if (opcDir == null) {
            return filesOpc;
        }
        File[] files = opcDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File curFile = files[i];
            if (!curFile.isDirectory()) {
                if (curFile.getAbsolutePath().endsWith(".opc")) {
                    filesOpc.add(curFile);
                }
            }
        }
        return filesOpc;
    }

    /**
     * Exports the current point cloud selection to an .opc file next to the given file
     */
    public boolean addPointCloud(File src) {
        // The result of doAction is read as text and parsed as a boolean, with false as the
        // fallback. A null result or any exception also gives false.
        try {
            String pocFileName = Files.replaceExtension(src.getAbsolutePath(), "opc");
            File poc = new File(pocFileName);
            Object object = getApplication().doAction(
                    "exportSelectionOfThePointCloudToLocation",
                    new Object[]{poc.getAbsolutePath()});

            if (object == null) {
                return false;
            }
            return Numbers.getBoolean(object.toString(), false);
        } catch (Exception e1) {
            Message.printError(InventorySuiteClient.class.getSimpleName(), e1, "Error while export selection of the point cloud selection panel to location");
            return false;
        }
    }

    public String getPathDocuments() {
        return documentsPath;
    }

    public String getPathFile(String theme) {
        return documentsPath + "/" + theme;
    }

    public String getTheme(String dataSetName) {
        if (dataSetName == null) {
            return null;
        }

        // In file mode the dataset name is a path to an .ovf file and the theme is its file name
        // without ".ovf". For example, "C:/data/roads.ovf" gives "roads". String.replace removes
        // every occurrence, so "a.ovf.ovf" also gives "a".
        if (!useFileFormats) {
            return dataSetName;
        } else {
            File file = new File(dataSetName);
            String filename = file.getName();
            return filename.replace(".ovf", "");
        }
    }

    /**
     * Always asks the server (operation 5), even in file mode. The returned path goes through
     * Settings.replaceMetaMappings before it is made absolute.
     */
    public String getPathDocumentenInventarisaties() throws Exception {
        DataObject arguments = new DataObject(1);
        arguments.setInt(0, 5);
        boolean bol = this.useFileFormats;
        DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
        String pathDocumenten = output.getString(0);
        File fileDocumenten = new File(Settings.replaceMetaMappings(pathDocumenten));
        return fileDocumenten.getAbsolutePath();
    }

    /**
     * In server mode this is operation 22 for the given table. In file mode it is the folder of
     * OVF files. Any failure is logged and returns null.
     */
    public String getPathFiles(String tableName) {
        String path = null;
        try {
            if (!useFileFormats) {
                //Return pathBase voor DATASET
                DataObject arguments = new DataObject(3);
                arguments.setInt(0, 22);
                arguments.setString(1, getServerLogin().getLoginId());
                arguments.setString(2, tableName);
                DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
                path = output.getString(0);
            } else {
                //Return pathBase voor MAP vol OVF-bestanden
                path = getPathODBFilesLocation();
            }
        } catch (Exception e) {
            Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error while get path files.");
        }
        return path;
    }

    /**
     * Cached after the first successful lookup (server operation 23). A failed lookup is logged
     * and leaves the field null, so the next call retries instead of caching the failure.
     */
    public String getPathODBFilesLocation() {
        if (pathOdbFiles == null) {
            try {
                DataObject arguments = new DataObject(1);
                arguments.setInt(0, 23);
                DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
                pathOdbFiles = output.getString(0);
            } catch (Exception e) {
                Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error while get path odb-files");
            }
        }
        return pathOdbFiles;
    }

    /**
     * Cached after the first successful lookup (server operation 24). A failed lookup leaves the
     * field null, so the next call asks again. getPointCloudFiles(projectName, imageTheme) reads
     * baseDirectory directly, so it sees null until this method has succeeded once.
     */
    public String getPathThemesFileLocation() {
        if (baseDirectory == null) {
            try {
                DataObject arguments = new DataObject(1);
                arguments.setInt(0, 24);
                DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
                baseDirectory = output.getString(0);
            } catch (Exception e) {
                Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error while get path themes.xml");
            }
        }
        return baseDirectory;
    }

    /**
     * The operation code is set in both modes but is only sent in server mode.
     */
    public String[] getListDatabases() throws Exception {
        DataObject arguments = new DataObject(1);
        arguments.setInt(0, 25);
        String[] databases;
        if (!useFileFormats) {
            DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
            databases = (String[]) output.getArray(0);
        } else {
            databases = xmlManager.getListDatabases();
        }
        return databases;
    }

    /**
     * In file mode no workspaces are loaded, so an empty array is returned.
     */
    public WorkspaceObject[] getListWorkspaces() throws Exception {
        ArrayList<WorkspaceObject> list = new ArrayList<WorkspaceObject>();
        if (!useFileFormats) {
            DataObject arguments = new DataObject(1);
            arguments.setInt(0, 26);
            DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
            for (int i = 0; i < output.size(); i++) {
                DataObject curOutput = output.getDataObject(i);
                WorkspaceObject curWorkspace = new WorkspaceObject(curOutput);
                list.add(curWorkspace);
            }
        }
        WorkspaceObject[] workspaces = list.toArray(new WorkspaceObject[0]);
        return workspaces;
    }

    /**
     * Slot 2 holds the dataset name resolved from the theme, and slot 3 holds the name as given.
     */
    public boolean getFotosCyclosUitsnedes(String dataSetName, String ogObjId, String imgId) throws Exception {
        DataObject arguments = new DataObject(6);
        arguments.setInt(0, 1);
        arguments.setString(1, getServerLogin().getLoginId());
        arguments.setString(2, getDataSetNameByTheme(dataSetName));
        arguments.setString(3, dataSetName);
        arguments.setString(4, ogObjId);
        arguments.setString(5, imgId);

        CursorManager.setBusyCursor();
        boolean foundDoc;
        if (!useFileFormats) {
            DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
            foundDoc = output.getBoolean(0);
        } else {
            foundDoc = xmlManager.getPhotoCycloUitsnede(getTheme(dataSetName), ogObjId, imgId);
        }
        CursorManager.clearBusyCursor();
        return foundDoc;
    }

    /**
     * Server operation 10. Each returned DataObject row is flattened to an Object array.
     */
    public Object[][] getPosition(String theme, RowFilter rowFilter) throws Exception {
        DataObject arguments = new DataObject(4);
        arguments.setInt(0, 10);
        arguments.setString(1, getServerLogin().getLoginId());
        arguments.setString(2, getDataSetNameByTheme(theme));
        arguments.setDataObject(3, EDLUtils.getDataObject(rowFilter));

        CursorManager.setBusyCursor();
        Object[][] output;
        if (!useFileFormats) {
            DataObject dataObject = moduleServer.process(getGemeenteNIS(), arguments);
            output = new Object[dataObject.size()][];
            for (int i = 0; i < output.length; i++) {
                output[i] = dataObject.getDataObject(i).toArray();
            }
        } else {
            output = xmlManager.getPosition(rowFilter);
        }
        Message.print(InventorySuiteClient.class.getSimpleName(), "Position : Number of objects = " + output.length);

        CursorManager.clearBusyCursor();
        return output;
    }

    /**
     * The filter uses the *_2 photo attributes when the theme has an inventory, and the plain ones
     * otherwise. The result is null unless exactly one row matches, so both zero and several
     * matches give null.
     */
    public Object[] getPosition(String theme, String ogObjId, String name) throws Exception {
        Message.print(InventorySuiteClient.class.getSimpleName(), "Get position : ");
        Message.print(InventorySuiteClient.class.getSimpleName(), "Restriction theme : " + theme);
        Message.print(InventorySuiteClient.class.getSimpleName(), "Restriction obj_id : " + ogObjId);
        Message.print(InventorySuiteClient.class.getSimpleName(), "Restriction name : " + name);

        RowFilter rowFilter = new RowFilter();
        if (!hasThemeInventory(theme)) {
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME, new String[]{getTheme(theme)});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID, new String[]{ogObjId});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_NAME, new String[]{name});
        } else {
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME_2, new String[]{getTheme(theme)});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID_2, new String[]{ogObjId});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_NAME_2, new String[]{name});
        }

        Object[][] output = getPosition(theme, rowFilter);
        if (output.length != 1) {
            return null;
        } else {
            return output[0];
        }
    }

    /**
     * Restricts OG_OBJ_ID to the given ids.
     */
    public static RowFilter getRowFilter(Integer[] rowIds) throws Exception {
        RowFilter rowFilter = new RowFilter();
        rowFilter.addRestriction(RequiredAttributes.OG_OBJ_ID, rowIds);
        return rowFilter;
    }

    public RowFilter getRowFilterDocuments(String theme, Integer[] rowIds) throws Exception {
        RowFilter rowFilter = new RowFilter();
        if (!hasThemeInventory(theme)) {
            rowFilter.addRestriction(RequiredAttributes.DOCUMENTS_THEME, new String[]{theme});
            rowFilter.addRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID, rowIds);
        } else {
            rowFilter.addRestriction(RequiredAttributes.DOCUMENTS_THEME_2, new String[]{theme});
            rowFilter.addRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID_2, rowIds);
        }
        return rowFilter;
    }

    /**
     * Server operation 11. In file mode the dataset name resolved from the theme selects the OVF
     * data.
     */
    public Object[][] getAttributenRij(String theme, String tableName, RowFilter rowFilter, String[] columns) throws Exception {
        DataObject arguments = new DataObject(6);
        arguments.setInt(0, 11);
        arguments.setString(1, getServerLogin().getLoginId());
        String dataSetName = getDataSetNameByTheme(theme);
        arguments.setString(2, dataSetName);
        arguments.setString(3, tableName);
        arguments.setDataObject(4, EDLUtils.getDataObject(rowFilter));
        arguments.setArray(5, columns);

        CursorManager.setBusyCursor();
        Object[][] output;
        if (!useFileFormats) {
            DataObject dataObject = moduleServer.process(getGemeenteNIS(), arguments);
            output = new Object[dataObject.size()][];
            for (int i = 0; i < output.length; i++) {
                output[i] = dataObject.getDataObject(i).toArray();
            }
        } else {
            output = ovfManager.getAttributeRow(dataSetName, rowFilter, columns);
        }
        Message.print(InventorySuiteClient.class.getSimpleName(), "Get attribute : Number of objects = " + output.length);

        CursorManager.clearBusyCursor();
        return output;
    }

    /**
     * The parameter order is table first, then theme, which is the reverse of the four-argument
     * overload. rowId is parsed with new Integer, so non-numeric text throws
     * NumberFormatException.
     */
    public Object[] getAttributenRij(String tabelName, String theme, String rowId, String[] columns) throws Exception {
        Object[][] output = getAttributenRij(theme, tabelName, getRowFilter(new Integer[]{new Integer(rowId)}), columns);
        if (output.length != 1) {
            return null;
        } else {
            return output[0];
        }
    }

    /**
     * The row update and the last-modified stamp are two separate calls, operation 12 and then
     * operation 21. If the first call throws, no stamp is written.
     */
    public void updateAttributenRij(String thema, String theme, String rowId, String[] columns, Object[] values) throws Exception {
        RowFilter rowFilter = getRowFilter(new Integer[]{new Integer(rowId)});
        DataObject arguments = new DataObject(7);
        arguments.setInt(0, 12);
        arguments.setString(1, getServerLogin().getLoginId());
        String dataSetName = getDataSetNameByTheme(theme);
        arguments.setString(2, dataSetName);
        arguments.setString(3, thema);
        arguments.setDataObject(4, EDLUtils.getDataObject(rowFilter));
        arguments.setArray(5, columns);
        arguments.setDataObject(6, new DataObject(values));

        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            moduleServer.process(getGemeenteNIS(), arguments);
        } else {
            ovfManager.updateAttributeRow(dataSetName, rowFilter, columns, values);
        }

        updateLastModified(dataSetName, theme, rowId);

        CursorManager.clearBusyCursor();
    }

    /**
     * The stamp is the current time in TIMESTAMP_FORMAAT together with the user from
     * Start.getUsername(). It goes to the table that belongs to the dataset.
     */
    private void updateLastModified(String dataSetName, String theme, String rowId) throws Exception {
        String tableName = getTableNameByDataSetName(dataSetName);

        Date curDate = new Date();
        String timeStamp = TIMESTAMP_FORMAAT.format(curDate);
        String loginName = Start.getUsername();
        updateLastModifiedDateAndUser(tableName, theme, rowId, timeStamp, loginName);
    }

    /**
     * Server operation 21. Only the single row identified by rowId is restamped.
     */
    public void updateLastModifiedDateAndUser(String tableName, String theme, String rowId, String timeStamp, String loginName) throws Exception {
        RowFilter rowFilter = getRowFilter(new Integer[]{new Integer(rowId)});
        DataObject arguments = new DataObject(7);
        arguments.setInt(0, 21);
        arguments.setString(1, getServerLogin().getLoginId());
        String dataSetName = getDataSetNameByTheme(theme);
        arguments.setString(2, dataSetName);
        arguments.setString(3, tableName);
        arguments.setDataObject(4, EDLUtils.getDataObject(rowFilter));
        arguments.setString(5, timeStamp);
        arguments.setString(6, loginName);

        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            moduleServer.process(getGemeenteNIS(), arguments);
        } else {
            ovfManager.updateLastModifiedDateAndUser(dataSetName, rowFilter, timeStamp, loginName);
        }
        CursorManager.clearBusyCursor();
    }

    /**
     * Always a server call (operation 29), even in file mode. The dataset name comes from caller,
     * and thema is sent as the table.
     */
    public boolean updateVerifyAttributes(String thema, String caller, String rowId, String verifiedBy, String verifiedDate, String verifiedHow) throws Exception {
        RowFilter rowFilter = getRowFilter(new Integer[]{new Integer(rowId)});
        DataObject arguments = new DataObject(8);
        arguments.setInt(0, 29);
        arguments.setString(1, getServerLogin().getLoginId());
        arguments.setString(2, getDataSetNameByTheme(caller));
        arguments.setString(3, thema);
        arguments.setDataObject(4, EDLUtils.getDataObject(rowFilter));
        arguments.setString(5, verifiedBy);
        arguments.setString(6, verifiedDate);
        arguments.setString(7, verifiedHow);

        CursorManager.setBusyCursor();
        DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
        CursorManager.clearBusyCursor();
        return output.getBoolean(0);
    }

    /**
     * A null reply or any exception counts as no administrator rights.
     */
    private boolean isAdministrator2() {
        try {
            DataObject arguments = new DataObject(8);
            arguments.setInt(0, 30);
            arguments.setString(1, getServerLogin().getLoginId());
            DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
            if (output == null) {
                return false;
            } else {
                return output.getBoolean(0);
            }
        } catch (Exception e) {
            Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error while check the administrator rights");
            return false;
        }

    }

    /**
     * Returns null unless the documents root in the basePath field exists. From the toBasePath
     * line onward, the local basePath (derived from ogObjId) hides that field. With recursive set,
     * mkdir creates only the last directory level, so its parent must already exist. If an
     * exception occurs, the last assigned ogObjDir is returned, not null.
     */
    public File getObjectDocumenten(String theme, String ogObjId, boolean recursive) {
        File ogObjDir = null;
        if (basePath == null) {
            return null;
        }
        try {
            ogObjDir = new File(basePath);
            String baseDocPath = ogObjDir.getCanonicalPath();
            ogObjDir = new File(baseDocPath);
            boolean ogObjDirExists = ogObjDir.exists();
            if (!ogObjDirExists) {
                return null;
            }
            String basePath = toBasePath(ogObjId);
            ogObjDir = new File(basePath);
            if (recursive && !ogObjDir.exists()) {
                ogObjDir.mkdir();
            }
            ogObjDirExists = ogObjDir.exists();
            if (!ogObjDirExists) {
                return null;
            } else {
                return ogObjDir;
            }
        } catch (Exception e1) {
            Message.printError(InventorySuiteClient.class.getSimpleName(), e1, "Error while get documents.");
        }
        return ogObjDir;
    }

    /**
     * Excluded rows are boxed into an Integer array because DataObject carries objects. In file
     * mode ovfManager receives only the dataset, filter and columns, so tabelName and excludedRows
     * have no effect there.
     */
    public Object[][] zoekData(String theme, RowFilter rowFilter, String tabelName, int[] excludedRows, String[] columns) throws Exception {
        Message.print(InventorySuiteClient.class.getSimpleName(), "Find data");
        DataObject arguments = new DataObject(7);
        arguments.setInt(0, 3);
        arguments.setString(1, getServerLogin().getLoginId());
        String dataSetName = getDataSetNameByTheme(theme);
        arguments.setString(2, dataSetName);
        arguments.setDataObject(3, EDLUtils.getDataObject(rowFilter));
        arguments.setString(4, tabelName);
        Integer[] rowIds2 = new Integer[excludedRows.length];
        for (int i = 0; i < excludedRows.length; i++) {
            rowIds2[i] = new Integer(excludedRows[i]);
        }
        arguments.setDataObject(5, new DataObject(rowIds2));
        arguments.setArray(6, columns);

        CursorManager.setBusyCursor();
        Object[][] output;
        if (!useFileFormats) {
            DataObject dataObject = moduleServer.process(getGemeenteNIS(), arguments);
            output = new Object[dataObject.size()][];
            for (int i = 0; i < output.length; i++) {
                output[i] = dataObject.getDataObject(i).toArray();
            }
        } else {
            output = ovfManager.findData(dataSetName, rowFilter, columns);
        }
        Message.print(InventorySuiteClient.class.getSimpleName(), "Data : Number of objects = " + output.length);
        CursorManager.clearBusyCursor();
        return output;
    }

    /**
     * aimRefIds is passed on as the table name, and no rows are excluded.
     */
    public Object[][] zoekInventarisatie(String aimRefIds, String theme, Integer[] rowIds, String[] columns) throws Exception {
        RowFilter rowFilter = getRowFilter(rowIds);
        Object[][] data = zoekData(theme, rowFilter, aimRefIds, new int[0], columns);
        return data;
    }

    /**
     * Returns null if any step finds nothing: dataset name, table name (server mode), dataset,
     * objects or model definition. Each object's OG_OBJ_ID must be an Integer; any other type ends
     * up in the catch and also gives null.
     */
    public Object[][] getAlleObjectenUitTabel(String theme, String[] columnNames) {
        String tabelName;
        String dataSetName;

        if ((dataSetName = getDataSetNameByTheme(theme)) == null) {
            return null;
        }

        if (useFileFormats) {
            try {
                I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
                if (dataSet == null) {
                    return null;
                }
                SpatialInformationObject[] spaceObjects = dataSet.getObjects(MODEL_ID, new AttributeRestriction(1L), null);
                if (spaceObjects == null || spaceObjects.length == 0) {
                    return null;
                }
                ModelDefinition md = getModelDefinition(dataSet);
                if (md != null) {
                    ArrayList<Integer> keys = new ArrayList<Integer>();
                    for (int i = 0; i < spaceObjects.length; i++) {
                        SpatialInformationObject sio = spaceObjects[i];
                        keys.add((Integer) getOG_OBJ_ID(md, sio));
                    }
                    return zoekInventarisatie(null, theme, keys.toArray(new Integer[0]), columnNames);
                }
                return null;
            } catch (Exception e) {
                Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error bij het ophalen van objecten uit dataset " + dataSetName);
                return null;
            }
        } else {
            // Only server mode needs the table name. The file branch above passes null as the
            // table to zoekInventarisatie.
            if ((tabelName = getTableNameByDataSetName(dataSetName)) == null) {
                return null;
            }

            try {
                I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
                if (dataSet == null) {
                    return null;
                }
                SpatialInformationObject[] spaceObjects = dataSet.getObjects(MODEL_ID, new AttributeRestriction(1L), null);
                if (spaceObjects == null || spaceObjects.length == 0) {
                    return null;
                }
                ModelDefinition md = getModelDefinition(dataSet);
                if (md != null) {
                    ArrayList<Integer> keys = new ArrayList<Integer>();
                    for (int i = 0; i < spaceObjects.length; i++) {
                        SpatialInformationObject sio = spaceObjects[i];
                        keys.add((Integer) getOG_OBJ_ID(md, sio));
                    }
                    return zoekInventarisatie(tabelName, theme, keys.toArray(new Integer[0]), columnNames);
                }
                return null;
            } catch (Exception e) {
                Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error while get objects from dataset " + dataSetName);
                return null;
            }
        }
    }


}
