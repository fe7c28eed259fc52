package com.torvibex.orbitx.interactive.path3D.fence;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.DefaultLegends;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.interactive.fence.FenceDataSet;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * The FenceController controls an existing fence dataset.
 */
public class FenceController implements FenceFunctionGroup.FenceListener {
    /** The name of the fence function */
    public static final String FUNCTION_NAME = "Draw Fence";

    /** A pointer on the ControlManager object */
    private ControlManager controlManager;
    
    /** The fence dataset */
    private I_DataSet fenceDataSet;
    
    /** The property visible of the fence dataset */
    private boolean dataSetVisible;

    /** If true, zoom to the dataset */
    private boolean zoomToDataSet;

    /** The spath corresponding to the fence */
    private SPath fencePath;

    /**
     * Creates a new FenceController object.
     *
     * @param controlManager The control manager.
     */
    public FenceController(ControlManager controlManager) {
        // Both flags default to true. The controller registers as a fence listener here, so it
        // receives fence changes from the function group from construction on.
        this.controlManager = controlManager;
        this.dataSetVisible=true;
        this.zoomToDataSet=true;

        // Add FenceListener to the FenceFunctionGroup
        this.controlManager.getFenceFunctionGroup().addFenceListener(this);
    }

    /**
     * 
     * @return The fence dataset
     */
    public I_DataSet getFenceDataSet() {
        // Null until setDataSet, setFenceWithSpatialObject or addFence has opened a fence dataset.
        // setDataSet resets it to null before reopening.
        return fenceDataSet;
    }

    /**
     * Gets the view definition.
     * @return The view definition.
     */
    public ViewDefinition getViewDefinition() {
        return controlManager.getViewDefinition();
    }

    /**
     * Gets the suffix name.
     * @return The suffix name.
     */
    public String getSuffixName() {
        return controlManager.getSuffixName();
    }

    /**
     * Get the File for the fence dataset.
     * @param directory The directory of the fence dataset.
     * @param fileName The file name of the fence dataset.
     * @return The fence file, or null if the directory doesn't exist.
     */
    public static File getFenceFile(File directory, String fileName) {
        // Returns null when the directory is null or does not exist; the file itself is not
        // checked. A null file name falls back to 'fence.ovf' inside the directory.
        File fenceFile = null;

        if ( (directory != null) && directory.exists() ) {
            if (fileName == null) {
                fenceFile = new File(directory, "fence.ovf");
            }
            else {
                fenceFile = new File(directory, fileName);
            }
        }

        return fenceFile;
    }

    /**
     * Gets the fence directory.
     * @param resourceDirectory The resource directory of the data set.
     * @return the fence directory.
     */
    public static File getFenceDirectory(File resourceDirectory) {
        // The directory is neither created nor checked here; hasFenceDirectory does the check.
        return new File(resourceDirectory, "fence");
    }

    /**
     * Indicates if we have a fence directory.
     * @param fenceDirectory The fence directory.
     * @return True if we have a fence directory.
     */
    public static boolean hasFenceDirectory(File fenceDirectory) {
        // fenceDirectory must not be null. A missing directory is logged as an error and reported
        // as false.
        if ( ! fenceDirectory.exists() ) {
            Message.printError("FenceController", "Can't find the 'fence' directory.");
            return false;
        }
        return true;
    }

    /**
     * Indicates if we have a fence file.
     * @param fenceFile The fence file.
     * @return True if we have a fence file.
     */
    public static boolean hasFenceFile(File fenceFile) {
        // Null is accepted and treated like a missing file, matching getFenceFile returning null
        // for a missing directory.
        if ( (fenceFile == null) || ( ! fenceFile.exists()) ) {
            Message.printError("FenceController", "Can't find the 'fence' file.");
            return false;
        }
        return true;
    }

    /**
     * Indicates if we have a fence dataset.
     * @param fenceDataSet THe fence dataset.
     * @return True if we have a fence dataset.
     */
    public static boolean canOpenFenceDataSet(I_DataSet fenceDataSet) { 
        if (fenceDataSet == null) {
            Message.printError("FenceController", "Can't open the 'fence' dataset.");
            return false;
        }
        return true;
    }

