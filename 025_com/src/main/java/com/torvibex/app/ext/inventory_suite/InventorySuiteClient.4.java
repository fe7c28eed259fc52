package com.torvibex.app.ext.inventory_suite;

import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.gps_fotografie.publics.I_GPSPhotography;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.file_formats.OVFManager;
import com.torvibex.app.ext.inventory_suite.integration.GPSPhotographyIntegrationExtension;
import com.torvibex.app.ext.inventory_suite.integration.GPSPhotographyIntegrationTool;
import com.torvibex.app.ext.inventory_suite.model.TextureUtils;
import com.torvibex.app.ext.inventory_suite.panels.InventarisatiePanel;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.orbit.objects.AreaOperations;
import com.torvibex.app.ext.orbit.objects.LineOperations;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.gps_photography.GPSPhotography;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.detection.util.snapshots.SnapshotsParameters;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Client of the inventory suite. It stores areas and lines in datasets, captures panorama
 * snapshots for the current object and attaches GPS photos. Most operations act on the theme and
 * object id held in the fields below.
 */
public class InventorySuiteClient extends AbstractExtension
              implements I_InventorySuite,I_InventorySuiteAddInventory,
              AppExtension,I_ThemeProvider,DetectionInventoryListener,
              I_DataSetListener,DataSetList.DataSetPopupListener,IAssetInventoryDownListener, ViewInfoListener, ActionListener {
    
    /**
     * Public and not final. Every add and import method reads it when calling addObjects.
     */
    public static long MODEL_ID = 1L;
    
    /**
     * Order matters: addObjectArea and addObjectLine pass their values positionally in this same
     * order.
     */
    private static String[] aimAttributeNames = new String[]{
        RequiredAttributes.AIM_CREATE_DATE_TIME,
        RequiredAttributes.AIM_LAST_MOD_DATE_TIME,
        RequiredAttributes.AIM_LAST_MOD_USER,
        RequiredAttributes.AIM_CREATE_USER,
        RequiredAttributes.AIM_REF_ID
    };
    
    private static String[] objIdAttributeNames = new String[]{
        RequiredAttributes.OG_OBJ_ID
    };
    
    /**
     * SimpleDateFormat keeps mutable state, and this single instance is shared by every call that
     * formats a timestamp here.
     */
    public final static SimpleDateFormat TIMESTAMP_FORMAAT = AttributeContentTypes.DATETIME_FORMAT;
    
    
    private Application application;
    
    private String currentDataSetName;

    private DataObjectMap dataObjectMap;
    /**
     * Current object id, set from the numeric id of the last added area or line.
     */
    private String objectId;
    private ObjectWrapper objectWrapper;
    private Coordinate coordinate;
    private String themeName;
    private InventarisatiePanel inventarisatiePanel;

    private GPSPhotographyIntegrationTool gpsPhotographyIntegrationTool;
    private GPSPhotographyIntegrationExtension gpsPhotographyExtension;

    private OVFManager ovfManager;
    /**
     * When true, new ids come from ovfManager and the dataset is saved to file after each add or
     * import.
     */
    private boolean useFileFormats;

    private MeasureManager measureManager;

    /**
     * Tool and extension are handled independently: either or both may be present, and a failure
     * in one is logged without stopping the other. The casts through Object defer the type check
     * to run time, so a photo of another class shows up as a logged exception.
     */
    public void addPhotoSnapshot(){
        GPSPhotography gpsPhotographyTool=getGPSPhotographyTool();
        if(gpsPhotographyTool!=null){
            try{
                gpsPhotographyIntegrationTool.setFotoInInventarisatieSuite(themeName,objectId,
                        (Photo)(Object)gpsPhotographyTool.getPhotoList().getSelectedPhoto());
            }
            catch(Exception e){
                Message.printError("InventorySuiteClient", e, "Error adding photo snapshot (Tool)");
            }
        }
        I_GPSPhotography photographyExtension=getGPSPhotographyExtension();
        if(photographyExtension!=null){
            try{
                gpsPhotographyExtension.setFotoInInventarisatieSuite(themeName,objectId,
                        (com.torvibex.app.ext.photolocator.photo.Photo)(Object)photographyExtension.getPhotoList().getSelectedPhoto());
            }
            catch(Exception e){
                Message.printError("InventorySuiteClient", e, "Error adding photo snapshot (Extension)");
            }
        }
    }

    /**
     * Deletes every regular file in dir whose name starts with prefix; subdirectories are skipped.
     * The photo record is removed before the file, and a failed delete is not reported. listFiles
     * returns null when dir is not a directory, so callers pass only a directory that exists.
     */
    private void removeSnapshotFiles(String theme,String objectId,File dir,String prefix) throws Exception{
        File[] files = dir.listFiles();
        for(int i=0;i<files.length;i++){
            File file=files[i];
            if(file.isFile()){
                String fileName = file.getName();
                if(fileName.startsWith(prefix)){
                    removePhotoCyclo(theme,objectId,fileName);
                    file.delete();
                }
            }
        }
    }
    
    /**
     * Returns true when no mapping extension is loaded.
     */
    public static boolean getGenerateMeasureSnapshot(Application application){
        boolean b=true;
        MappingExtension mappingExtension=findMappingExtension(application);
        if(mappingExtension!=null)
            b=mappingExtension.getGenerateMeasureSnapshot();
        return b;
    }

    /**
     * The size comes from the mapping extension settings when one is present. Otherwise the
     * viewer's fixed snapshot size is used.
     */
    private static BufferedImage getSnapshotImage(Application application,IPhotoViewer viewer,boolean overlay){
        BufferedImage image;
        MappingExtension mappingExtension=findMappingExtension(application);
        if(mappingExtension!=null){
            int w=mappingExtension.getSnapshotWidthInPixels();
            int h=mappingExtension.getSnapshotHeightInPixels();
            Message.print("InventorySuiteClient","Get dimension snapshot (w="+w+", h="+h+",o="+overlay+")");
            image=viewer.getDimensionSnapshot(w,h,overlay,true);
        }
        else{
            Message.print("InventorySuiteClient","Get fixed snapshot");
            image=viewer.getFixedSnapshot(overlay,true);
        }
        return image;
    }
 
    @Override
    public void addPanoramaSnapshots(IPanoramaViewer panoramaViewer,boolean select,boolean addTexture,boolean reset) {
        Message.printDebug("InventorySuiteClient","addPanoramaSnapshots ("+select+")");
        try{
            String objId;
            // With inventory verification on, the currently selected object is used. Otherwise the
            // object id last set on this client is used.
            boolean verifyInventory=getVerifyInventory();
            if(verifyInventory)
                objId = getSelectedObjectId();
            else
                objId = objectId;
            if(objId!=null){
                String path=toBasePath(objId);
                File path2=new File(path);
                // mkdir creates only the last directory level, so the parent of the base path must
                // already exist.
                if(path2.exists() || path2.mkdir()){
                    File fileCyclo=null;
                    String measureFileName = SnapshotsParameters.getMeasurePrefixName(objId);
                    String textureFileName = SnapshotsParameters.getTexturePrefixName(objId);
                    // Only a non-reset run clears this object's earlier measure and texture files,
                    // along with their photo records. A reset run keeps them and adds snapshot
                    // files next to them.
                    if(reset==false){
                        removeSnapshotFiles(themeName,objId,path2,measureFileName);
                        removeSnapshotFiles(themeName,objId,path2,textureFileName);
                    }

                    // A reset run always takes snapshots. Otherwise the mapping setting decides,
                    // and it defaults to true when no mapping extension is loaded.
                    boolean doCreateMeasureSnapshots=true;
                    if(!reset)
                        doCreateMeasureSnapshots = getGenerateMeasureSnapshot(application);//Indien true dan snapshots maken bij metingen (=default)

                    // Returning here skips the inventory detail, selection, labels and map repaint
                    // below, not just the snapshots.
                    if(doCreateMeasureSnapshots ==false){
                        Message.printWarning("InventorySuiteClient","Generate measure snapshots is disabled!");
                        getPhotoPanel().setDirectory(path2);
                        return;
                    }
                    else{
                        IPanoramaViewer viewer =panoramaViewer;
                        if(viewer==null)
                            viewer = PanoramaExtensionUtils.getDefaultPanoramaViewer(application);
                        
                        if(viewer!=null){
                            MappingExtension mappingExtension=findMappingExtension(getApplication());
                            int snapshotOverlay=0;
                            if(mappingExtension!=null)
                                snapshotOverlay=mappingExtension.getSnapshotOverlay();
                            Message.print("InventorySuiteClient","Snapshot overlay option = "+snapshotOverlay);
                            
                            // Overlay option: 1 gives one image with overlay, 2 gives two images
                            // (with and without overlay), and any other value gives one image
                            // without overlay.
                            boolean overlay=false;
                            if(snapshotOverlay==1)
                                overlay=true;
                            int whatToSnapshot=0;//1 = snapshots met en zonder overlay
                            if(snapshotOverlay==2)
                                whatToSnapshot=1;

                            int count=viewer.getPhotoViewerCount();
                            for(int i=0;i<count;i++){
                                IPhotoViewer photoViewer=viewer.getPhotoViewer(i);
                                if(photoViewer!=null){
                                    Coord2dDouble coord2D;
                                    String crs;
                                    
                                    boolean useCurrentViewPosition=false;
                                    String photoId = photoViewer.getPhotoId();
                                    Message.print("InventorySuiteClient","Photo-id : "+photoId);
                                    // Without a photo id, the viewer's own view position and view
                                    // CRS are used instead of the centroid of the shown map
                                    // object. The flag is stored with every image of this viewer.
                                    if(photoId==null)
                                        useCurrentViewPosition=true;
                                    
                                    if(useCurrentViewPosition==false){
                                        coord2D = photoViewer.getMapObject().getObject().getSpatialObject().getCentroid();
                                        crs = photoViewer.getMapObject().getDataSet().getDataSetDescription().getCRS();

                                    }
                                    else{
                                        OPoint3D viewCoord=photoViewer.getSpatialViewer().getViewPosition();
                                        coord2D = new Coord2dDouble(viewCoord.getX(),viewCoord.getY());
                                        crs = photoViewer.getSpatialViewer().getViewCRS();
                                    }


                                    if(coord2D==null) {
                                        Message.print("InventorySuiteClient","Coordinate is 'null'");
                                    }
                                    else {
                                        double pan = photoViewer.getPan();
                                        double fov = photoViewer.getFOV();

                                        Date date = new Date();
                                        SimpleDateFormat sdf = AttributeContentTypes.getDateFormat();
                                        String dateString = sdf.format(date);

                                        // The position stored with each image is converted from
                                        // the source CRS to WGS. Pan, FOV and time are read once
                                        // per viewer and shared by all of that viewer's images.
                                        Coordinate coord = coordToWGS(crs, coord2D);

                                        if(reset){
                                            String prefix = SnapshotsParameters.getSnapshotPrefixName(objId);

                                            // Reset runs use the snapshot prefix, and other runs
                                            // use the measure prefix. Only measure and texture
                                            // files are cleared at the start of a non-reset run.
                                            if(whatToSnapshot==0){
                                                BufferedImage img = getSnapshotImage(getApplication(),photoViewer,overlay);
                                                String fullFileName = DetectionUtils.getNextImagePath(path, prefix);
                                                Message.print("InventorySuiteClient","Location image (snapshot) : "+fullFileName);
                                                File photoFile = new File(fullFileName);
                                                String fileName = photoFile.getName();
                                                fileCyclo = setCycloUitsnede(themeName,objId,fileName,true,pan,fov,dateString,coord,fullFileName,img,useCurrentViewPosition);
                                            }
                                            else{
                                                BufferedImage img = getSnapshotImage(getApplication(),photoViewer,true);
                                                String fullFileName = DetectionUtils.getNextImagePath(path, prefix);
                                                Message.print("InventorySuiteClient","Location image (snapshot with overlay) : "+fullFileName);
                                                File photoFile = new File(fullFileName);
                                                String fileName = photoFile.getName();
                                                fileCyclo = setCycloUitsnede(themeName,objId,fileName,true,pan,fov,dateString,coord,fullFileName,img,useCurrentViewPosition);

                                                BufferedImage img2 = getSnapshotImage(getApplication(),photoViewer,false);
                                                String fullFileName2 = DetectionUtils.getNextImagePath(path, prefix);
                                                Message.print("InventorySuiteClient","Location image (snapshot without overlay) : "+fullFileName2);
                                                File photoFile2 = new File(fullFileName2);
                                                String fileName2 = photoFile2.getName();
                                                setCycloUitsnede(themeName,objId,fileName2,true,pan,fov,dateString,coord,fullFileName2,img2,useCurrentViewPosition);
                                            }

                                        }
                                        else{
                                            if(whatToSnapshot==0){
                                                BufferedImage img = getSnapshotImage(getApplication(),photoViewer,overlay);
                                                String fullFileName = DetectionUtils.getNextImagePath(path, measureFileName);
                                                Message.print("InventorySuiteClient","Location image (measure) : "+fullFileName);
                                                File photoFile = new File(fullFileName);
                                                String fileName = photoFile.getName();
                                                fileCyclo = setCycloUitsnede(themeName,objId,fileName,true,pan,fov,dateString,coord,fullFileName,img,useCurrentViewPosition);
                                            }
                                            else{
                                                BufferedImage img = getSnapshotImage(getApplication(),photoViewer,true);
                                                String fullFileName = DetectionUtils.getNextImagePath(path, measureFileName);
                                                Message.print("InventorySuiteClient","Location image (measure with overlay) : "+fullFileName);
                                                File photoFile = new File(fullFileName);
                                                String fileName = photoFile.getName();
                                                setCycloUitsnede(themeName,objId,fileName,true,pan,fov,dateString,coord,fullFileName,img,useCurrentViewPosition);

                                                BufferedImage img2 = getSnapshotImage(getApplication(),photoViewer,false);
                                                String fullFileName2 = DetectionUtils.getNextImagePath(path, measureFileName);
                                                Message.print("InventorySuiteClient","Location image (measure without overlay) : "+fullFileName2);
                                                File photoFile2 = new File(fullFileName2);
                                                String fileName2 = photoFile2.getName();
                                                // In this measure branch with two images, the image
                                                // without overlay becomes the file shown in the
                                                // photo panel. In the snapshot branch above, the
                                                // image with overlay is shown instead.
                                                fileCyclo = setCycloUitsnede(themeName,objId,fileName2,true,pan,fov,dateString,coord,fullFileName2,img2,useCurrentViewPosition);
                                            }

                                        }

                                        // A texture is taken per viewer regardless of the overlay
                                        // option, always under the texture prefix.
                                        if(addTexture){
                                            Project project = viewer.getProject();
                                            BufferedImage textureImage = TextureUtils.getTexture(measureManager, project, photoViewer);

                                            String fullFileName = DetectionUtils.getNextImagePath(path, textureFileName);
                                            Message.print("InventorySuiteClient","Location image (texture) : "+fullFileName);
                                            File photoFile = new File(fullFileName);
                                            String fileName = photoFile.getName();
                                            setCycloUitsnede(themeName,objId,fileName,true,pan,fov,dateString,coord,fullFileName,textureImage,useCurrentViewPosition);

                                        }
                                    }
                                }
                            }
                        }

                        // fileCyclo holds the file from the last viewer that produced one. It
                        // stays null if none did, for example when no panorama viewer is found.
                        // Texture images never set it.
                        getPhotoPanel().setDirectory(fileCyclo);
                    }
                    
                    String tableName = getDataSetNameByTheme(themeName);
                    getDetailPanel().getUpdatePanel().toonInventaris(themeName,objId,true);
                    // Without select, the wrapper kept from an earlier call is reused. If that is
                    // null, the position, photo list and selection are left unchanged.
                    if(select)
                        objectWrapper = findObject(tableName,objId);
                    
                    if(objectWrapper!=null){
                        setPositieInventarisatie(objectWrapper.getObject());
                        setLijstMetFotosCyclos(themeName, objId, objectWrapper.getObject());
                        // Both the selection list and the query list are replaced by this single
                        // object.
                        getClientManager().getSelectedObjectList().replace(new ObjectWrapper[]{objectWrapper});
                        getClientManager().getQueryObjectList().replace(new ObjectWrapper[]{objectWrapper});
                    }
                    
                    setLabels(themeName,objId);

                    repaintMap();
                }
                else
                    Message.printError("InventorySuiteClient", "Can't create directory '"+path2.getPath()+ "'");
            }
            else
                Message.printError("InventorySuiteClient", "No object id found!");
        }
        catch(Exception e){
            // Any failure stops the remaining viewers. Files and photo records already written
            // stay in place.
            String msg = "An error occurred while saving panorama snapshots.";
            Message.printError("InventorySuiteClient", e, msg);
        }

    }

    /*
     * Kopieert het pad naar het opgegeven coordinatenmodel met alleen x en y per coordinaat.
     */
    private static SPath toTwoDimensionalPath(CoordinateModel model,SPath path2) {
        SPath path = new SPath(model);
        for (int i = 0; i < path2.getPartCount(); i++) {
            SPart part = path2.getPart(i);
            Coordinate[] coordinates = part.listCoordinates();
            Coordinate[] twoDimensionalCoordinates = new Coordinate[coordinates.length];
            for (int j = 0; j < coordinates.length; j++) {
                Coordinate c = coordinates[j];
                // Only x and y are copied, so z and any other component are dropped. Part order
                // and each part's closed flag are kept.
                twoDimensionalCoordinates[j] = new Coord2dDouble(c.getX(),c.getY());
            }
            SPart part2D = SPart
                    .fromCoordinates(twoDimensionalCoordinates, part.isClosed());
            path.addPart(part2D);
        }
        return path;
    }

    
    @Override
    public void addObjectArea(String datasetName, SPath path) throws Exception{
        I_DataSet dataSet = getOrbitClient().findDataSet(datasetName);
        if(dataSet!=null){
            ModelDefinition modelDefinition=dataSet.getModelDefinition(MODEL_ID);
            CoordinateModel dataSetModel=modelDefinition.getCoordinateModel();
            SPath[] usedArea =new SPath[1];
            // In a 3D model the caller's path is converted in place and stored as given. In a 2D
            // model a new flattened path is stored instead.
            if(dataSetModel.hasComponent("z")){//3D
                Message.print("InventorySuiteClient","Add object area : 3D-model");
                path.changeCoordinateModel(modelDefinition.getCoordinateModel());
                usedArea[0] = path;
            }
            else{//2D
                Message.print("InventorySuiteClient","Add object area : 2D-model");
                SPath twoDimensionalPath = toTwoDimensionalPath(modelDefinition.getCoordinateModel(),path);
                usedArea[0] = twoDimensionalPath;
            }

            Date nu = new Date();
            String currentDateString = TIMESTAMP_FORMAAT.format(nu);

            String currentUserName = Start.getUsername();

            Object[][] aimAttributeValues;
            // Values are positional and must follow aimAttributeNames. Creation and last-modified
            // time get the same timestamp, both user fields get the current user, and the
            // reference id starts at "0".
            Object[] aimValues= new Object[]{
                    currentDateString,
                    currentDateString,
                    currentUserName,
                    currentUserName,
                    "0",
            };

            aimAttributeValues=new Object[][]{aimValues};

            long[] arrid;
            String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);

             arrid = AreaOperations.addObjects(
                     dataSet,MODEL_ID,attributeSetDefinitionName,
                     aimAttributeNames,
                     null,
                     objIdAttributeNames,
                     usedArea,
                     aimAttributeValues);

            // Only one path was added, so the first id belongs to the new object. With file
            // formats, the id from ovfManager replaces it before it becomes the current object id.
            long id = arrid[0];
            if(useFileFormats){
                id=ovfManager.updateOG_OBJ_ID(datasetName,id);
            }
            setObjectId(""+id, true);

            // The search panel and dataset listeners are notified before the file is saved, so
            // they already show the new object if saving then throws.
            inventarisatiePanel.getZoekPanel().refreshZoekPanel();
            dataSet.fireChangeEvent();

            if(useFileFormats){
                ovfManager.saveDataSet(datasetName);
            }
        }
        else
            throw new RuntimeException("Cannot find dataset '"+datasetName+"'");
    }
    
    /**
     * Adds one object per path using the caller's attribute names and values. Unlike
     * addObjectArea, no creation or modification values are filled in and the current object id is
     * not changed. In a 3D model the caller's paths are converted in place.
     */
    @Override
    public void importObjectArea(I_DataSet dataSet,String[] attributeNames,Object[][] attributeValues, SPath[] paths) throws Exception {
        ModelDefinition modelDefinition=dataSet.getModelDefinition(1L);
        SPath[] convertedPaths =new SPath[paths.length];

        CoordinateModel dataSetModel=modelDefinition.getCoordinateModel();
        if(dataSetModel.hasComponent("z")){//3D
            for (int i = 0; i < paths.length; i++) {
                SPath pathLine = paths[i];
                convertedPaths[i]=pathLine;
                convertedPaths[i].changeCoordinateModel(modelDefinition.getCoordinateModel());
            }
        }
        else{//2D
            for (int i = 0; i < paths.length; i++) {
                SPath pathLine = paths[i];
                SPath twoDimensionalPathLine = toTwoDimensionalPath(modelDefinition.getCoordinateModel(),pathLine);
                convertedPaths[i]=twoDimensionalPathLine;
            }

        }

        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);

        AreaOperations.addObjects(
                dataSet,MODEL_ID,attributeSetDefinitionName,
                attributeNames,
                null,
                objIdAttributeNames,
                convertedPaths,
                attributeValues);

        dataSet.fireChangeEvent();

        if(useFileFormats)
            ovfManager.saveDataSet(dataSet.getDataSetName());
    }

    /**
     * Voeg een lijn toe aan de dataset met de opgegeven naam.
     */
    @Override
    public void addObjectLine( String datasetName, SPath path) throws Exception{
        I_DataSet dataSet = getOrbitClient().findDataSet(datasetName);
        if(dataSet!=null){
            ModelDefinition modelDefinition=dataSet.getModelDefinition(1L);
            CoordinateModel dataSetModel =modelDefinition.getCoordinateModel();
            // Works like addObjectArea but through LineOperations. In a 3D model the caller's path
            // is converted in place, and the AIM values below follow the same positional order.
            SPath[] usedLine =new SPath[1];
            if(dataSetModel.hasComponent("z")){//3D
                Message.print("InventorySuiteClient","Add object line : 3D-model");
                path.changeCoordinateModel(modelDefinition.getCoordinateModel());
                usedLine[0] = path;
            }
            else{//2D
                Message.print("InventorySuiteClient","Add object line : 2D-model");
                SPath twoDimensionalPathLine = toTwoDimensionalPath(modelDefinition.getCoordinateModel(),path);
                usedLine[0] = twoDimensionalPathLine;
            }

            Date nu = new Date();
            String currentDateString = TIMESTAMP_FORMAAT.format(nu);

            String currentUserName = Start.getUsername();

            Object[][] aimAttributeValues;
            Object[] aimValues= new Object[]{
                    currentDateString,
                    currentDateString,
                    currentUserName,
                    currentUserName,
                    "0",
            };

            aimAttributeValues=new Object[][]{aimValues};

            long[] arrid;

            String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);

            arrid = LineOperations.addObjects(
                        dataSet, MODEL_ID, attributeSetDefinitionName, aimAttributeNames,
                        null, objIdAttributeNames, usedLine, aimAttributeValues);
            long id = arrid[0];
            if(useFileFormats){
                id=ovfManager.updateOG_OBJ_ID(datasetName,id);
            }
            setObjectId(""+id, true);

            inventarisatiePanel.getZoekPanel().refreshZoekPanel();
            dataSet.fireChangeEvent();

            if(useFileFormats){
                ovfManager.saveDataSet(datasetName);
            }

        }
        else
            throw new RuntimeException("Cannot find dataset '"+datasetName+"'");
    }

    /**
     * Same flow as importObjectArea but through LineOperations. In a 3D model the caller's paths
     * are converted in place.
     */
    @Override
    public void importObjectLine(I_DataSet dataSet,String[] attributeNames,Object[][] attributeValues, SPath[] paths) throws Exception {
        ModelDefinition modelDefinition=dataSet.getModelDefinition(1L);
        SPath[] convertedPaths =new SPath[paths.length];

        CoordinateModel dataSetModel=modelDefinition.getCoordinateModel();
        if(dataSetModel.hasComponent("z")){//3D
            for (int i = 0; i < paths.length; i++) {
                SPath pathLine = paths[i];
                convertedPaths[i]=pathLine;
                convertedPaths[i].changeCoordinateModel(modelDefinition.getCoordinateModel());
            }
        }
        else{//2D
            for (int i = 0; i < paths.length; i++) {
                SPath pathLine = paths[i];
                SPath twoDimensionalPathLine = toTwoDimensionalPath(modelDefinition.getCoordinateModel(),pathLine);
                convertedPaths[i]=twoDimensionalPathLine;
            }

        }

        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);

        LineOperations.addObjects(
                dataSet,MODEL_ID,attributeSetDefinitionName,
                attributeNames,
                null,
                objIdAttributeNames,
                convertedPaths,
                attributeValues);

        dataSet.fireChangeEvent();
        if(useFileFormats)
            ovfManager.saveDataSet(dataSet.getDataSetName());
    }
}
