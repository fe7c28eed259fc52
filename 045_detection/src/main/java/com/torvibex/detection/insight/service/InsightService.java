package com.torvibex.detection.insight.service;

import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.insight.model.Insight2DBox;
import com.torvibex.detection.insight.model.Insight2DSegmentation;
import com.torvibex.detection.insight.model.Insight3DSegmentation;
import com.torvibex.detection.insight.model.InsightLabel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class provides static methods to manage an Insight xml file
 * The Insight files handled here can be of version 1 or 2
 * This class provides the following methods : conversion of version 1 boxes to an ovf dataset,
 * export of an ovf box dataset to version 1, and reading of labels, 2D boxes,
 * 2D segmentations and 3D segmentations
 */
public final class InsightService
{
    /**
     * This method reads the object-3D boxes of an Insight xml file (version 1) and converts them
     * to an ovf dataset
     * @param xmlPath   : The xml input file path
     * @param ovfPath   : The ovf output file path
     * @param toUtm     : True to reproject dataset in UTM
     * @param monitor   : the process monitor (null if no monitor)
     * @throws Exception    : an exception if the process occurs an error
     */
    public static void convert(String xmlPath, String ovfPath, boolean toUtm,
                               ProgressMonitor monitor) throws Exception
    {
        // 1) read the xml document
        Element learningElement;
        // A file without a Learning element is rejected before anything is read.
        if ((learningElement = InsightV1Utils.readLearningElement(xmlPath)) == null)
            throw new RuntimeException("InsightService : Unable to find the 'Learning' element");

        // Both stay null unless the SRS is ENU and toUtm is set. In that case objects keep their
        // file coordinates and the dataset gets no CRS or data type.
        CRS targetCrs = null;
        CRSTransform targetCrsTransform = null;

        // 2) Compute transform
        String srsDefinition = InsightSRSUtils.getSrsDefinition(learningElement);
        if (srsDefinition.length() > 0)
        {
            Message.print("InsightService","Found SRS '"+srsDefinition+"'");
            // Only ENU definitions are used; any other SRS is logged and otherwise ignored.
            if (InsightSRSUtils.startSrsDefinitionWithENU(srsDefinition))
            {
                // values[0] is the latitude and values[1] the longitude, the order written by
                // InsightSRSUtils.getSrsDefinition(lon, lat).
                String[] values = InsightSRSUtils.getLatLonValues(srsDefinition);
                double lat = Double.parseDouble(values[0]);
                double lon = Double.parseDouble(values[1]);
                // get local crs at lat, lon
                CRS localCrs = LocalGeoGraphicPlane.createDegLocalCRS(srsDefinition, CRS.getWGS84_2D(), lon, lat, true);
                Message.print("InsightService","Created local crs at lon: "+lon+", lat: "+lat);
                if (toUtm)
                {
                    // The UTM zone is chosen at the ENU origin alone, so every object goes to that
                    // single zone. Adding "" turns the code into a String.
                    targetCrs = CRSFactory.getCRS(CRSFactory.getUTMCRSCodeAt(lon,lat)+"");
                    targetCrsTransform = CRSTransform.create(localCrs,targetCrs);
                    Message.print("InsightService","Saving to target UTM "+targetCrs.getCode());
                }
            }
        }


        // 3) Create the new ovf model
        Model model = InsightV1Utils.createModel();

        // 4) Read the object-3D elements
        Element[] object3DElements = InsightV1Utils.getObject3DElements(learningElement);
        Message.print("InsightService","Found "+object3DElements.length+" objects");

        // 5) Save the objects in a box model
        if (monitor != null) monitor.newTask("Importing...", 0, object3DElements.length);
        // A cancel ends the loop early, but the dataset below is still written with the objects
        // added so far.
        for (int i = 0; i < object3DElements.length && (monitor==null || !monitor.shouldCancel()); i++)
        {
            if (monitor != null) monitor.positionWithMessage(i,"Importing "+(i+1)+"/"+object3DElements.length+" object(s)");
            Element object3DElement = object3DElements[i];
            model.addObject(InsightV1Utils.getSIO(model.getDefinition(), object3DElement, targetCrsTransform),true);
        }

        // 6) Create the target ovf dataset
        DataSetDescription dataSetDescription = new DataSetDescription(ovfPath);
        // proj becomes true only when a UTM target was set, and it is passed on to saveFile.
        boolean proj = false;
        if (targetCrs != null)
        {
            dataSetDescription.setCRS(targetCrs.getStringCode());
            dataSetDescription.setDataType(DetectorManager.FEATURETYPE_BOX);
            proj = true;
        }
        Message.print("InsightService","Writing target file '"+ovfPath+"'");
        MemoryDataSet memoryDataSet = new MemoryDataSet(dataSetDescription, DataSetPermissions.FULL,new Model[] {model},null,ovfPath,null,null);
        memoryDataSet.saveFile(ovfPath, proj,false);
    }
    /**
     * This method reads an original Insight xml file (version 1), fills in its object-3D elements
     * with the boxes of an ovf dataset and writes the result to a target xml file
     * @param xmlPath       : The original xml Insight file path for reading
     * @param ovfPath       : The ovf dataset path for reading
     * @param targetXmlPath : The xml Insight file path for writing
     * @param monitor       : the process monitor (null if no monitor)
     * @throws Exception    : an exception if the process occurs an error
     */
    public static void export(String xmlPath, String ovfPath, String targetXmlPath, ProgressMonitor monitor) throws Exception
    {
        // 1) Read the original xml document
        Message.print("InsightService","Reading original xml document '"+xmlPath+"'");
        // The boxes are written into this same document, which is then saved to targetXmlPath.
        // xmlPath is rewritten only if both paths are equal.
        Document document = XMLDocuments.readDocument(xmlPath);
        Element documentElement = XMLDocuments.getDocumentElement(document);
        Element learningElement;
        if ((learningElement = InsightV1Utils.getLearningElement(documentElement)) == null)
            throw new RuntimeException("InsightService : Unable to find the 'Learning' element");
        Element[] object3DElements = InsightV1Utils.getObject3DElements(learningElement);
        Message.print("InsightService","Found "+object3DElements.length+" object-3D elements");

        // 2) Open original OVF dataset
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();

        // 3) read the box dataset
        Message.print("InsightService","Read box dataset '"+ovfPath+"'");
        I_DataSet boxDataSet = client.openDataSet(ovfPath);
        DataSetDescription dataSetDescription = boxDataSet.getDataSetDescription();
        String dataType = dataSetDescription.getDataType();
        // Volume and box datasets are both accepted; a missing data type is rejected.
        if ((dataType == null) || (!dataType.equals(DetectorManager.FEATURETYPE_VOLUME) && !dataType.equals(DetectorManager.FEATURETYPE_BOX)))
            throw new RuntimeException("InsightService : No box dataset");

        // 3) read the box CRS
        String boxSrsCode = dataSetDescription.getCRS();
        // The CRS is required even when the xml has no ENU SRS and no transform is built from it.
        if (boxSrsCode == null)
            throw new RuntimeException("InsightService : No box dataset CRS");

        // 4) read the SRS definition
        CRS localCrs = null;
        String srsDefinition = InsightSRSUtils.getSrsDefinition(learningElement);
        if (srsDefinition.length() > 0)
        {
            Message.print("InsightService","Found SRS '"+srsDefinition+"'");
            if (InsightSRSUtils.startSrsDefinitionWithENU(srsDefinition))
            {
                String[] values = InsightSRSUtils.getLatLonValues(srsDefinition);
                double lat = Double.parseDouble(values[0]);
                double lon = Double.parseDouble(values[1]);

                // get local crs at lat, lon
                localCrs = LocalGeoGraphicPlane.createDegLocalCRS(srsDefinition, CRS.getWGS84_2D(), lon, lat, true);
                Message.print("InsightService","Created local crs at lon: "+lon+", lat: "+lat);
            }
        }

        // get transform to the local crs
        CRSTransform boxTransform = null;
        // Without an ENU SRS, boxTransform stays null and is handed on as null for every box.
        if (localCrs != null)
        {
            Message.print("InsightService","Create CRS transformation from '"+boxSrsCode+"' to '"+localCrs.getStringCode()+"'");
            boxTransform = CRSTransform.create(CRS.getCRS(boxSrsCode), localCrs);
        }
        Model model = boxDataSet.getModel(1L);
        ModelDefinition modelDefinition = model.getDefinition();
        int nbObjects = model.getObjectCount();
        Message.print("InsightService","Found "+nbObjects+" box objects");

        // 4) read the boxes and fill in the original object-3D elements
        if (monitor != null) monitor.newTask("Exporting...", 0, nbObjects);
        // Boxes are taken by index 0 to nbObjects-1, and the whole object-3D array is passed for
        // each one.
        for (int i = 0; i < nbObjects && (monitor==null || !monitor.shouldCancel()); i++)
        {
            if (monitor != null) monitor.positionWithMessage(i,"Exporting "+(i+1)+"/"+nbObjects+" object(s)");
            InsightV1Utils.fillInObject3DElement(modelDefinition, model.getObject(i), object3DElements, boxTransform);
        }
        // 5) Close the original OVF dataset
        client.close();

        // On cancel the client is already closed and no xml file is written at all, unlike
        // convert, which still saves its partial result.
        if (monitor != null && monitor.shouldCancel()) return;

        // 6) Write the xml document
        Message.print("InsightService","Writing target xml file '"+targetXmlPath+"'");
        XMLDocuments.writeDocument(document, targetXmlPath, true);
    }
    /**
     * This method read a ovf dataset with a CC style and create an Insight xml file (version 1)
     * @param ovfPath   : The ovf dataset path for reading
     * @param xmlPath   : The xml Insight file path for writing
     * @param monitor   : the process monitor (null if no monitor)
     * @throws Exception    : an exception if the process occurs an error
     */
    public static void export(String ovfPath, String xmlPath, ProgressMonitor monitor) throws Exception
    {
        // 1) Create the xml document
        Document document = XMLDocuments.newDocument();
        // A new version 1 document is built: a Learning element holding the container that the
        // boxes are appended to.
        Element learningElement = InsightV1Utils.appendLearningElement(document);
        Element object3DsElement = InsightV1Utils.appendObjects3DElement(learningElement);

        // 2) Open original OVF dataset
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();

        // 3) read the box dataset
        Message.print("InsightService","Read box dataset '"+ovfPath+"'");
        I_DataSet boxDataSet = client.openDataSet(ovfPath);
        DataSetDescription dataSetDescription = boxDataSet.getDataSetDescription();
        String dataType = dataSetDescription.getDataType();
        if ((dataType == null) || (!dataType.equals(DetectorManager.FEATURETYPE_VOLUME) && !dataType.equals(DetectorManager.FEATURETYPE_BOX)))
            throw new RuntimeException("InsightService : No box dataset");

        // 3) read the box CRS
        String boxSrsCode = dataSetDescription.getCRS();
        if (boxSrsCode == null)
            throw new RuntimeException("InsightService : No box dataset CRS");

        // 4) Compute SRS definition
        // get lon, lat from dataset envelope
        SpatialBounds spatialBounds = boxDataSet.getBounds();
        // transform from current crs to WGS84D
        CRSTransform wgs84Transform = CRSTransform.create(CRS.getCRS(boxSrsCode),CRS.getWGS84_2D());
        // The ENU origin is the WGS84 position of the centre of the dataset's 2D bounds.
        Coord3dDouble wgs84Center = wgs84Transform.transform(spatialBounds.getCenter2D());
        // X of the WGS84 point is the longitude and Y the latitude.
        double lon = wgs84Center.getX();
        double lat = wgs84Center.getY();
        String srsDefinition = InsightSRSUtils.getSrsDefinition(lon,lat);

        // Add the SRS element
        InsightSRSUtils.appendSrsDefinitionElement(learningElement,srsDefinition);
        Message.print("InsightService","Created local crs at lon: "+lon+", lat: "+lat);

        // get local crs at lat, lon
        CRS localCrs = LocalGeoGraphicPlane.createDegLocalCRS(srsDefinition, CRS.getWGS84_2D(), lon, lat, true);

        // 5) get box transformation to the local crs
        CRSTransform boxTransform = null;
        // The local CRS is always built in this method, so unlike the other export, boxTransform
        // is never null here.
        Message.print("InsightService","Create CRS transformation from '"+boxSrsCode+"' to '"+localCrs.getStringCode()+"'");
        boxTransform = CRSTransform.create(CRS.getCRS(boxSrsCode), localCrs);
        Model model = boxDataSet.getModel(1L);
        ModelDefinition modelDefinition = model.getDefinition();
        int nbObjects = model.getObjectCount();
        Message.print("InsightService","Found "+nbObjects+" box objects");

        // 4) read the boxes and append them as new object-3D elements
        if (monitor != null) monitor.newTask("Exporting...", 0, nbObjects);
        // Each box becomes a new object-3D element, in model index order.
        for (int i = 0; i < nbObjects && (monitor==null || !monitor.shouldCancel()); i++)
        {
            if (monitor != null) monitor.positionWithMessage(i,"Exporting "+(i+1)+"/"+nbObjects+" object(s)");
            InsightV1Utils.appendObject3DElement(modelDefinition, model.getObject(i), object3DsElement, boxTransform);
        }
        // 5) Close the original OVF dataset
        client.close();

        // A cancel leaves no xml file behind.
        if (monitor != null && monitor.shouldCancel()) return;

        // 6) Write the xml document
        Message.print("InsightService","Writing target xml file '"+xmlPath+"'");
        XMLDocuments.writeDocument(document, xmlPath, true);
    }
    /**
     * This method reads the labels
     * @param xmlPath   : The xml Insight file
     * @throws Exception    : an exception if the process occurs an error
     */
    public static ArrayList<InsightLabel> readLabels(String xmlPath) throws Exception
    {
        // Only the version 2 Annotations element is looked up here; version 1 files are not
        // detected.
        Message.print("InsightService","Reading xml document '"+xmlPath+"'");
        // 1) Read the xml document
        Document document = XMLDocuments.readDocument(xmlPath);
        Element documentElement = XMLDocuments.getDocumentElement(document);
        Element photosParentElement = InsightV2Utils.getAnnotationsElement(documentElement);
        return InsightV2Utils.readLabels(photosParentElement);
    }
    /**
     * This method reads the 2D Boxes
     * @param xmlPath   : The xml Insight file
     * @param monitor   : the process monitor (null if no monitor)
     * @throws Exception    : an exception if the process occurs an error
     */
    public static ArrayList<Insight2DBox> read2DBoxes(String xmlPath, ProgressMonitor monitor) throws Exception
    {
        Message.print("InsightService","Reading xml document '"+xmlPath+"'");
        // 1) Read the xml document
        Document document = XMLDocuments.readDocument(xmlPath);
        Element documentElement = XMLDocuments.getDocumentElement(document);
        Element parentElement;
        // The Learning element is tested first, so a document holding both Learning and
        // Annotations is read as version 1.
        if ((parentElement = InsightV1Utils.getLearningElement(documentElement)) != null) // Version 1
        {
            // Read photos version 1
            HashMap photosById = InsightV1Utils.readShots(documentElement,monitor);
            // A cancel while reading photos returns an empty list rather than partial boxes.
            if (monitor != null && monitor.shouldCancel()) return new ArrayList<>();
            return InsightV1Utils.read2DBoxes(parentElement,photosById, monitor);
        }
        else if ((parentElement = InsightV2Utils.getAnnotationsElement(documentElement)) != null) // Version 2
        {
            // Read photos version 2
            HashMap photosById = InsightV2Utils.readPhotos(documentElement,monitor);
            if (monitor != null && monitor.shouldCancel()) return new ArrayList<>();
            return InsightV2Utils.read2DBoxes(parentElement,photosById, monitor);
        }
        // Reached only when neither the Learning nor the Annotations element is present.
        throw new RuntimeException("InsightService : Unable to read the CC Insight xml file!");
    }
    /**
     * This method reads the 2D Segmentations
     * @param xmlPath   : The xml Insight file
     * @param monitor   : the process monitor (null if no monitor)
     * @throws Exception    : an exception if the process occurs an error
     */
    public static ArrayList<Insight2DSegmentation> read2DSegmentations(String xmlPath, ProgressMonitor monitor) throws Exception
    {
        Message.print("InsightService","Reading xml document '"+xmlPath+"'");
        // 1) Read the xml document
        Document document = XMLDocuments.readDocument(xmlPath);
        Element documentElement = XMLDocuments.getDocumentElement(document);
        Element parentElement;
        if ((parentElement = InsightV1Utils.getLearningElement(documentElement)) != null) // Version 1
        {
            // Version 1 yields an empty list with a warning, not an exception.
            Message.printWarning("InsightService","2D segmentations can't be read for version 1");
            return new ArrayList<>();
        }
        else if ((parentElement = InsightV2Utils.getAnnotationsElement(documentElement)) != null) // Version 2
        {
            // Read photos version 2
            HashMap photosById = InsightV2Utils.readPhotos(documentElement,monitor);
            // A cancel while reading photos returns an empty list.
            if (monitor != null && monitor.shouldCancel()) return new ArrayList<>();
            // get the file folder
            String folder = FileSystem.getParentFile(xmlPath);
            return InsightV2Utils.read2DSegmentations(parentElement,photosById, folder, monitor);
        }
        throw new RuntimeException("InsightService : Unable to read the CC Insight xml file!");
    }
    /**
     * This method reads the 3D Segmentations
     * @param xmlPath   : The xml Insight file
     * @param monitor   : the process monitor (null if no monitor)
     * @throws Exception    : an exception if the process occurs an error
     */
    public static ArrayList<Insight3DSegmentation> read3DSegmentations(String xmlPath, ProgressMonitor monitor) throws Exception
    {
        Message.print("InsightService","Reading xml document '"+xmlPath+"'");
        // 1) Read the xml document
        Document document = XMLDocuments.readDocument(xmlPath);
        Element documentElement = XMLDocuments.getDocumentElement(document);
        Element parentElement;
        if ((parentElement = InsightV1Utils.getLearningElement(documentElement)) != null) // Version 1
        {
            // Version 1 yields an empty list with a warning, not an exception.
            Message.printWarning("InsightService","3D segmentations can't be read for version 1");
            return new ArrayList<>();
        }
        else if ((parentElement = InsightV2Utils.getAnnotationsElement(documentElement)) != null) // Version 2
        {
            // Read Spatial Reference System definitions version 2
            HashMap<String,String> srsDefsById = InsightSRSUtils.readSrsDefinitions(documentElement);
            if (monitor != null && monitor.shouldCancel()) return new ArrayList<>();
            // get the file folder
            String folder = FileSystem.getParentFile(xmlPath);
            // The xml file's parent folder is handed on together with the SRS map.
            return InsightV2Utils.read3DSegmentations(parentElement,srsDefsById, folder, monitor);
        }
        throw new RuntimeException("InsightService : Unable to read the CC Insight xml file!");
    }

    /**
     * Command-line entry. It needs a "file" argument and writes an .ovf next to the input with the
     * same base name. It always reprojects to UTM and exits with 0 on success or 1 on any
     * exception.
     */
    public static void main(String[] args)
    {
        try
        {
            // The input arguments
            Arguments mainArguments;
            Start.init(mainArguments = new Arguments(args));
            // the xml input file
            final String filePath = mainArguments.getValue("file");

            Message.print("InsightService","File '"+filePath+"'");
            String ovfPath = FileSystem.replaceExtension(filePath,".ovf");
            // A null monitor means no progress reporting and no way to cancel.
            InsightService.convert(filePath,ovfPath,true,null);

            Message.print("InsightService","Done");
            Start.exit(0);
        }
        catch (Exception e)
        {
            Message.printError("InsightService", e, "Error");
            Start.exit(1);
        }
    }
}