    /**
     * Indicates if we have a fence.
     * @param fence The fence.
     * @return True if we have a fence.
     */
    public static boolean hasFence(SPath fence) { 
        // Only null is rejected; an SPath without parts still counts as a fence here.
        if (fence == null) {
            Message.printError("FenceController", "Can't get the 'fence'.");
            return false;
        }
        return true;
    }

    /**
     * Sets the fence dataset.
     */
    public void setDataSet() {
        // Drops the current fence dataset and reopens it from the fence component's directory and
        // file name. All errors are logged, never thrown.
        try {
            Message.print("FenceController", "Set fence dataset");

            // Close a fence dataset
            try {
                // Closing has its own try so that a failure here does not stop the dataset from
                // being reopened below.
                if ( (this.fenceDataSet) != null ) {
                    // The dataset name is used as the file path, which is the key
                    // closeFenceDataSet looks up in the client.
                    File fenceFile = new File(this.fenceDataSet.getDataSetName());
                    this.closeFenceDataSet(fenceFile);
                }
                // Cleared before the early returns below, so without a directory or file the
                // controller ends up holding no fence dataset.
                this.fenceDataSet = null;
                // Renders once the old fence is gone and before the new one is opened.
                this.controlManager.getViewportComponent().render();	
            }
            catch (Exception e) {
                Message.printError("FenceController", e, "Error while closing the fence datasets");
            }

            // Get the fence directory
            File fenceDirectory = controlManager.getFenceComponent().getFenceDirectory();
            if (fenceDirectory == null) {
                return;
            }

            // Get the fence file
            File fenceFile = getFenceFile(fenceDirectory, controlManager.getFenceComponent().getFenceFileName());

            // Then we open this dataset
            if ( (fenceFile != null) && fenceFile.exists()) {
                // Only an existing file is opened; otherwise fenceDataSet stays null from the
                // reset above.
                this.fenceDataSet = this.openFenceDataSet(fenceFile);
            }

            if (this.fenceDataSet != null) {
                Message.print("FenceController", "Fence dataset : " + this.fenceDataSet.getDataSetName());

                // Set the visibility of the fence dataset
                this.applyDataSetVisibility(this.fenceDataSet);

                // Zoom to the dataset in the 2D modus
                if (this.zoomToDataSet && ! this.controlManager.isView3D()) {
                    // Zooms only in the 2D view and only while zoomToDataSet is set.
                    ControlManager.zoomToDataSetOn2DMap(this.controlManager.getViewportComponent(), this.fenceDataSet, false);
                }
            }

        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Error while set fence dataset");
        }

    }

    /*************************************************************************************************/
    /*********************** To manage the fence dataset ********************************************/
    /**********************************************************************************************/

    /**
     * Closes a fence dataset.
     * @param fenceFile The fence file.
     */
    private void closeFenceDataSet(File fenceFile) {

        // Closes only if the client has this path loaded; a dataset that is not loaded is not an
        // error. Exceptions are logged and swallowed so the write sequences that call this
        // continue.
        try {

            // Look if the dataset is loaded
            I_DataSet fenceDataSet = this.controlManager.getFenceComponent().getOrbitClient().findDataSet(fenceFile.getPath());
            if (fenceDataSet != null) {
                // Close file
                Message.print("FenceController", "Closing fence dataset '" + fenceFile.getPath() + "'");
                this.controlManager.getFenceComponent().getOrbitClient().closeDataSet(fenceFile.getPath());
            }

        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Error while close fence dataset");
        }

    }

    /**
     * Opens the fence dataset.
     * @param fenceFile The fence file.
     * @return The fence dataset.
     */
    private I_DataSet openFenceDataSet(File fenceFile) {

        // A dataset the client already has loaded is returned as is instead of being opened a
        // second time. Returns null on any error.
        try {
            // Check if the dataset is loaded
            I_DataSet fenceDataSet = this.findFenceDataSet(fenceFile);
            if (fenceDataSet != null) {
                return fenceDataSet;
            }

            // Open and return the dataset
            return this.controlManager.getFenceComponent().getOrbitClient().openDataSet(fenceFile.getPath());
        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Error while open fence dataset");
        }

        return null;
    }

