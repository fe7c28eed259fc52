package com.torvibex.orbitx.uif.util.detection;

import com.torvibex.detection.DetectedGroup;
import com.torvibex.detection.detector.function.DetectorAttributeFunctionLibrary;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.attribute.MeasureAttributeFunctionLibrary;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * This class contains all required methods to allow the detection result to be added
 * on existing dataset (detected geometry right geometry type)
 */
final class AddFeaturesToDataSet {
    /** UIF desktop */
    private UIFDesktop desktop;

    
    /**
     * Create the class
     * @param desktop	Desktop
     */
    public AddFeaturesToDataSet (UIFDesktop desktop) {
        // Every lookup goes through this desktop at call time, so the recordable item can change
        // between a check and an add.
        this.desktop = desktop;
    }


    /**
     * Return true if there exists a recordable dataset
     * @return	True if there is a valid dataset that we can add
     */
    public final boolean hasRecordableDataSet () {
        // Get the recordable item
        ModelItem item = getRecordableItem();
        // True only if the list, a recordable item and its dataset all exist. Editability is not
        // checked here, so an add can still fail.
        if (item==null) return false;

        // If there is a dataset, return true
        if (item.getDataSet()!=null) return true;
        
        return false;
    }

    
    /**
     * Return the item that can be recorded
     * @return	Recordable item
     */
    private ModelItem getRecordableItem () {
        // Get the list
        DataSetList list = desktop.getDataSetList();
        // With no dataset list, nothing is recordable. Callers treat null as "cannot add".
        if (list==null) return null;
        
        // Select the recordable item
        ModelItem item = list.getRecordable();
        
        return item;
    }

    
    /**
     * Return true if the action can be enabled
     * @param	detectedGroup	Detected group
     * @return	True if we can enabled the results
     */
    public final boolean canEnableActions (DetectedGroup detectedGroup) {
        // For data treatment, we must have a detected group
        if (detectedGroup==null) return false;
        // Get the recordable item
        ModelItem item = getRecordableItem();
        // Only the spatial object types are compared. Editability, CRS and attribute sets are
        // checked later by the add methods.
        if (item==null) return false;

        // Get the model definition
        ModelDefinition model = item.getModel();
        if (model==null) return false;
        int st1 = model.getSpatialObjectType();
        
        // Get the classification result model details
        ModelDefinition classificationModel = detectedGroup.getModelDefinition();
        if (classificationModel==null) return false;
        int st2 = classificationModel.getSpatialObjectType();

        // Check geometry type (same types)
        if (st1 == st2) return true;
        
        // Finally...
        return false;
    }

    
    /**
     * Render the 2D and 3D viewers
     */
    private void renderViewers () {
        // Both viewers are rendered, so neither may be null here.
        desktop.getViewportComponent2D().render(true);
        desktop.getViewerComponent3D().render(true);
    }
    
    
    /**
     * Display the object inspector
     */
    private void showObjectInspector () {
    	ObjectInspector inspector = desktop.getObjectInspector();
    	// The inspector is optional. Nothing happens when it or its window is absent.
    	if (inspector!=null && inspector.getWindow()!=null) {
            inspector.getWindow().getWindow().setVisible(true);
    	}
    }

    
    /**
     * Detection results, add groups to existing dataset
     * @param	detectedGroups		Array of detected groups
     * @return	True if all groups have been stored
     */
    public final boolean addDetectedGroups (ArrayList<DetectedGroup> detectedGroups) {
        // Any exception becomes a logged false. Each failed check below returns before a
        // transaction is created.
        try {
            Message.print("AddFeaturesToDataSet", "Creating new objects to existing dataset (detected groups)");
            
            // Get the recordable item
            ModelItem item = getRecordableItem();
            if (item==null) {
                Message.printError("AddFeaturesToDataSet", "No recordable model to add");
                return false;
            }

            // Get the item dataset
            I_DataSet dataSet = item.getDataSet();
            if (dataSet==null) {
                Message.printError("AddFeaturesToDataSet", "No recordable dataset to add");
                return false;
            }
            
            // Check for edition mode
            if (!dataSet.isContentEditable()) {
                Message.printError("AddFeaturesToDataSet", "The dataset is not editable");
                return false;
            }

            // Get the model definition
            ModelDefinition model = item.getModel();
            if (model==null) {
                Message.printError("AddFeaturesToDataSet", "No model definition to add");
                return false;
            }
            
            // Get the dataset CRS
            String crs = dataSet.getDataSetDescription().getCRS();
            // The dataset description must not be null; only a null CRS is reported.
            if (crs==null) {
                Message.printError("AddFeaturesToDataSet", "No dataset CRS");
                return false;
            }
            
            // Get the measure manager
            MeasureManager measureManager = desktop.getMeasureManager();

            // Create a transaction to store the object
            Transaction transaction = new Transaction(desktop.getDataSetEditor(), "Add to DataSet (group)", new ObjectWrapper[0]);
            
            // Get spatial type and coordinate model
            int st = model.getSpatialObjectType();
            // The dataset's coordinate model. Every converted geometry is changed to it before
            // being stored.
            CoordinateModel cm = model.getCoordinateModel();
            
            // Transform all detected groups
            Message.print("AddFeaturesToDataSet", "Number of detected groups : "+detectedGroups.size());
            // Creates one new object per group. It gets the group's own geometry and one attribute
            // set per detected feature of that group.
            for (int i=0; i<detectedGroups.size(); i++) {
                // Get a detection result
                DetectedGroup detectedGroup = detectedGroups.get(i);
                
                // Get the stored model definition
                ModelDefinition classificationModel = detectedGroup.getModelDefinition();
                
                // Get the spatial type of the detected group
                int st2 = classificationModel.getSpatialObjectType();
                
                // Check for same types
                if (st!=st2) {
                    // A mismatched group is only logged and skipped; the other groups are still
                    // added.
                    Message.printError("AddFeaturesToDataSet", "Wrong spatial type : "+st+" <==> "+st2);
                    continue;
                }
                
                // Get the spatial and transform it (detected geometries are in EPSG:3395)
                SpatialInformationObject spatialInformationObject = detectedGroup.getSpatialInformationObject();
                SpatialObject spatialObject = spatialInformationObject.getSpatialObject();
                // Reprojected into the dataset CRS first, then given the dataset's coordinate
                // model. The returned object is the one kept.
                spatialObject = spatialObject.transformCRS ("3395", crs);
                spatialObject.changeCoordinateModel(cm);
                
                // Create and set spatial info
                SpatialInformationObject _spatialInformationObject = new SpatialInformationObject (0L, spatialObject, null);

                // Store it !
                Message.print("AddFeaturesToDataSet", "Adding new object (crs '"+crs+"')");
                
                // Create default attribute set (taken from model definition)
                AttributeSetDefinition asd = model.findAttributeSet("Attributes");
                // The set named Attributes is preferred, else the first set. With no sets at all,
                // the object gets no attributes and no detector or measure values.
                if (asd==null && model.getAttributeSetCount()>0) asd = model.getAttributeSet(0);
                
                // An attribute set has been found ?
                if (asd!=null) {               
                    // Get the list of features
                    ArrayList<SpatialInformationObject> detectedFeatures = detectedGroup.getObjects();
                    Message.print("AddFeaturesToDataSet", "Number of detected features : "+detectedFeatures.size());

                    // Read all features
                    for (int j=0; j<detectedFeatures.size(); j++) {
                        // Get information about the detected feature
                        SpatialInformationObject detectedFeature = detectedFeatures.get(j);

                        // Create attribute set, use template to write attributes
                        AttributeSet attributeSet = AttributeSet.createDefault (asd, j);

                        // Set detector values
                        Message.print("AddFeaturesToDataSet", "Set detector values with detected feature");
                        // Values go into this feature's own set, created from index j. All of
                        // these sets end up on the same new object.
                        DetectorAttributeFunctionLibrary.setDetectorValues(classificationModel, detectedFeature, model, _spatialInformationObject, attributeSet, true);

                        // Set measurement values
                        Message.print("AddFeaturesToDataSet", "Set measure values with detected feature");
                        // Measures are taken from the detected feature in its source CRS 3395, not
                        // from the reprojected geometry.
                        MeasureAttributeFunctionLibrary.setMeasureValues(measureManager, model, "3395", detectedFeature, attributeSet, true);
                        
                        // STORE the attribute set !
                        _spatialInformationObject.addAttributeSet(attributeSet);
                    }
                }
                
                // Create the new object
                NewObject newObject = new NewObject (new ObjectWrapper (
                        dataSet, 
                        model, 
                        _spatialInformationObject
                ));

                // Store it for later !
                Message.print("AddFeaturesToDataSet", "Add new object to the transaction list");
                // Nothing is written until the single commit after the loop.
                transaction.getNewList().add(newObject);
            }
            
            // Commit all changes !
            Message.print("AddFeaturesToDataSet", "Commit transaction");
            // One commit covers all groups. An exception before this line means commit is never
            // called.
            CommitResult result = transaction.commit();
            ObjectWrapper[] wrappers = result.getNewObjects();
            // An empty result counts as failure, even though commit returned normally.
            if (wrappers.length==0) {
                Message.printError("AddFeaturesToDataSet", "Unable to get the result objects");
                return false;
            }
            
            // Get the result object wrappers
            wrappers = result.getNewObjects();

            // Log
            Message.print("AddFeaturesToDataSet", "Number of new added objects are : "+wrappers.length);
            
            // Select them in the selection manager (to be highlight)
            desktop.getSelectionManager().getSelectedObjects().replace(wrappers);
            
            // Show object inspector if any
            showObjectInspector();
            
            // Render viewers
            renderViewers();

            // True means the commit returned objects, not that every group was added. Skipped
            // groups are only logged.
            return true;
        }
        catch (Exception ex) {
            Message.printError("AddFeaturesToDataSet", ex, "Error while adding detected groups to existing dataset");
            return false;
        }
    }
    

