package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.multiset.publics.MultisetWriteUtil;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.pointcloud.util.StandardWriters;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Static helpers for reading and writing geometry files, point clouds, XML strings and
 * directories. Most of them print or swallow failures and return null rather than throw.
 */
public class FileUtils {

    /**
     * Tag passed to Message.print by the printFeatures methods.
     */
    public static String MODULE = "FileUtils";
    public static String EXTENSION_OVF = ".ovf";

    /**
     * Get the point cloud reader for the given path.
     *
     * @param path Point cloud path to be read.
     * @return PointCloudReader.
     */
    public static PointCloudReader getPointCloudReader(String path){
        // Returns null when no reader can be created; the exception is printed, not thrown.
        PointCloudReader reader = null;
        try{
            reader = StandardReaders.getReader(path);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return reader;
    }

    /**
     * Get the CRS of a point cloud given its path.
     *
     * @param path Point cloud path.
     * @return CRS of the point cloud.
     */
    public static String getPointCloudCRS(String path){
        // Null when the CRS cannot be read; the exception is printed, not thrown.
        String crs = null;
        try{
            crs = DataSetCRS.getResourceCRS(path);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return crs;
    }

    /**
     * Get the CRS of a file given its path.
     *
     * @param path
     * @return
     */
    static public String getFileCRS(String path){
        String crs = null;
        try{
            crs = DataSetCRS.getResourceCRS(path);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return crs;
    }

    /**
     * Get local or geometric CRS of a point cloud given its path.
     *
     * @param path Point cloud path.
     * @param reader PointCloudReader
     * @return Local CRS of the point cloud.
     */
    public static String getGeometricCRS(String path, PointCloudReader reader){
        // The local CRS is anchored at the 3D center of the reader's point bounds. A null reader
        // throws inside the try, so the result is null.
        String crs = null;
        try{
            crs = LocalGeoGraphicPlane.getLocalCRS(path, reader.getPointBounds().getCenter3D());
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return crs;
    }

    /**
     * Get the array of Coord3dDouble from the given path file.
     *
     * @param path File path (OVF file).
     * @return Coord3dDouble[] representing the data set.
     */
    public static Coord3dDouble[] getCoordinates3DFromFile(String path){
        // Returns null for a null or empty path, a failed load or a file without models. Models
        // without objects give an empty array.
        Coord3dDouble[] coords = null;
        MemoryDataSet ds = null;
        if(path != null && !path.isEmpty()){
            try {
                ds = MemoryDataSet.loadFile(path);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            if(ds == null){
                return null;
            }
            Model[] models = ds.getModels();
            if(models != null && models.length != 0){
                List<Coord3dDouble> centroids = new ArrayList<Coord3dDouble>();
                for(Model model : models) {
                    List<SpatialInformationObject> soList = model.listObjects();

                    for(int i = 0; i < soList.size(); ++i) {
                        // Only the first coordinate of each object is kept. Every object must have
                        // at least one coordinate, and it must be a Coord3dDouble or the cast
                        // throws.
                        centroids.add((Coord3dDouble) soList.get(i).getSpatialObject().listCoordinates()[0]);
                    }
                }
                coords = centroids.toArray(new Coord3dDouble[centroids.size()]);
            }
        }
        return coords;
    }

    /**
     * Get the array of Coordinate from the given path file.
     *
     * @param path File path (OVF file).
     * @return Coordinate[] representing the data set.
     */
    public static Coordinate[] getCoordinatesFromFile(String path){
        // Same as getCoordinatesFromFile3D without the 3D cast: the first coordinate of each
        // object, or null for a missing path, failed load or no models.
        Coordinate[] coords = null;
        MemoryDataSet ds = null;
        if(path != null && !path.isEmpty()){
            try {
                ds = MemoryDataSet.loadFile(path);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            if(ds == null){
                return null;
            }
            Model[] models = ds.getModels();
            if(models != null && models.length != 0){
                List<Coordinate> centroids = new ArrayList<Coordinate>();
                Coordinate coord = null;
                for(Model model : models) {
                    List<SpatialInformationObject> soList = model.listObjects();

                    for(int i = 0; i < soList.size(); ++i) {
                        coord = soList.get(i).getSpatialObject().listCoordinates()[0];
                        centroids.add(coord);
                    }
                }
                coords = centroids.toArray(new Coordinate[centroids.size()]);
            }
        }
        return coords;
    }

    public static void createOVFFile(Model mod, String path, String crs, String userName)
            throws Exception{
        // The geometry is saved before the description, which carries the CRS and the optional
        // user name. A null userName leaves the description's default.
        MemoryDataSet ds = new MemoryDataSet(new DataSetDescription(path),
                DataSetPermissions.FULL_EDITING,new Model[] {mod},null);
        ds.saveFile(path, false , false);

        DataSetDescription description = new DataSetDescription(path);
        description.setCRS(crs);
        if (userName != null) { description.setUserName(userName); }
        ModelDefinition[] mods = new ModelDefinition[1];
        mods[0] = mod.getDefinition();
        ResourceDescriptor.writeFile(path, description, mods);
        ds.close();
    }

    public static void createOVFFile2(Model mod, String pathOVD, String pathOVF, String userName)
            throws Exception{
        // Like createOVFFile, but the description is written to its own pathOVD file, which refers
        // to pathOVF.
        MemoryDataSet ds = new MemoryDataSet(new DataSetDescription(pathOVF),
                DataSetPermissions.FULL_EDITING,new Model[] {mod},null);
        ds.saveFile(pathOVF, false , false);
        MultisetWriteUtil.saveDescriptionFile(pathOVD, pathOVF, userName, mod.getDefinition());
        ds.close();
    }
    
    /**
     * Extract the areas contained in a file.
     * @param filePath File path to extract areas from.
     * @return List of SpatialAreas extracted.
     */
    public static List<SpatialArea> getAreas(String module, String filePath) throws Exception {
        // Null for a null or missing path (the message is printed only for a non-null one) and for
        // a file without models. Load errors propagate.
        if (filePath == null || (! (new File(filePath).exists()))) {
            if (filePath != null) {
                Message.print(module, "Error: area file path does not refer to an existant file.");
            }
            return null;
        }
        List<SpatialArea> myList = new ArrayList<SpatialArea>();
        MemoryDataSet ds = MemoryDataSet.loadFile(filePath);
        Model[] models = ds.getModels();
        if (models == null || models.length == 0) {
            return null;
        }
        for(Model model : models){
            // 6: area models
            if(model.getDefinition().getSpatialObjectType() == SpatialArea.TYPE){           
                List<SpatialInformationObject> spList = model.listObjects();
                for (SpatialInformationObject so : spList) {
                    SPath path = so.getSpatialObject().getPath();
                    if (path != null) {
                        // Only the path is kept, so the attributes of the source object are
                        // dropped. Objects without a path are skipped.
                        myList.add(new SpatialArea(path));
                    }
                }
            }
        }
        return myList;
    }
    
    /**
     * Extract the lines contained in a file.
     * @param filePath File path to extract lines from.
     * @return List of SpatialLines extracted.
     */
    public static List<SpatialLine> getLines(String module, String filePath) throws Exception {
        // Same null and empty rules as getAreas, but for line models.
        if (filePath == null || (! (new File(filePath).exists()))) {
            if (filePath != null) {
                Message.print(module, "Error: file path " + filePath + " does not refer to an existant file.");
            }
            return null;
        }
        List<SpatialLine> myList = new ArrayList<SpatialLine>();
        MemoryDataSet ds = MemoryDataSet.loadFile(filePath);
        Model[] models = ds.getModels();
        if (models == null || models.length == 0) {
            return null;
        }
        for(Model model : models){
            // 5: line models
            if(model.getDefinition().getSpatialObjectType() == SpatialLine.TYPE){           
                List<SpatialInformationObject> spList = model.listObjects();
                for (SpatialInformationObject so : spList) {
                    SPath path = so.getSpatialObject().getPath();
                    if (path != null) {
                        myList.add(new SpatialLine(path));
                    }
                }
            }
        }
        return myList;
    }
    
    /**
     * Extract the points contained in a file as SpatialPoints.
     * @param filePath File path to extract points from.
     * @return List of SpatialPoints extracted.
     */
    public static List<SpatialPoint> getPoints(String module, String filePath) throws Exception {
        // Same null and empty rules as getAreas, but for point models.
        if (filePath == null || (! (new File(filePath).exists()))) {
            if (filePath != null) {
                Message.print(module, "Error: file path does not refer to an existant file.");
            }
            return null;
        }
        List<SpatialPoint> myList = new ArrayList<SpatialPoint>();
        MemoryDataSet ds = MemoryDataSet.loadFile(filePath);
        Model[] models = ds.getModels();
        if (models == null || models.length == 0) {
            return null;
        }
        for(Model model : models){
            // 1: point models
            if(model.getDefinition().getSpatialObjectType() == SpatialPoint.TYPE){           
                List<SpatialInformationObject> spList = model.listObjects();
                for (SpatialInformationObject so : spList) {
                    
                    try{
                        // Objects in a point model that are not SpatialPoint fail the cast and are
                        // skipped without a message.
                        SpatialPoint p = (SpatialPoint) so.getSpatialObject();
                        myList.add(p);
                    }
                    catch(Exception ex){}
                }
            }
        }
        return myList;
    }

    /**
     * It says true if the path is a directory, false otherwise (or if the file does not exist)
     *
     * @param path
     * @return
     */
    static public boolean isDirectory(String path){
        if(path == null || !(new File(path).exists()))
            return false;
        File dir = new File(path);
        return (dir.isDirectory());
    }

    /**
     * If the path is a directory and it contains any entries, then this
     * function returns TRUE. It returns FALSE otherwise.
     *
     * @param path
     * @return
     */
    static public boolean hasFiles(String path){
        if(!isDirectory(path))
            return false;
        File dir = new File(path);
        // Subdirectories count as entries here.
        if(dir.listFiles().length == 0)
            return false;
        return true;
    }

    /**
     * List all files and directories inside as File, optionally only those
     * whose lower-cased name ends with the given extension.
     *
     * @param path
     * @param extension
     * @return
     */
    static public File[] listFilesInside(String path, String extension){
        if(!isDirectory(path))
            return null;
        File dir = new File(path);
        if(extension == null)
            return dir.listFiles();
        return dir.listFiles(new FileFilter(){
            @Override
            public boolean accept(File name) {
                // Only the name is lower-cased, so the extension must be given in lower case.
                // ".ovf" matches "A.OVF", while ".OVF" matches nothing.
                return name.getName().toLowerCase().endsWith(extension);
            }
        });
    }

    /**
     * Print/save features into the given model.
     *
     * @param features List of features to save.
     * @param path Path were to save the data.
     * @param crs CRS for geometry file (ovf).
     */
    public static void printFeatures(List<DetectedFeature> features, Model model, String path, String crs, String userName){
        Message.print(MODULE, "Save " + features.size() + " features to file " + path + ".");
        // Objects are added to the caller's model, which stays changed after the call. An empty
        // list still writes a file.
        Model mod = model;
        for(DetectedFeature feat : features){
            mod.addObject(feat.getObject(), true);
        }
        try{
            FileUtils.createOVFFile(mod, path, crs, userName);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Print/save features.
     *
     * @param features List of features to save.
     * @param path Path were to save the data.
     * @param crs CRS for geometry file (ovf).
     */
    public static void printFeatures(List<DetectedFeature> features, String path, String crs, String userName){
        Message.print(MODULE, "Save " + features.size() + " features to file " + path + ".");
        // Nothing is written for an empty list. The model definition comes from the first feature,
        // so every feature is expected to share it.
        if(features.isEmpty()) return;
        Model mod = Model.create(features.get(0).getModel());
        for(DetectedFeature feat : features){
            mod.addObject(feat.getObject(), true);
        }
        try{
            FileUtils.createOVFFile(mod, path, crs, userName);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void printFeatures2(List<DetectedFeature> features, String pathOVD, String pathOVF, String userName){
        Message.print(MODULE, "Save " + features.size() + " features to file " + pathOVF + ".");
        if(features.isEmpty()) return;
        // Same as printFeatures, but the description goes to pathOVD.
        Model mod = Model.create(features.get(0).getModel());
        for(DetectedFeature feat : features){
            mod.addObject(feat.getObject(), true);
        }
        try{
            FileUtils.createOVFFile2(mod, pathOVD, pathOVF, userName);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Create a file with coordinates.
     *
     * @param coords Coordinates to print.
     * @param path Path were to save the data.
     * @param crs CRS for geometry file (ovf).
     */
    public static void printCoordinates(List<Coord3dDouble> coords, String path, String crs, String userName){
        if(coords == null || coords.isEmpty())
            return;
        AttributeSetDefinition attSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
        // Type 1 is the point model type that getPoints reads back.
        ModelDefinition modDef = ModelDefinition.create((long)1, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[] {attSetDef});
        Model mod = Model.create(modDef);

        int offset = mod.getObjectCount();
        AttributeSet attSet = AttributeSet.create(mod.getDefinition().getAttributeSet(0), 0, new Object[]{}, true);

        int it = 1;
        for(int i = 0; i < coords.size(); ++i){
            if(coords.get(i) != null){
                // Ids run from the object count plus 1, and null entries use no id. On an empty
                // model, [a, null, b] gives ids 1 and 2. Every object shares the same attribute
                // set.
                SpatialInformationObject soi = SpatialInformationObject.create(offset + it, SpatialPoint.create(CoordinateModel.CM_3D, coords.get(i)), attSet);
                mod.addObject(soi, true);
                ++it;
            }
        }

        try{
            FileUtils.createOVFFile(mod, path, crs, userName);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Create a file with a list of 2D areas.
     *
     * @param cells Areas to print.
     * @param path Path were to save the data.
     * @param crs CRS for geometry file (ovf).
     */
    public static void printAreas2D(List<SpatialArea> cells, String path, String crs, String userName){
        if(cells == null || cells.isEmpty())
            return;
        AttributeSetDefinition attSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
        // Type 6 matches the area models read by getAreas, here with 2D coordinates.
        ModelDefinition modDef = ModelDefinition.create((long)1, "Model", CoordinateModel.CM_2D, 6, 2, new AttributeSetDefinition[] {attSetDef});
        Model mod = Model.create(modDef);

        int offset = mod.getObjectCount();
        AttributeSet attSet = AttributeSet.create(mod.getDefinition().getAttributeSet(0), 0, new Object[]{}, true);

        int it = 1;
        for(int i = 0; i < cells.size(); ++i){
            if(cells.get(i) != null){
                SpatialInformationObject soi = SpatialInformationObject.create(offset + it, cells.get(i), attSet);
                mod.addObject(soi, true);
                ++it;
            }
        }

        try{
            FileUtils.createOVFFile(mod, path, crs, userName);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Create a file with a list of 3D areas.
     *
     * @param cells Areas to print.
     * @param path Path were to save the data.
     * @param crs CRS for geometry file (ovf).
     */
    public static void printAreas(List<SpatialArea> cells, String path, String crs, String userName){
        if(cells == null || cells.isEmpty())
            return;
        AttributeSetDefinition attSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
        // Same layout as printAreas2D but with 3D coordinates.
        ModelDefinition modDef = ModelDefinition.create((long)1, "Model", CoordinateModel.CM_3D, 6, 2, new AttributeSetDefinition[] {attSetDef});
        Model mod = Model.create(modDef);

        int offset = mod.getObjectCount();
        AttributeSet attSet = AttributeSet.create(mod.getDefinition().getAttributeSet(0), 0, new Object[]{}, true);

        int it = 1;
        for(int i = 0; i < cells.size(); ++i){
            if(cells.get(i) != null){
                SpatialInformationObject soi = SpatialInformationObject.create(offset + it, cells.get(i), attSet);
                mod.addObject(soi, true);
                ++it;
            }
        }

        try{
            FileUtils.createOVFFile(mod, path, crs, userName);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Create a file with a list of lines.
     *
     * @param lines Lines to print.
     * @param path Path were to save the data.
     * @param crs CRS for geometry file (ovf).
     */
    public static void printLines(List<SpatialLine> lines, String path, String crs, String userName){
        if(lines == null || lines.isEmpty())
            return;
        AttributeSetDefinition attSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
        // Type 5 matches the line models read by getLines.
        ModelDefinition modDef = ModelDefinition.create((long)1, "Model", CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[] {attSetDef});
        Model mod = Model.create(modDef);

        int offset = mod.getObjectCount();
        AttributeSet attSet = AttributeSet.create(mod.getDefinition().getAttributeSet(0), 0, new Object[]{}, true);

        int it = 1;
        for(int i = 0; i < lines.size(); ++i){
            if(lines.get(i) != null){
                SpatialInformationObject soi = SpatialInformationObject.create(offset + it, lines.get(i), attSet);
                mod.addObject(soi, true);
                ++it;
            }
        }

        try{
            FileUtils.createOVFFile(mod, path, crs, userName);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Create a file with a list of SpatialPoints.
     *
     * @param points SpatialPoints to print.
     * @param path Path were to save the data.
     * @param crs CRS for geometry file (ovf).
     */
    public static void printPoints(List<SpatialPoint> points, String path, String crs, String userName){
        if(points == null || points.isEmpty())
            return;
        AttributeSetDefinition attSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
        // Type 1 matches the point models read by getPoints.
        ModelDefinition modDef = ModelDefinition.create((long)1, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[] {attSetDef});
        Model mod = Model.create(modDef);

        int offset = mod.getObjectCount();
        AttributeSet attSet = AttributeSet.create(mod.getDefinition().getAttributeSet(0), 0, new Object[]{}, true);

        int it = 1;
        for(int i = 0; i < points.size(); ++i){
            if(points.get(i) != null){
                SpatialInformationObject soi = SpatialInformationObject.create(offset + it, points.get(i), attSet);
                mod.addObject(soi, true);
                ++it;
            }
        }

        try{
            FileUtils.createOVFFile(mod, path, crs, userName);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Return the XML string from a complete XML document.
     *
     * @param doc XML document.
     * @return XML string with the header.
     */
    public static String getXMLStringFromDoc(Document doc){
        String xml = null;
        // The document's implementation must support DOM Load and Save, or the cast throws.
        DOMImplementationLS impl = (DOMImplementationLS) doc.getImplementation();
	LSSerializer serializer = impl.createLSSerializer();
	// By default the serializer writes an XML declaration, which removeXMLHeader can strip.
	xml = serializer.writeToString(doc);
        return xml;
    }

    /**
     * Remove the xml header of the xml string.
     *
     * @param xml XML String with the header.
     * @return XML String without the header.
     */
    public static String removeXMLHeader(String xml){
        if(xml != null)
            xml = xml.replaceAll("\\<\\?xml(.+?)\\?\\>", "").trim();
        return xml;
    }

    /**
     * Clear all files inside the given directory.
     *
     * @param dir
     */
    public static void clearDirectory(File dir){
        if((dir == null) || !(dir.exists()) || !(dir.isDirectory())){
            return;
        }
        // Only direct entries are removed. File.delete fails on a non-empty subdirectory, and the
        // result is ignored.
        for(File file:dir.listFiles()){
            file.delete();
        }
    }

    /**
     * Creates the directory from specified path.
     *
     * @param path
     */
    public static void createDirectory(String path){
        File file = new File(path);
        if(file.isDirectory()){
            if(!file.exists()){
                file.mkdirs();
            }
        }
        else{
            // A path that is not an existing directory is treated as a file path, so only its
            // parent directories are created.
            File dir = file.getParentFile();
            if(!dir.exists()){
                dir.mkdirs();
            }
        }
    }

    public static void createOPCfromOPS(String opsPath, String shapefile, String exportPath, String crs, ProgressMonitor monitor)
            throws Exception {
        // The source must be a multi-resolution point cloud, or the cast throws.
        PointCloudReaderMR reader1 =
                (PointCloudReaderMR) OPCFile.createReader(opsPath);
        String crs1 = DataSetCRS.getResourceCRS(opsPath);
        PointCloudReaderMR reader2 = reader1.clipToSelection(new
                PointCloudSelectionParameters(shapefile));

        Properties requestedProperties = new Properties();
        // The clipped cloud is written in the source CRS crs1, whatever crs is passed.
        StandardWriters.writeFile(exportPath, crs1, StandardProvider.create(reader2,
                false), requestedProperties, monitor);

        // The clipped file keeps the CRS of the source file.
        if(crs != null){
            MultisetWriteUtil.createOrdFile(crs, exportPath, crs1);
        } else {
            DataSetCRS.setResourceCRS(exportPath, crs1);
        }
        // The legend of the source is copied to the exported file.
        MultisetWriteUtil.savePointCloudLegend(opsPath, exportPath);
    }

    /**
     * Merge point cloud files into one written at exportPath.
     *
     * @param crsPath Resource whose CRS and legend are kept for the merged file.
     * @param exportPath
     * @param merges
     * @throws Exception
     */
    public static void mergePointCloudFiles(String crsPath, String exportPath, List<String> merges, ProgressMonitor monitor)
            throws Exception {
        // The merged file takes its CRS and legend from crsPath, not from the merged files.
        String crs = DataSetCRS.getResourceCRS(crsPath);
        PointCloudProvider group =
                StandardProvider.createGroup(merges.toArray( new String
                        [merges.size()]), ReadRequest.getGeometryAndAttributes(),
                        true);
        // The group must stay open until writing completes, and it is closed only afterwards.
        OPCFile.writeFile(exportPath, crs, group, new Properties(), monitor);
        group.close();
        DataSetCRS.setResourceCRS(exportPath, crs);
        MultisetWriteUtil.savePointCloudLegend(crsPath, exportPath);
    }

    /**
     * Return the path of the first area read from the given file, transformed
     * to toCRS if it is not null.
     *
     * @return
     */
    public static SPath getShape(String module, String path, String toCRS){
        List<SpatialArea> shapes = null;
        try{
            shapes = FileUtils.getAreas(module, path);
        }
        catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
        String crs = null;

        try{
            // The file's own CRS is the source CRS for the transformation below. A failed read
            // returns null even when toCRS is null.
            crs = DataSetCRS.getResourceCRS(path);
        }
        catch(Exception ex){
            ex.printStackTrace();
            return null;
        }

        if(shapes != null && !shapes.isEmpty()){
            if(toCRS == null){
                // Only the first area of the file is used.
                return shapes.get(0).getPath();
            }
            SpatialArea area = (SpatialArea) shapes.get(0).transformCRS(crs, toCRS);
            return area.getPath();
        }
        return null;
    }

    /**
     * Deletes all files from the given directory dirPath.
     * Deletes the directory at the end of process.
     *
     * @param dirPath
     * @param monitor
     */
    public static void deleteFilesDir(String dirPath, ProgressMonitor monitor){
        File dir = new File(dirPath);
        if(!dir.exists()){
            return;
        }
        String[] files = dir.list();
        for(String f:files){
            // Stopping or cancelling ends the loop, but removal of the directory is still tried;
            // with files left in it, that removal may fail.
            if(monitor != null && (monitor.shouldStop() || monitor.shouldCancel())){
                break;
            }
            try{
                // Only direct entries are deleted. Failures are ignored so the remaining files are
                // still tried.
                FileSystem.deleteFile(dirPath + "//" + f);
            }
            catch(Exception ex){
            }
        }
        try{
            FileSystem.deleteFile(dirPath);
        }
        catch(Exception ex){
        }
    }

    /**
     * Delete the file at the given path, ignoring errors.
     *
     * @param path
     */
    public static void deleteFile(String path){
        try{
            FileSystem.deleteFile(path);
        }
        catch(Exception ex){
        }
    }
}