    /**
     * Finds the fence dataset.
     * @param fenceFile The fence file.
     * @return The fence dataset.
     */
    private I_DataSet findFenceDataSet(File fenceFile) {

        // Returns null both when the dataset is not loaded and on error.
        try {
            // Look if the dataset is loaded
            return this.controlManager.getFenceComponent().getOrbitClient().findDataSet(fenceFile.getPath());
        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Error while find fence dataset");
        }

        return null;
    }

    /***************************************************************************************************/
    /*********************************** To write a fence dataset ************************************/
    /***************************************************************************************/

    /**
     * Sets the standard fence legend.
     * @param fenceFile The fence file.
     * @throws Exception
     */
    private static void setFenceLegend(File fenceFile) throws Exception {
        // Both write paths call this before the dataset is opened.
        DefaultLegends.setLegend(fenceFile, DefaultLegends.getFenceLegend(), false);
    }

    /**
     * Creates the fence descriptor file.
     * @param fenceFile The file name of the fence.
     * @param fenceModelDef The fence model definition.
     * @param fenceReferenceCRS The CRS name.
     * @param viewDef The view definition, used for the CRS if no CRS name is given.
     * @param suffixName The suffix of the user name.
     * @throws Exception
     */
    private static void writeFenceDescriptor(File fenceFile, 
                                             ModelDefinition fenceModelDef, 
                                             String fenceReferenceCRS,
                                             ViewDefinition viewDef, 
                                             String suffixName) throws Exception {

        // Create the descriptor file
        String descriptorFileName = Files.replaceExtension(fenceFile.getPath(), "ord");
        // Delete the descriptor file if it already exists
        File descriptorFile = new File(descriptorFileName);
        if (descriptorFile.exists()) {
            descriptorFile.delete();
        }

        Message.print("FenceController", "Creating descriptor file");

        // Create the dataset description
        DataSetDescription datasetDescription = new DataSetDescription( fenceFile.getPath() );
        // The user name is 'Fence', or 'Fence ' plus the suffix, so suffix 'A' gives 'Fence A'.
        if (suffixName == null) {
            datasetDescription.setUserName("Fence");
        }
        else {
            datasetDescription.setUserName("Fence " + suffixName);
        }
        // CRS priority: the given CRS, else the view's CRS, else no CRS is set.
        if (fenceReferenceCRS == null) {
            String viewCRS = viewDef.getCRS();
            if (viewCRS != null) {
                datasetDescription.setCRS(viewCRS);
            }
        }
        else {
            datasetDescription.setCRS(fenceReferenceCRS);
        }

        ModelDefinition[] modelDefs = { fenceModelDef };
        // The descriptor lists only the single fence model definition.
        ResourceDescriptor.writeFile(descriptorFileName, datasetDescription, modelDefs);
    }

    /**
     * Creates the fence model definition with the name 'Model'.
     * @return The fence model definition.
     */
    private static ModelDefinition createFenceModelDefinition() {
        // Model id 1L must stay in step with getModel(1L) in getFence, showMeasurementsInViewer
        // and getSystemPoints, which read the fence back by this id. The model is 3D, which is why
        // stored paths are converted to CM_3D.
        return new ModelDefinition(1L,
                "Model", 
                CoordinateModel.CM_3D, 
                6, 
                2);
    }

    /**
     * Creates the attribute set definition with the name 'Attributes' and with the attribute 'NAME'.
     * @return The attribute set definition.
     */
    private static AttributeSetDefinition createAttributeSetDefinition() {
        // Create the attribute set definition
        AttributeSetDefinition attributeSetDef = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, 
                "Attributes");

        // Create the attribute definitions
        AttributeDefinition attributeDef;

        // The name 'NAME'
        attributeDef = new AttributeDefinition("NAME", 
                null, 
                8,
                null);
        attributeDef.setUserName("Name");
        attributeSetDef.add(attributeDef);