    /**
     * Feature detection results, add features to existing dataset
     * @param	detectedGroup			Group the features belongs to
     * @param	detectedFeatures		Array of detected features
     * @return	True if all features have been stored, false if a problem has occured
     */
    public final boolean addDetectedFeatures (DetectedGroup detectedGroup, ArrayList<SpatialInformationObject> detectedFeatures) {
        // Runs the same checks as addDetectedGroups, but creates one new object per detected
        // feature instead of one per group.
        try {
            Message.print("AddFeaturesToDataSet", "Creating new objects to existing dataset (detected features)");
            
            // Check the detected group
            if (detectedGroup==null) {
                Message.printError("AddFeaturesToDataSet", "No detected group");
                return false;
            }
            
            // Get the recordable item
            ModelItem item = getRecordableItem();
            if (item==null) {
                Message.printError("AddFeaturesToDataSet", "No recordable model to add");
                return false;
            }

            // Get the dataset
            I_DataSet dataSet = item.getDataSet();
            if (dataSet==null) {
                Message.printError("AddFeaturesToDataSet", "No recordable dataset to add");
                return false;
            }
            
            // Check the dataset edition
            if (!dataSet.isContentEditable()) {
                Message.printError("AddFeaturesToDataSet", "The dataset is not editable");
                return false;
            }

            // Get the model definition
            ModelDefinition model = item.getModel();
            if (model==null) {
                Message.printError("AddFeaturesToDataSet", "No model definition to add");
                return false;
            }
            
            // Get the dataset CRS
            String crs = dataSet.getDataSetDescription().getCRS();
            if (crs==null) {
                Message.printError("AddFeaturesToDataSet", "No dataset CRS");
                return false;
            }
            
            // Get the measure manager
            MeasureManager measureManager = desktop.getMeasureManager();

            // Create a transaction to store the object
            Transaction transaction = new Transaction(desktop.getDataSetEditor(), "Add to DataSet (feature)", new ObjectWrapper[0]);
            
            // Get spatial type and coordinate model
            int st = model.getSpatialObjectType();
            CoordinateModel cm = model.getCoordinateModel();

            // Number of detected features
            Message.print("AddFeaturesToDataSet", "Number of detected features : "+detectedFeatures.size());
            
            // Read all features
            for (int j=0; j<detectedFeatures.size(); j++) {
                // Get information about the detected feature
                SpatialInformationObject detectedFeature = detectedFeatures.get(j);

                // Get the model definiton of the detector group
                ModelDefinition classificationModel = detectedGroup.getModelDefinition();
                
                // Get its spatial type and compare it with those of the model definition
                int st2 = classificationModel.getSpatialObjectType();
                // The group's model is the same for every feature, so either every feature passes
                // this check or every one is skipped.
                if (st!=st2) {
                    Message.printError("AddFeaturesToDataSet", "Wrong spatial type : "+st+" <==> "+st2);
                    continue;
                }
                
                // Get the spatial object and transform it (detected geometries are in EPSG:3395)
                SpatialObject spatialObject = detectedFeature.getSpatialObject();
                // Reprojected into the dataset CRS, then given the dataset's coordinate model.
                spatialObject = spatialObject.transformCRS ("3395", crs);
                spatialObject.changeCoordinateModel(cm);
                
                // Create the new spatial information object
                SpatialInformationObject _spatialInformationObject = new SpatialInformationObject (0L, spatialObject, null);

                // Store it !
                Message.print("AddFeaturesToDataSet", "Adding new object (crs '"+crs+"')");
                
                // Create default attribute set (taken from model definition)
                AttributeSetDefinition asd = model.findAttributeSet("Attributes");
                if (asd==null && model.getAttributeSetCount()>0) asd = model.getAttributeSet(0);

                // Add the default attribute set
                if (asd!=null) {
                    // Each object gets one default set. The detector and measure calls below
                    // receive null instead of a set.
                    AttributeSet attributeSet = AttributeSet.createDefault (asd, 0L);
                    _spatialInformationObject.addAttributeSet(attributeSet);
                }

                // Set detector values
                Message.print("AddFeaturesToDataSet", "Set detector values with detected feature");
                DetectorAttributeFunctionLibrary.setDetectorValues(classificationModel, detectedFeature, model, _spatialInformationObject, null, true);

                // Set measurement values
                Message.print("AddFeaturesToDataSet", "Set measure values with detected feature");
                // Measures are taken from the new object in the dataset CRS.
                MeasureAttributeFunctionLibrary.setMeasureValues(measureManager, model, crs, _spatialInformationObject, null, true);
                        
                // Create the new object
                NewObject newObject = new NewObject (new ObjectWrapper (
                        dataSet, 
                        model, 
                        _spatialInformationObject
                ));

                // Store it for later !
                Message.print("AddFeaturesToDataSet", "Add new object to the transaction list");
                // Only queued here; all objects are committed together below.
                transaction.getNewList().add(newObject);
            }
            
            // Commit all changes !
            Message.print("AddFeaturesToDataSet", "Commit transaction");
            CommitResult result = transaction.commit();
            ObjectWrapper[] wrappers = result.getNewObjects();
            if (wrappers.length==0) {
                Message.printError("AddFeaturesToDataSet", "Unable to get the result objects");
                return false;
            }
            
            // Get the result object wrappers
            wrappers = result.getNewObjects();
            // Log
            Message.print("AddFeaturesToDataSet", "Number of new added objects are : "+wrappers.length);
            
            // Select them in the selection manager (to be highlight)
            desktop.getSelectionManager().getSelectedObjects().replace(wrappers);
            
            // Show object inspector if any
            showObjectInspector();
            
            // Render viewers
            renderViewers();
            
            // True once the commit returns any object. Skipped features are only logged.
            return true;
        }
        catch (Exception ex) {
            Message.printError("AddFeaturesToDataSet", ex, "Error while adding detected groups to existing dataset");
            return false;
        }
    }
    

}
