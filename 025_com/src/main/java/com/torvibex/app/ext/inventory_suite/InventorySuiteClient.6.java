package com.torvibex.app.ext.inventory_suite;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.file_formats.XMLManager;
import com.torvibex.app.ext.inventory_suite.panels.FotoPanel;
import com.torvibex.app.ext.inventory_suite.panels.InventarisatiePanel;
import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.inventory_suite.stappen.InventoryObject;
import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.orbit.objects.AreaOperations;
import com.torvibex.app.ext.orbit.objects.LineOperations;
import com.torvibex.app.ext.orbit.objects.PointOperations;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.message.Message;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class InventorySuiteClient extends AbstractExtension implements
    ActionListener,
    I_InventorySuite,
    I_InventorySuiteAddInventory,
    DetectionInventoryListener,
    IAssetInventoryDownListener,
    ViewInfoListener,
    I_DataSetListener, 
    AppExtension, 
    DataSetList.DataSetPopupListener, 
    I_ThemeProvider {

  /**
   * Every removal passes this value as the model id, so changing it affects all three geometry
   * kinds.
   */
  public static long MODEL_ID = 1;
  
    
  private String currentDataSetName;


  /**
   * The client that handles the connection with the server.
   */
  private ModuleServer moduleServer;

  private DataObjectMap dataObjectMap;

  private java.lang.String dataSetName;

  private Coordinate coordinate;
  
  private static String[]aimAttributeNames = new String[]{
	  RequiredAttributes.AIM_CREATE_DATE_TIME,
	  RequiredAttributes.AIM_LAST_MOD_DATE_TIME,
	  RequiredAttributes.AIM_LAST_MOD_USER,
	  RequiredAttributes.AIM_CREATE_USER,
	  RequiredAttributes.AIM_REF_ID
  };
  
  /**
   * Attribute names used as the removal key; the values come from getObject in the same order.
   */
  private static String[]objIdAttributeNames = new String[]{RequiredAttributes.OG_OBJ_ID};
  
  private String themeName;

  private InventarisatiePanel inventarisatiePanel;

  private String documentsPath;

  private FotoPanel fotoPanel;
  private PointCloudPanel pointCloudPanel;
  
  // Datagestuurdheid
  private XMLManager xmlManager;
  private boolean useFileFormats;

  
  // =================================================================
  //
  //   Functions for property handling in the panels.
  //
  // =================================================================
  

  /**
   * get default value of a parameter
   *
   * @param dataSetName
   * @param parameterName
   * @return
   */
  public Object getDefaultParameterValue(String dataSetName, String parameterName) {
    try {
      I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
      if (dataSet == null) {
        return null;
      }
      Legend leg = dataSet.getLegend();
      if (leg == null) {
        return null;
      }
      // Only the first legend setup is consulted. Any missing link in the chain, or any exception,
      // yields null.
      LegendSetup setup = leg.get(0);
      if (setup == null) {
        return null;
      }
      ModifierSet modifierSet = setup.getModifierSet();
      if (modifierSet == null) {
        return null;
      }
      Renderer ren = setup.getRenderer();
      if (ren == null) {
        return null;
      }
      ParameterManager pamanager = ren.getParameterManager();
      if (pamanager == null) {
        return null;
      }
      ParameterDescription pd = pamanager.find(parameterName);
      if (pd == null) {
        return null;
      }
      return modifierSet.getDefaultValue(pd);
    } catch (Exception e) {
      Message.printError("InventorySuiteClient", e, "Error while get the default parameter value.");
    }
    return null;
  }
  

  /**
   * Builds the key values (the OG_OBJ_ID) of the given object.
   */
  public Object[] getObject(ModelDefinition definition, SpatialInformationObject obj) {
    
    Object objId = getOG_OBJ_ID(definition, obj);
    
      
    // The key holds one element, the OG_OBJ_ID, matching objIdAttributeNames.
    Object [] newObject = new Object[]{objId};
    
    return newObject;
  }


  public boolean removeInventoryObject(InventoryObject obj) throws Exception {

    return removeInventoryObject(obj.getDataSetName(), obj.getObjId());
  }

  /**
   *
   * @param dataSetName eg. IPI_AIP.
   * @param objectId
   * @throws Exception
   */
  public boolean removeInventoryObject(String dataSetName, String objectId) throws Exception {

    Message.print("InventorySuiteClient", "Remove inventory-object with datasetname " + dataSetName + " and obj_id " + objectId);

    // Null arguments return false before any panel, file or record is touched.
    if (dataSetName == null) {
      return false;
    }
    if (objectId == null) {
      return false;
    }
    String theme = getThemeByDataSetName(dataSetName);
    if (theme == null) {
      Message.print("InventorySuiteClient", "No theme found.");
      return false;
    }

    // Both panels are pointed away from any object directory before files are deleted, so neither
    // keeps showing a directory that is about to disappear.
    fotoPanel.setDirectory(null);
    pointCloudPanel.setDirectory(null);

    I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
    if (dataSet == null) {
      Message.print("InventorySuiteClient", "No dataset found.");
      return false;
    }
    
    ModelDefinition definition = getModelDefinition(dataSet);
    if (definition == null){
    	Message.print("InventorySuiteClient", "No model definition found.");
    	return false;
    }

    Message.print("InventorySuiteClient", "Name dataset : " + dataSetName);
    int spatialType = getSpatialObjectTypeByDataSetName(dataSetName);
    Message.print("InventorySuiteClient", "Spatial Type : " + spatialType);

    // 1 = point, 6 = area, 5 = line
    if (spatialType == 1) {

      String path = toBasePath(objectId);
      File file = new File(path);
      // Each photo record is removed before the directory is deleted, because the file names are
      // read from the directory listing; deleting first would leave the records behind with no
      // names left to find them by.
      if (file.exists()) {
        // Remove all panorama photo's.
        File[] photoFiles = file.listFiles();
        for (int i = 0; i < photoFiles.length; i++) {
          String photoPanoramaPath = photoFiles[i].getPath();
          // ----------------------------------------
          // Retrieve photo file name.
          // ----------------------------------------
          photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
          // The last element after splitting on "/" is the bare file name, e.g. "C:/docs/12/a.jpg"
          // gives "a.jpg"; the photo record is keyed by that name, not by the full path.
          String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
          removePhotoCyclo(theme, objectId, photoFileName);
        }
        // Remove all documents
        removeDocuments(theme, objectId);
        setDocumentList(null, null);


        // The point cloud panel lets go of this object's files before the whole directory is
        // deleted recursively.
        pointCloudPanel.closePointCloudFiles(objectId);
        Files.deleteFile(file, true);
      }

      // Files are deleted even when the object itself is not found in the dataset; the dataset
      // record is removed only when it is found.
      ObjectWrapper object = findObject(dataSetName, objectId);
      if (object != null) {

        // The key array holds only OG_OBJ_ID and lines up by position with objIdAttributeNames, so
        // both must keep the same length and order.
        Object[] arr = getObject(definition, object.getObject());
        String attributesName = getAttributeSetDefinitionName(definition);
        
        PointOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);
      }

    } else if (spatialType == 6) {

      String path = toBasePath(objectId);
      File file = new File(path);
      if (file.exists()) {
        // Remove all panorama photo's.
        File[] photoFiles = file.listFiles();
        for (int i = 0; i < photoFiles.length; i++) {
          String photoPanoramaPath = photoFiles[i].getPath();
          // ----------------------------------------
          // Retrieve photo file name.
          // ----------------------------------------
          photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
          String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
          removePhotoCyclo(theme, objectId, photoFileName);
        }
        // Remove all documents
        removeDocuments(theme, objectId);
        setDocumentList(null, null);


        pointCloudPanel.closePointCloudFiles(objectId);
        Files.deleteFile(file, true);
      }

      ObjectWrapper object = findObject(dataSetName, objectId);
      if (object != null) {
        Object[] arr = getObject(definition, object.getObject());
        String attributesName = getAttributeSetDefinitionName(definition);
        
        AreaOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);
      }

    } else if (spatialType == 5) {


      String path = toBasePath(objectId);
      File file = new File(path);
      if (file.exists()) {
        // Remove all panorama photo's.
        File[] photoFiles = file.listFiles();
        for (int i = 0; i < photoFiles.length; i++) {
          String photoPanoramaPath = photoFiles[i].getPath();
          // ----------------------------------------
          // Retrieve photo file name.
          // ----------------------------------------
          photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
          String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
          removePhotoCyclo(theme, objectId, photoFileName);
        }
        // Remove all documents
        removeDocuments(theme, objectId);
        setDocumentList(null, null);


        pointCloudPanel.closePointCloudFiles(objectId);
        Files.deleteFile(file, true);
      }

      ObjectWrapper object = findObject(dataSetName, objectId);
      if (object != null) {
        Object[] arr = getObject(definition, object.getObject());
        String attributesName = getAttributeSetDefinitionName(definition);
        
        LineOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);
      }
      

    } else {
      // An unknown spatial type is rejected before any file or record is touched; only the two
      // panel directories have been reset by then.
      throw new IllegalArgumentException("Spatial type is not LINE, AREA or POINT! : Type is " + spatialType);
    }

    inventarisatiePanel.getZoekPanel().refreshZoekPanel();

    // The change event fires last, after files, records and the search panel are updated, so
    // listeners see the final state.
    dataSet.fireChangeEvent();

    return true;
  }


  /**
   *
   * @param objects 
   * @throws Exception
   */
  public boolean removeObjecten(I_DataSet dataSet, ModelDefinition definition, SpatialInformationObject[] objects) throws Exception {

    fotoPanel.setDirectory(null);
    pointCloudPanel.setDirectory(null);

    // The spatial type and the theme come from the fields dataSetName and themeName, not from the
    // dataSet argument, so those fields must describe the same dataset as the argument.
    Message.print("InventorySuiteClient", "Name dataset : " + dataSetName);
    int spatialType = getSpatialObjectTypeByDataSetName(dataSetName);
    Message.print("InventorySuiteClient", "Spatial Type : " + spatialType);

    // 1 = point, 6 = area, 5 = line
    if (spatialType == 1) {

      for (int i = 0; i < objects.length; i++) {
        
      	Object objectId = getOG_OBJ_ID(definition, objects[i]);
        // The id is turned into a string by concatenation before it is used in paths and records.
        String path = toBasePath("" + objectId);
        File file = new File(path);
        if (file.exists()) {
          // Remove all panorama photo's.
          File[] photoFiles = file.listFiles();
          for (int x = 0; x < photoFiles.length; x++) {
            String photoPanoramaPath = photoFiles[x].getPath();
            // ----------------------------------------
            // Retrieve photo file name.
            // ----------------------------------------
            photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
            String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
            removePhotoCyclo(themeName, "" + objectId, photoFileName);
          }
          // Remove all documents
          removeDocuments(themeName, "" + objectId);
          setDocumentList(null, null);


          pointCloudPanel.closePointCloudFiles("" + objectId);
          Files.deleteFile(file, true);
        }

        Object[] arr = getObject(definition, objects[i]);
        String attributesName = getAttributeSetDefinitionName(definition);
        
        PointOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);
      }

    } else if (spatialType == 6) {

      for (int i = 0; i < objects.length; i++) {
        
      	Object objectId = getOG_OBJ_ID(definition, objects[i]);
        String path = toBasePath("" + objectId);
        File file = new File(path);
        if (file.exists()) {
          // Remove all panorama photo's.
          File[] photoFiles = file.listFiles();
          for (int x = 0; x < photoFiles.length; x++) {
            String photoPanoramaPath = photoFiles[x].getPath();
            // ----------------------------------------
            // Retrieve photo file name.
            // ----------------------------------------
            photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
            String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
            removePhotoCyclo(themeName, "" + objectId, photoFileName);
          }
          // Remove all documents
          removeDocuments(themeName, "" + objectId);
          setDocumentList(null, null);


          pointCloudPanel.closePointCloudFiles("" + objectId);
          Files.deleteFile(file, true);
        }

        Object[] arr = getObject(definition, objects[i]);
        String attributesName = getAttributeSetDefinitionName(definition);
        
        AreaOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);
      }

    } else if (spatialType == 5) {

      for (int i = 0; i < objects.length; i++) {
        
      	Object objectId = getOG_OBJ_ID(definition, objects[i]);
        String path = toBasePath("" + objectId);
        File file = new File(path);
        if (file.exists()) {
          // Remove all panorama photo's.
          File[] photoFiles = file.listFiles();
          for (int x = 0; x < photoFiles.length; x++) {
            String photoPanoramaPath = photoFiles[x].getPath();
            // ----------------------------------------
            // Retrieve photo file name.
            // ----------------------------------------
            photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
            String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
            removePhotoCyclo(themeName, "" + objectId, photoFileName);
          }
          // Remove all documents
          removeDocuments(themeName, "" + objectId);
          setDocumentList(null, null);


          pointCloudPanel.closePointCloudFiles("" + objectId);

          Files.deleteFile(file, true);
        }

        Object[] arr = getObject(definition, objects[i]);
        String attributesName = getAttributeSetDefinitionName(definition);
        
        LineOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);

      }

    } else {
      throw new IllegalArgumentException("Spatial type is not LINE, AREA or POINT! : Type is " + spatialType);
    }

    // Unlike the single-object removal, a bulk removal also resets the annotation functions before
    // the search panel and listeners are refreshed.
    getAnnotatieFuncties().newDataSet();

    inventarisatiePanel.getZoekPanel().refreshZoekPanel();

    dataSet.fireChangeEvent();

    return true;
  }


  /**
   *
   * @param theme
   * @param objectId
   * @param filename
   * @throws Exception
   */
  public void removePhotoCyclo(String theme, String objectId, String filename) throws Exception{
    // Slot 0 holds an integer that differs per request (2 here, 0 in setPhotoCyclo, 13 in
    // replacePhoto); the slot positions and count must match what the receiving side reads.
    DataObject dataObject = new DataObject(6);
    dataObject.setInt(0, 2);
    dataObject.setString(1, getServerLogin().getLoginId());
    
    String dataSetName = getDataSetNameByTheme(theme);
    dataObject.setString(2, dataSetName);
    dataObject.setString(3, theme);
    dataObject.setString(4, objectId);
    dataObject.setString(5, filename);

    CursorManager.setBusyCursor();
    // Only one store is written: the module server, or the XML files when useFileFormats is set.
    if (!useFileFormats){  
      moduleServer.process(getGemeenteNIS(), dataObject);
    }
    else {
      xmlManager.removePhotoCycloUitsnede(getTheme(theme), objectId, filename);
    }

    // The last-modified data is updated in both storage modes.
    updateLastModified(dataSetName, theme, objectId);
    CursorManager.clearBusyCursor();
  }

  /**
   *
   * @param theme
   * @param objectId
   * @param foto
   * @param path
   * @param isPanoramaPhoto
   * @param heading
   * @param pitch
   * @throws Exception
   */
  public void setPhotoCyclo(String theme, String objectId, String foto, String path, boolean isPanoramaPhoto, double heading, double pitch, String inventarisator, Coordinate point, String type) throws Exception {
    DataObject dataObject = new DataObject(14);
    dataObject.setInt(0, 0);
    dataObject.setString(1, getServerLogin().getLoginId());
    
    String dataSetName = getDataSetNameByTheme(theme);
    dataObject.setString(2, dataSetName);
    dataObject.setString(3, theme);
    dataObject.setString(4, objectId);
    dataObject.setString(5, foto);
    dataObject.setString(6, path);
    dataObject.setBoolean(7, isPanoramaPhoto);
    dataObject.setDouble(8, heading);
    dataObject.setDouble(9, pitch);
    dataObject.setString(10, inventarisator);
    // Coordinates are sent as strings made by string concatenation, e.g. 155000.5 becomes
    // "155000.5"; point must not be null.
    dataObject.setString(11, point.getX() + "");
    dataObject.setString(12, point.getY() + "");
    dataObject.setString(13, type);

    CursorManager.setBusyCursor();
    if (!useFileFormats){  
      moduleServer.process(getGemeenteNIS(), dataObject);
    }
    else {
      xmlManager.setPhotoCycloUitsnede(getTheme(theme), objectId, foto, path, isPanoramaPhoto, heading, pitch, inventarisator, "" + point.getX(), "" + point.getY(), type);
    }
    
    updateLastModified(dataSetName, theme, objectId);
    
    CursorManager.clearBusyCursor();
  }

  /**
   *
   * @param source
   * @param destination
   */
  public void replacePhoto(String source, String destination) {

    try {
      Message.print("InventorySuiteClient", "Copy " + source + " to " + destination);

      // Slot 1 holds the destination and slot 2 the source, the reverse of the argument order.
      DataObject dataObject = new DataObject(3);
      dataObject.setInt(0, 13);
      dataObject.setString(1, destination);
      dataObject.setString(2, source);

      if (!useFileFormats){
        moduleServer.process(getGemeenteNIS(), dataObject);
      } 
      else {
        xmlManager.replacePhoto(source, destination);
      }
      
    } catch (Exception e) {
      Message.printError("InventorySuiteClient", e, "Error bij het veplaatsen van een foto.");
    }
  }

 

  public void openPhotosTab() {

    this.getInventarisatiePanel().setSelectedTab(fotoPanel.getComponent());
    getWorkspace().setSelectedTab(this.getInventarisatiePanel().getComponent());
  }

  /**
   * This function can open the pointclouds tab
   */
  public void openPointCloudsTab() {

    this.getInventarisatiePanel().setSelectedTab(pointCloudPanel.getComponent());
    getWorkspace().setSelectedTab(this.getInventarisatiePanel().getComponent());
  }

  /**
   * Returns the path relative to the documents directory, or null when the
   * given path is not inside it.
   *
   * @param fullPath
   * @return
   * @throws IOException
   */
  public String getImagePath(String fullPath) throws IOException {


    String path = null;

    File f = new File(fullPath);
    String canonicalPath = f.getCanonicalPath();

    File documents = new File(documentsPath);
    String canonicalDocPath = documents.getCanonicalPath();

    // Both paths are made canonical before comparing, so "..", "." and symbolic links cannot make
    // an inside path look outside or the reverse. The result keeps its leading separator, e.g.
    // docs "/data/docs" and file "/data/docs/12/a.jpg" give "/12/a.jpg"; a path outside the
    // documents directory gives null.
    if (canonicalPath.startsWith(canonicalDocPath)) {
      path = canonicalPath.substring(canonicalDocPath.length(), canonicalPath.length());
    }

    return path;
  }


  /**
   *
   * @param theme
   * @param objectId
   * @param filename
   * @param isPanoramaPhoto
   * @param heading
   * @param pitch
   * @param inventarisator
   * @param point
   * @param source
   * @param image
   * @param isPointCloud
   * @throws Exception
   */
  public File setCycloUitsnede(String theme, String objectId, String filename, boolean isPanoramaPhoto, double heading, double pitch, String inventarisator, Coordinate point, String source, BufferedImage image, boolean isPointCloud) throws Exception {

    String path = toBasePath(objectId);
    File objectIdDirectory = new File(path);

    if (!objectIdDirectory.exists()) {
      // mkdir creates only the last directory level, so the parent of the base path must already
      // exist.
      objectIdDirectory.mkdir();
    }

    File destination = new File(path, filename);
    // The cached thumbnail for the destination is dropped so a file replaced under the same name
    // is not shown with its old thumbnail.
    this.fotoPanel.getPhotoBrowser().getPhotoList().getThumbnailCache().clear(destination);
    this.fotoPanel.getPhotoBrowser().repaint();

    // Checks whether a record with this file name already exists; if it does, it is removed below
    // before the new one is written.
    boolean update = getFotosCyclosUitsnedes(theme, objectId, filename);

    path = destination.getPath();


    // If a snapshot is made whith same filename, first remove the old one.
    if (update) {
      removePhotoCyclo(theme, objectId, filename);
    }

    if (image != null) {

      Object suffix = null;

      Properties prop = new Properties();
      // Quality defaults to 75. The mapping extension takes precedence when present; otherwise
      // SNAPSHOT_QUALITY is read, with 75 passed as the fallback.
      int quality = 75;

      MappingExtension mpExt = findMappingExtension(getApplication());
      if (mpExt != null) {
        quality = mpExt.getSnapshotQuality();
      } else {
        String strQuality = dataObjectMap.getString("SNAPSHOT_QUALITY");
        quality = Numbers.getInteger(strQuality, 75);
      }
      Message.print("InventorySuiteClient", "Write quality snapshot : " + quality);
      prop.setProperty("quality", quality + "");


      // suffix is always null here.
      ImageWriteManager.write(source, image, prop, (String) suffix);

      // Update database with panorama data.
      String fotoPath = getImagePath(path);

      // Point cloud snapshots are tagged POINTCLOUD, all other snapshots PANORAMA.
      if(isPointCloud)
    	  setPhotoCyclo(theme, objectId, filename, fotoPath, isPanoramaPhoto, heading, pitch, inventarisator, point, POINTCLOUD);
      else{
    	  setPhotoCyclo(theme, objectId, filename, fotoPath, isPanoramaPhoto, heading, pitch, inventarisator, point, PANORAMA);
      }
    } else {
      // With no image, the source file is deleted and no record is written; an existing record
      // with the same name has already been removed above.
      File toDel = new File(source);
      if (toDel.exists()) {
        toDel.delete();
      }
    }

    return objectIdDirectory;
  }
  
  
  public File setFotoUitsnede(String theme, String objectId, String filename, boolean isPanoramaPhoto, double heading, double pitch, String inventarisator, Coordinate point, String source) throws Exception {
	    
	    String path = toBasePath(objectId);
	    File objectIdDirectory = new File(path);
	    
	    if (!objectIdDirectory.exists()) {
	      objectIdDirectory.mkdir();
	    }
	    
	    File destination = new File(path, filename);
	    
	    this.fotoPanel.getPhotoBrowser().getPhotoList().getThumbnailCache().clear(destination);
	    this.fotoPanel.getPhotoBrowser().repaint();
	    
	    boolean update = getFotosCyclosUitsnedes(theme, objectId, filename);
	    
	    path = destination.getPath();
	    
	      
	      // If a snapshot is made whith same filename, first remove the old one.
	      if (update) {
	        removePhotoCyclo(theme, objectId, filename);
	      }
	      
	      replacePhoto(source, path);
	      
	      
	      
	      // Update database with panorama data.
	      String fotoPath = getImagePath(path);

	      // Photos added this way are always tagged GPS_PHOTO.
	      setPhotoCyclo(theme, objectId, filename, fotoPath, isPanoramaPhoto, heading, pitch, inventarisator, point, GPS_PHOTO);
	    
	    return objectIdDirectory;
	  }

  /**
   *
   * @param theme
   * @param objectId
   * @param filename
   */
  public String removeFotoCycloUitsnede(String theme, String objectId, String filename) throws Exception {

    String path = toBasePath(objectId);
    File objectIdDirectory = new File(path);

    if (!objectIdDirectory.exists()) {
      return null;
    }

    File toDelete = new File(path, filename);
    // The record is removed only when the file existed; if the object directory is missing, null
    // is returned and nothing is changed.
    if (toDelete.exists()) {
      toDelete.delete();
      removePhotoCyclo(theme, objectId, filename);
    }

    return path;
  }

  public static String DIR_POINT_CLOUDS = "pointclouds";
  public static String GPS_PHOTO = "gps_foto";
  public static String PANORAMA = "panorama";
  public static String POINTCLOUD = "pointcloud";

  
  /**
   * This operation will check if, for the given basePath, a directory to store 
   * pointcloud data exists or not.
   * @param baseDir
   * @return The path to the folder or else null in case not available
   */
  private static File findPointCloudDirectory(File baseDir) {

    if (baseDir == null) {
      return null;
    }
    if (!baseDir.exists()) {
      return null;
    }

    File directory = new File(baseDir, DIR_POINT_CLOUDS);
    if (!directory.exists()) {
      return null;
    }

    // A plain file with the point cloud directory name does not count as the directory, so null is
    // returned.
    if (directory.isDirectory()) {
      return directory;
    }
    return null;
  }
  

  /**
   * 
   * This operation will remove the pointcloud data, in case the file exists. In 
   * case the pointcloud directory does not exist the operation will return null.
   * @param objectId
   * @param fileName
   * @return the pointcloud directory or else null if not available.
   */
  public File removePointCloud(String objectId, String fileName) {
    if (objectId == null) {
      return null;
    }
    if (fileName == null) {
      return null;
    }
    String basePath = toBasePath(objectId);
    File baseDir = new File(basePath);
    File directory = InventorySuiteClient.findPointCloudDirectory(baseDir);
    if (directory == null) {
      return null;
    }

    // get file path.
    File f = new File(directory, fileName);
    if (f.exists()) {
      // remove point cloud data.
      f.delete();

      // Sidecar files with the same base name and the extensions opc, ord and olg are removed as
      // well. This happens only when the main file existed.
      File opcFile = new File(Files.replaceExtension(f.getAbsolutePath(), "opc"));
      if (opcFile.exists()) {
        opcFile.delete();
      }

      File ordFile = new File(Files.replaceExtension(f.getAbsolutePath(), "ord"));
      if (ordFile.exists()) {
        ordFile.delete();
      }

      File olgFile = new File(Files.replaceExtension(f.getAbsolutePath(), "olg"));
      if (olgFile.exists()) {
        olgFile.delete();
      }
    }
    // The directory is returned even when the named file was not there.
    return directory;
  }
  

  /**
   * This will request a new filename for a pointcloud to be added to folder 
   * describing the assetobject with id objectId... 
   * @param objectId
   * @return
   */
  public File getNewPhotoPointCloudFile(String objectId) {

    if (objectId == null) {
      return null;
    }

    String basePath = toBasePath(objectId);
    File baseDir = new File(basePath);

    //
    // Generate file path
    //

    if (!baseDir.exists()) {
      // The base directory and its point cloud subdirectory are created as needed; mkdir creates
      // one level each time.
      baseDir.mkdir();

    }

    File directory = new File(baseDir, DIR_POINT_CLOUDS);
    if (!directory.exists()) {
      directory.mkdir();
    }

    File destDir = directory;
    // The prefix is the object id followed by "_pointcloud", e.g. "12_pointcloud"; DetectionUtils
    // picks the next path for that prefix. The file itself is not created here.
    String fileNamePrefix = objectId + "_pointcloud";
    String filePath = DetectionUtils.getNextImagePath(destDir.getAbsolutePath(), fileNamePrefix);

    return new File(filePath);
  }

  
}