        return attributeSetDef;
    }


    /**
     * Creates the attribute set with the value of the attribute 'NAME'.
     * @return The attribute set.
     */
    private static AttributeSet createAttributeSet(AttributeSetDefinition attributeSetDef, String valuesOfTheAttributeName) {

        // The value array is sized from the definition so every attribute has a slot; only NAME is
        // filled and any other slots stay null.
        AttributeSet attributeSet = new AttributeSet(attributeSetDef.getId(), AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, 
                new Object[attributeSetDef.size()]);

        // The name
        int nameIndex = attributeSetDef.indexOf("NAME");
        // The object 
        attributeSet.setObject(attributeSetDef, nameIndex, valuesOfTheAttributeName);

        return attributeSet;
    }

    /**
     * Writes a fence with spatial object.
     * @param spatialObject The spatial object.
     * @param fenceReferenceCRS The reference CRS.
     */
    public void setFenceWithSpatialObject(SpatialObject spatialObject, String fenceReferenceCRS) {

        // Rewrites the fence file with one model holding a single object with id 1, the shape
        // getFence and showMeasurementsInViewer accept. The dataset is closed before opening, so
        // openFenceDataSet opens it anew rather than returning a loaded instance, and it is closed
        // and reopened again after the descriptor is written. A missing directory or file returns
        // silently; errors are logged, not thrown.
        try {
            // Get the fence directory
            File fenceDirectory = controlManager.getFenceComponent().getFenceDirectory();
            if (fenceDirectory == null) {
                return;
            }

            // Get the fence file
            File fenceFile = getFenceFile(fenceDirectory, controlManager.getFenceComponent().getFenceFileName());
            if (fenceFile == null) {
                return;
            }

            // GEts the spatial area
            if ( ! (spatialObject instanceof SpatialArea) ) {
                // Only a SpatialArea is stored; lines and points are ignored without a message.
                return;
            }
            SpatialArea spatialArea = (SpatialArea) spatialObject;

            // Sets the legend
            setFenceLegend(fenceFile);

            // Closes the dataset
            closeFenceDataSet(fenceFile);

            // Opens the dataset
            I_DataSet fenceDataSet = openFenceDataSet(fenceFile);
            // Null means opening failed; nothing is written then.
            if (fenceDataSet == null) {
                return;
            }

            // Creates the model definition with the name 'Model'
            ModelDefinition modelDef = createFenceModelDefinition();

            // Create the attribute set definition with the name 'Attributes' and with the attribute 'NAME'
            AttributeSetDefinition attributeDef = createAttributeSetDefinition();

            // Add the attribute set definition to the model definiton.
            modelDef.addAttributeSet(attributeDef);

            // Creates the model
            Model model = Model.create(modelDef);

            // Set the model
            fenceDataSet.setModels(new Model[] { model });

            // Creates the SPath object
            SPath path = spatialArea.getPath().copy(true);
            // Always transforms to 3D
            path.changeCoordinateModel(CoordinateModel.CM_3D);
            // Creates the spatial area
            SpatialArea area = new SpatialArea(path);

            // Creates the informative object with this spatial object
            SpatialInformationObject object = new SpatialInformationObject(1L, area, null);
            // Add the attribute set to the object
            object.addAttributeSet(createAttributeSet(attributeDef, "0"));
            // Add the object to the model
            model.addObject(object, true);

            // Save the dataset
            fenceDataSet.save();

            // Create descriptor file for the dataset
            writeFenceDescriptor(fenceFile, modelDef, fenceReferenceCRS, getViewDefinition(), getSuffixName());

            // Close the dataset
            closeFenceDataSet(fenceFile);

            // Open the dataset
            this.fenceDataSet = openFenceDataSet(fenceFile);

            // Set the visibility
            this.applyDataSetVisibility(this.fenceDataSet);

            // Fire the change event
            this.fenceDataSet.fireChangeEvent();


        }
        catch (Exception e) {
            // Errors are only logged, so callers such as addObjectAsFence cannot tell a failed
            // write from a successful one.
            Message.printError("FenceController", e, "Error while set fence dataset with spatial object");
            return;
        }

    }

    /**********************************************************************************************/
    /************ To modify the visibility and zoom of the fence dataset ************************/
    /********************************************************************************************/

    /**
     * Sets the visibility of the dataset
     * @param dataSetVisible
     */
    public void setDataSetVisible(boolean dataSetVisible) {
        // Stored even when no dataset is open; setDataSet and the write paths apply it when they
        // open one.
        this.dataSetVisible=dataSetVisible;
        if (this.fenceDataSet != null) {
            this.applyDataSetVisibility(this.fenceDataSet);
        }
    }

    /**
     * Sets the zoom property.
     * @param zoomToDataSet If true, then zoom on this dataset
     */
    public void setZoomToDataSet(boolean zoomToDataSet) {
        // Only read by later setDataSet and addFence calls; the current view is not changed here.
        this.zoomToDataSet=zoomToDataSet;
    }

    /** 
     * Applies the visibility.
     * @param dataSet The fence dataset.
     */
    private void applyDataSetVisibility(I_DataSet dataSet) {
        // Matches the list entry by dataset name and stops at the first match. If no entry
        // matches, nothing changes and no message is printed.
        try {
            DataSetList dataSetList = this.controlManager.getDataSetList();
            for (int i = 0; i < dataSetList.size(); i++) {
                DataSetItem dataSetItem = dataSetList.get(i);
                String dataSetName = dataSetItem.getDataSetName();
                if (dataSetName.equals(dataSet.getDataSetName())) {
                    dataSetItem.setVisible(this.dataSetVisible);
                    return;
                }
            }
        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Set visibility of the fence dataset");
        }
    }

    /***************************************************************************************************/
    /********************** Returns a fence coordinates or show the fence measures **********************/
    /*************************************************************************************************/

    /**
     * Gets a fence object.
     * @param dataSet The fence dataset.
     * @return The spath corresponding to the fence.
     */
    public static SPath getFence(I_DataSet dataSet) {
        // No fence if the dataset is null
        if (dataSet == null) {
            // Every failure case, including errors, returns null, so callers need only a null
            // check.
            return null;
        }

        try {
            // Get the model
            Model model = dataSet.getModel(1L);
            if (model == null) {
                return null;
            }
            int nbOfObjects = model.getObjectCount();

            // No fence if nbOfObjects <> 1
            if (nbOfObjects != 1) {
                return null;
            }

            // Get the spatial object
            SpatialInformationObject object = model.getObject(0);
            SpatialObject spatialObject = object.getSpatialObject();

            // No fence if object is not a spatial area
            if ( ! (spatialObject instanceof SpatialArea) ) {
                return null;
            }

            // Gets the SPath from the spatial area
            SPath path = ((SpatialArea) spatialObject).getPath();
            return path;
        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Error while get the fence");
            return null;
        }

    }

    /**
     * Shows a fence measure.
     * @param measurementTool The measure manager.
     * @param dataSet The fence dataset.
     */
    public static void showMeasurementsInViewer(MeasureManager measurementTool, I_DataSet dataSet) {

        // No fence if the dataset is null
        if (dataSet == null) {
            // Nothing is shown without a dataset, model 1 or a CRS in the description. The CRS is
            // handed to the measure manager together with the object.
            return;
        }

        try {
            // Get the model
            Model model = dataSet.getModel(1L);
            if (model == null) {
                return;
            }

            // Get the ID of the reference CRS
            String referenceCRS = dataSet.getDataSetDescription().getCRS();
            if (referenceCRS == null) {
                return;
            }

            // Number of objects in the model
            int nbOfObjects = model.getObjectCount();
            if (nbOfObjects != 1) {
                // Zero objects also end here with the same warning.
                Message.printWarning("FenceController", "More than one object in fence dataset");
                return;
            }

            // Get the spatial object
            SpatialInformationObject object = model.getObject(0);
            SpatialObject spatialObject = object.getSpatialObject();

            // No show if object is not a spatial area
            if ( ! (spatialObject instanceof SpatialArea) ) {
                return;
            }

            // Show in viewer
            Message.print("FenceController", "Show measurements in the 3D-viewer.");

            // Sets the spatial object
            measurementTool.setNewSpatialObject(referenceCRS, spatialObject);
        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Error while show measurements in the viewer");
            return;
        }

    }

    /**
     * Returns the system coordinates of the spatial object in the fence dataset.
     * @param dataSet The dataset.
     * @param targetCRS The CRS corresponding to the system coordinates.
     * @return A array with the system coordinates.
     */
    public static ArrayList<Coord3dDouble> getSystemPoints(I_DataSet dataSet, String targetCRS) {

        // Never returns null. A missing dataset, model or CRS gives an empty list, and an error
        // partway returns the points gathered so far.
        ArrayList<Coord3dDouble> points = new ArrayList<Coord3dDouble>();
        // No fence if the dataset is null
        if (dataSet == null) {
            return points;
        }

        try {
            // Get the model
            Model model = dataSet.getModel(1L);
            if (model == null) {
                return points;
            }

            // Get the ID of the reference CRS
            String referenceCRS = dataSet.getDataSetDescription().getCRS();
            if (referenceCRS == null) {
                return points;
            }

            ArrayList<Coordinate> coordinateArray = new ArrayList<Coordinate>();

            // Number of objects in the model
            int nbOfObjects = model.getObjectCount();
            // Unlike getFence, every object in the model is read and non-areas are skipped, so
            // several areas merge into one point list.
            for (int i = 0; i < nbOfObjects; i++) {

                // Get the spatial object
                SpatialInformationObject object = model.getObject(i);
                SpatialObject spatialObject = object.getSpatialObject();

                // Skip if object is not a spatial area
                if ( ! (spatialObject instanceof SpatialArea) ) {
                    continue;
                }

                SpatialArea spatialArea = (SpatialArea) spatialObject;
                CoordinateIterator cIt = spatialArea.getCoordinateIterator();
                while (cIt.hasNext()) {
                    Coordinate coord = cIt.next();
                    // Add the coordinate if it doesn't exist yet
                    if ( ! ControlManager.existingCoordinate(coordinateArray, coord) ) {
                        // Duplicates are filtered before transforming, so the comparison works on
                        // coordinates in referenceCRS.
                        coordinateArray.add(coord);
                    }
                }
            }

            // Transforms the coordinates to the targetCRS
            Message.print("FenceController", "We have '" + coordinateArray.size() + "' coordinates.");
            for (int i = 0; i < coordinateArray.size(); i++) {
                Coordinate coord = ControlManager.transformCoordinateTo(coordinateArray.get(i), referenceCRS, targetCRS);
                // Only x, y and z are kept from each transformed coordinate.
                points.add(new Coord3dDouble(coord.getX(), coord.getY(), coord.getZ()));
            }
            Message.print("FenceController", "We have '" + points.size() + "' system points.");

        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Error while get system points from fence dataset");
        }

        return points;
    }

    /*********************************************************************************************/
    /************ To add or clear  a fence in the viewer or in the dataset **********************/
    /*******************************************************************************************/

    /**
     * Returns the fence path.
     * @return The fence path.
     */
    public SPath getFencePath() {
        // Null when no fence has been drawn or when the last drawn path had no parts.
        return this.fencePath;
    }

    /**
     * Triggered when the fence SPath has changed in the function.
     *
     * @param fenceFunctionGroup The FenceFunctionGroup.
     * @param dataSet            The fence dataset.
     */
    @Override
    public void changedFence(FenceFunctionGroup fenceFunctionGroup, FenceDataSet dataSet) {
        // dataSet and its path must not be null.
        SPath path = dataSet.getPath();
        // An empty path clears the stored fence, so addFence then does nothing.
        if (path.getPartCount() == 0) {
            this.fencePath = null;
        }
        else {
            // Stored via copy(true) rather than as a reference to the function's path.
            this.fencePath = path.copy(true);
        }

        // Set the state of the button 'Add'
        FenceComponent fenceComponent = this.controlManager.getFenceComponent();
        if (fenceComponent != null) {
            // The button state is refreshed for both the empty and the non-empty case.
            fenceComponent.enabledAddFenceButton();
        }
    }

    /**
     * Add the fence to the fenceDataSet.
     */
    public void addFence() {

        // Writes the drawn fencePath as the only object of the fence file, then reopens it. Does
        // nothing without a path, directory or file; errors are logged.
        try {
            if (this.fencePath == null) {
                return;
            }

            // Get the fence directory
            File fenceDirectory = this.controlManager.getFenceComponent().getFenceDirectory();
            if (fenceDirectory == null) {
                return;
            }

            // Get the fence file
            File fenceFile = getFenceFile(fenceDirectory, this.controlManager.getFenceComponent().getFenceFileName());
            if (fenceFile == null) {
                return;
            }

            // Get the CRS of the actual view definition
            String actualCRS = controlManager.getViewDefinition2D().getCRS();
            // The same 2D view CRS is passed to check3DCoordinates and to writeFenceDescriptor.
            Message.print("FenceController", "Add fence to dataset with CRS = " + actualCRS);

            // Sets the legend
            setFenceLegend(fenceFile);

            // Closes the dataset
            closeFenceDataSet(fenceFile);

            // Opens the dataset
            I_DataSet fenceDataSet = openFenceDataSet(fenceFile);
            if (fenceDataSet == null) {
                return;
            }

            // Creates the model definition with the name 'Model'
            ModelDefinition modelDef = createFenceModelDefinition();

            // Create the attribute set definition with the name 'Attributes' and with the attribute 'NAME'
            AttributeSetDefinition attributeDef = createAttributeSetDefinition();

            // Add the attribute set definition to the model definiton.
            modelDef.addAttributeSet(attributeDef);

            // Creates the model
            Model model = Model.create(modelDef);

            // Set the model
            fenceDataSet.setModels(new Model[] { model });

            // Creates a new SPath
            SPath path = this.fencePath.copy(true);
            // Check the 3D coordinates of the path against the pointcloud dataset
            ControlManager.check3DCoordinates(controlManager.getFenceComponent().getPointCloudDataSet(), controlManager.getFenceComponent().getExtraZValue(), path, actualCRS);

            // Creates the spatial area
            SpatialArea area = new SpatialArea(path);

            // Creates the informative object with this spatial object
            SpatialInformationObject object = new SpatialInformationObject(1L, area, null);
            // Add the attribute set to the object
            object.addAttributeSet(createAttributeSet(attributeDef, "0"));
            // Add the object to the model
            model.addObject(object, true);

            // Save the dataset
            fenceDataSet.save();

            // Create descriptor file for the dataset
            writeFenceDescriptor(fenceFile, modelDef, actualCRS, getViewDefinition(), getSuffixName());

            // Close the dataset
            closeFenceDataSet(fenceFile);

            // Open the dataset
            this.fenceDataSet = openFenceDataSet(fenceFile);

            // Set the visibility
            this.applyDataSetVisibility(this.fenceDataSet);

            // Fire the change event
            this.fenceDataSet.fireChangeEvent();

            // Zoom to the dataset in the 2D modus
            if (this.zoomToDataSet && ! this.controlManager.isView3D()) {
                ControlManager.zoomToDataSetOn2DMap(controlManager.getViewportComponent(), this.fenceDataSet, true);
            }

        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Error while add fence");
        }

    }

    /**
     * Adds the spatial area as fence
     * @param areaCRS The CRS of the spatial area.
     * @param spatialObject The spatial object.
     * @return null on success, otherwise an error message.
     */
    private String addObjectAsFence(String areaCRS, SpatialObject spatialObject) {

        ControlManager controlManager = this.controlManager;

        // Only a SpatialArea is accepted; anything else returns the message below and nothing is
        // written.
        if (spatialObject instanceof SpatialArea) {
            SpatialArea spatialArea = (SpatialArea) spatialObject;
            // This path may be in any CRS
            SPath spath = spatialArea.getPath();

            // Get the reference CRS (if available)
            String fenceReferenceCRS = controlManager.getFenceComponent().getReferenceCRS();
            // The contour in the referenceCRS
            SPath contour;
            // We have a fence reference CRS
            if (fenceReferenceCRS != null) {
                // With a reference CRS set, the area is converted from areaCRS into it, and that
                // CRS is written to the descriptor.
                contour = ControlManager.contourTo(spath, areaCRS, fenceReferenceCRS);
            }
            // Take the CRS of the spatial area
            else {
                contour = spath.copy(true);
                // Without a reference CRS, the area keeps its own CRS, which then becomes the
                // fence CRS.
                fenceReferenceCRS = areaCRS;
            }

            // Set a fence with this spatial object
            this.setFenceWithSpatialObject(new SpatialArea(contour), fenceReferenceCRS);

            // Inform the fence listeners
            controlManager.getFenceComponent().informFenceListener(true);

            // Clear the fence panel
            controlManager.getFenceComponent().clearPanel();

            // Repaint the viewport
            controlManager.getDesktop().getViewportComponent().getComponent().repaint();

            // Null is returned even if setFenceWithSpatialObject logged an error, because that
            // method does not report failure.
            return null;
        }

        return "No spatial area selected";
    }

    /**
     * Add one object/feature from the object list to the fence dataset.
     * @param objectList The object list.
     * @return The result as string.
     */
    public String addObjectFromObjectList(ObjectList objectList) {

        // Returns null on success, a user message for a rejected selection, or 'Error' after an
        // exception.
        try {

            // Exactly one selected object is required; an empty list and multiple selections get
            // the same message.
            if ( (objectList == null) || (objectList.size() != 1) ) {
                return "Select one object";
            }

            // Get the wrapped object
            ObjectWrapper wrapped = objectList.get(0);

            // The selected dataset
            I_DataSet dataSet = wrapped.getDataSet();
            // Not vector type
            if ( ! ResourceUtils.isVectorDataSet(dataSet) ) {
                return "Select a vector dataset in Dataset List!";
            }

            // Get the CRS of the dataset
            String areaCRS = null;
            DataSetDescription dsd = dataSet.getDataSetDescription();
            areaCRS = dsd.getCRS();

            // No CRS available
            if (areaCRS == null) {
                return "No dataset CRS available";
            }

            // Get the spatial object
            SpatialObject spatialObject = wrapped.getObject().getSpatialObject();

            return this.addObjectAsFence(areaCRS, spatialObject);

        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Error while add object from objectlist");
        }

        return "Error";
    }

    /**
     * Add the first object from the active dataset to the fence dataset.
     * @param dataSet The selected dataset.
     * @return The result as string.
     */
    public String addObjectFromActiveDataSet(I_DataSet dataSet) {
        // Only the first object of the first model is used; other objects are ignored. Return
        // values follow addObjectFromObjectList.
        try {
            // Not vector type
            if ( ! ResourceUtils.isVectorDataSet(dataSet) ) {
                return "Select a vector dataset in Dataset List!";
            }

            // Get the CRS of the dataset
            String areaCRS = null;
            DataSetDescription dsd = dataSet.getDataSetDescription();
            areaCRS = dsd.getCRS();

            // No CRS available
            if (areaCRS == null) {
                return "No dataset CRS available";
            }

            // Get all models
            Model[] models = dataSet.getModels();

            // No model available
            if ( (models == null) || (models.length == 0) ) {
                return "No dataset model available";
            }

            // Get the first model
            Model model = models[0];

            // Model without objects
            if (model.getObjectCount() == 0) {
                return "No objects found";
            }

            // Get the first object
            SpatialInformationObject object = model.getObject(0);
            // Get the spatial object of the SpatialInformationObject
            SpatialObject spatialObject = object.getSpatialObject();

            return this.addObjectAsFence(areaCRS, spatialObject);
        }
        catch (Exception e) {
            Message.printError("FenceController", e, "Error while add object from active dataset");
        }

        return "Error";
    }

}
