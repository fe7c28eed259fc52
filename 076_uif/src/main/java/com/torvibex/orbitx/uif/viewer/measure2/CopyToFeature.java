/*
 * Turns the current measurement into new features of the recordable dataset and, for point models,
 * copies detected features as new point objects. The class listens to the measure manager and the
 * dataset list. Each measure event stores the position or object, its CRS and a mode ("point" or
 * "object"), and each such event or recordable change re-runs updateActionStates to enable or
 * disable the two tool actions. When an action fires, actionPerformed runs addNewObjects or
 * addPointObjects: they re-check the recordable dataset, build spatial objects in the dataset CRS
 * (transforming and snapping coordinates), give each a default attribute set, commit them in one
 * transaction, then patch object ids and pole attachment fields, select the new objects and
 * repaint the views. getRecordableDataSet also stores the model item that the later steps read, so
 * it has to run before them.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.detector.function.DetectorAttributeFunctionLibrary;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.functions.attribute.StandardAttributeFunctions;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.attribute.MeasureAttributeFunctionLibrary;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.clipboard.ClipboardUtil;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Helps to instantiate a new feature. 
 * 
 */
public final class CopyToFeature
    implements DataSetList.Listener, MeasureListener, ToolAction.Listener {

    /**
     * The attribute OG_OBJ_ID (for object identifier)
     */
    public static String OG_OBJ_ID = "OG_OBJ_ID";
	
    /**
     * The desktop.
     */
    private UIFDesktop desktop;
    /**
     * The measure manager to listen for.
     */
    private MeasureManager measureManager;
    /**
     * The measure attribute function library to test.
     */
    private MeasureAttributeFunctionLibrary measureAttributeLibrary;
    /**
     * The detector attribute function library to test.
     */
    private DetectorAttributeFunctionLibrary detectorAttributeLibrary;
    /**
     * The standard functions to check.
     */
    private StandardAttributeFunctions standardFunctions;
    /**
     * Create the new measured object as addable in the recordable model.
     */
    private ToolAction copyToFeatureAction;
    /**
     * Create the new points object(s) of the detection as addable to the recordable model.
     */
    private ToolAction copyPointsAction;
    /**
     * The dataset list.
     */
    private DataSetList dataSetList;
    /**
     * The selected model item on copying action.
     */
    private ModelItem modelItem;
    /**
     * The measure mode.
     */
    private String measureMode;
    /**
     * The measured point.
     */
    private Coord3dDouble measurePosition;
    /**
     * The measured object.
     */
    private SpatialObject measureObject;
    /**
     * The measured CRS.
     */
    private String measureCRS;

    /**
     * Initialize.
     * 
     * @param desktop The desktop.
     */
    public CopyToFeature(final UIFDesktop desktop) {
        super();
        this.desktop = desktop;
        // The manager is fetched once and kept, so remove() unregisters from this same instance
        // rather than looking it up again.
        this.measureManager = this.desktop.getMeasureManager();
        this.measureAttributeLibrary = new MeasureAttributeFunctionLibrary();
        this.detectorAttributeLibrary  = new DetectorAttributeFunctionLibrary();
        this.standardFunctions = new StandardAttributeFunctions();
        // Both actions use this object as their listener, so actionPerformed tells them apart by
        // object identity. Each starts disabled and only updateActionStates turns it on once
        // something copyable exists.
        this.copyToFeatureAction = ToolActionFactory.create("copy_to_feature", "core_uif.measure.button.copy_to_feature", "Copy to Feature", 
        		null, this);
        // Besides being returned by the getters, each action is added to the desktop keyboard
        // manager.
        this.desktop.getKeyboardManager().add(this.copyToFeatureAction);
        this.copyToFeatureAction.setEnabled(false);
        this.copyPointsAction = ToolActionFactory.create("copy_points", "core_uif.measure.button.copy_points", "Copy Points", 
        		null, this);
        this.desktop.getKeyboardManager().add(this.copyPointsAction);
        this.copyPointsAction.setEnabled(false);
        // From here on measuredPositions, measuredObject and changedRecordableItem are the events
        // that recompute the enabled state of both actions.
        this.measureManager.addMeasureListener(this);
        this.dataSetList = this.desktop.getDataSetList();
        // The desktop may have no dataset list. Then getRecordableDataSet returns null,
        // updateActionStates bails out and both actions stay disabled.
        if (this.dataSetList != null) {
            this.dataSetList.addListener(this);
        }
    }

    /**
     * Called by the desktop to remove listening for different classes.
     */
    public void remove() {
        // Undoes the registrations made in the constructor. The dataset list is read from the
        // desktop again before it is unregistered.
        this.measureManager.removeMeasureListener(this);
        this.dataSetList = this.desktop.getDataSetList();
        if (this.dataSetList != null) {
            this.dataSetList.removeListener(this);
        }
    }

    /**
     * Returns the Copy-to-feature action.
     * 
     * @return The action.
     */
    public ToolAction getActionCopyToFeature() {
        return this.copyToFeatureAction;
    }

    /**
     * Returns the Copy-to-points action.
     * 
     * @return The action.
     */
    public ToolAction getActionCopyPoints() {
        return this.copyPointsAction;
    }

    /**
     * Look for the recordable dataset.
     *
     * @return The dataset.
     */
    private I_DataSet getRecordableDataSet() {
        // Returns null when there is no list or no recordable item. Otherwise it returns the
        // dataset of the recordable model item.
        if (this.dataSetList == null) {
            return null;
        }
        // Side effect: modelItem is overwritten on every call. getSpatialObjectType, addNewObjects
        // and addPointObjects read the model from this field, so this call must come first in each
        // of them.
        this.modelItem = this.dataSetList.getRecordable();
        if (this.modelItem == null) {
            return null;
        }
        return this.modelItem.getDataSet();
    }
    
    /**
     * Look for the spatial object type of the model.
     *
     * @param dataSet The dataset.
     *
     * @return The spatial object type (-1 if not found).
     */
    private int getSpatialObjectType(final I_DataSet dataSet) {
        try {
            // The dataset is only null-checked. The model comes from modelItem, which the
            // preceding getRecordableDataSet call has just set.
            if (dataSet == null || this.modelItem == null) {
                return -1;
            }
            final ModelDefinition modelDefinition = this.modelItem.getModel(); 
            if (modelDefinition == null) {
                return -1;
            }
            // Callers compare this value with SpatialPoint.TYPE, SpatialLine.TYPE and
            // SpatialArea.TYPE to choose which copies are allowed.
            return modelDefinition.getSpatialObjectType();
        } catch (Exception e) {
            // An exception from the model is logged and mapped to -1, the same as a missing model,
            // so updateActionStates simply leaves both actions disabled.
            Message.printError("CopyToFeature", e, "Get spatial object type");
        }
        return -1;
    }
    
    /**
     * This method is called when a position is measured.
     * Implements MeasureListener.
     *
     * @param measureManager The measure manager.
     */
    @Override
    public void measuredPositions(final MeasureManager measureManager) {
        // Only the position and CRS are replaced, and a previously stored measureObject is kept.
        // The mode set below decides which of the two is used later.
        this.measurePosition = measureManager.getMeasurePosition();
        this.measureCRS = measureManager.getMeasureCRS();
        if (this.measurePosition != null) {
            // Mode "point" routes updateActionStates and addNewObjects to measurePosition. A null
            // position clears the mode, so outside box mode copyToFeature cannot be enabled.
            this.measureMode = "point";
        } else {
            this.measureMode = null;
        }
        // Every measurement event recomputes both action states from scratch instead of patching
        // the previous state.
        this.updateActionStates();
    }

    /**
     * This method is called when an object is measured.
     * Implements MeasureListener.
     *
     * @param measureManager The measure manager.
     */
    @Override
    public void measuredObject(final MeasureManager measureManager) {
        // Mirrors measuredPositions: the object and CRS are replaced, while any stored
        // measurePosition stays as it was.
        this.measureObject =
            measureManager.getMeasureObject();
        this.measureCRS = measureManager.getMeasureCRS();
        if (this.measureObject != null) {
            // Mode "object" makes the later steps read measureObject. A null object clears the
            // mode.
            this.measureMode = "object";
        } else {
            this.measureMode = null;
        }
        this.updateActionStates();
    }

    /**
     * Start, stop and the other measure events below leave the stored measurement and the action
     * states as they are.
     */
    @Override
    public void startedMeasure(final MeasureManager measureManager) {
        // Nothing to do. 
    }
    
    @Override
    public void stoppedMeasure(final MeasureManager measureManager) {
        // Nothing to do. 
    }
    
    /**
     * Among the dataset list events, only changedRecordableItem affects the copy actions. The
     * others are no-ops.
     */
    @Override
    public void changedItems(final DataSetList dataSetList) {
        // Nothing to do. 
    }

    /**
     * The recordable item has changed: update the action states.
     */
    @Override
    public void changedRecordableItem(final DataSetList dataSetList, final DataSetListItem dataSetListItem) {
        // A new recordable item can change editability and the model's spatial type, so both
        // actions are evaluated again.
        this.updateActionStates();
    }

    @Override
    public void changedSelectedItem(final DataSetList dataSetList, final DataSetListItem sheetItem) {
        // Nothing to do. 
    }
    
    @Override
    public void changedItem(final DataSetList dataSetList, final int i, final DataSetListItem dataSetListItem) {
        // Nothing to do. 
    }

    /**
     * A two-argument variant that also does nothing.
     */
    public void changedItem(final DataSetList dataSetList, final DataSetListItem dataSetListItem) {
        // Nothing to do. 
    }

    @Override
    public void moved(final DataSetList dataSetList, final DataSetListItem dataSetListItem) {
        // Nothing to do. 
    }

    @Override
    public void save(final DataSetList dataSetList, final DataSetListItem dataSetListItem) {
        // Nothing to do. 
    }
    
    @Override
    public void showContextMenu(final DataSetList dataSetList, final DataSetListItem item, final Component component, final int x
            , final int y) {
        // Nothing to do. 
    }

    /**
     * Per-viewer point measurements are not stored here. The snapping helpers read them directly
     * from the measure manager's list when a copy runs.
     */
    @Override
    public void measuredPoint(final MeasureManager measureManager, final ViewerMeasurement viewerMeasurement) {
        // Nothing to do. 
    }

    @Override
    public void replaceMeasure(final MeasureManager measureManager) {
        // Nothing to do. 
    }

    @Override
    public void deactivatingMeasureFunction(final MeasureManager measureManager) {
        // Nothing to do. 
    }
    
    /**
     * Enable the actions according to the recordable dataset and the
     * measure state.
     * Spatial object types: 1 = point, 5 = line, 6 = area.
     */
    private void updateActionStates() {
        // Both actions are disabled first, so every early return below leaves them off. At most
        // one branch then turns copyToFeature back on.
        this.copyToFeatureAction.setEnabled(false);
        this.copyPointsAction.setEnabled(false);
        // This call also refreshes modelItem, which getSpatialObjectType reads just below.
        I_DataSet dataSet = this.getRecordableDataSet();
        if (dataSet == null) {
            Message.printWarning("CopyToFeature", "No recordable dataset!");
            return;
        }
        // A dataset whose content is not editable cannot receive new rows, so both actions stay
        // off.
        if (!dataSet.isContentEditable()) {
            Message.printError("CopyToFeature", "The dataset is not editable");
            return;
        }
        // A negative type means no model or a failure while reading it.
        int spatialObjectType = this.getSpatialObjectType(dataSet);
        if (spatialObjectType < 0) {
            Message.printWarning("CopyToFeature", "No spatial object type!");
            return;
        }
        
        // Copy Points depends only on a point model and on the manager having results. It is
        // decided before, and independently of, the measure mode checks below.
        if (spatialObjectType == SpatialPoint.TYPE) {
            this.copyPointsAction.setEnabled(this.measureManager.hasResults());
        }

        // Box measuring takes precedence over measureMode, and every path through this branch
        // returns.
        if (this.measureManager.isMeasureFunctionBox()) {
            // In multi-part mode any non-empty list of parts is enough, whatever the model type.
            // The CRS argument is null here, whereas addNewObjects passes the destination CRS.
            if (this.measureManager.getCopyMultipleParts()) {
                ArrayList<SpatialObject> list = this.measureManager.getSpatialObjects(spatialObjectType, null);
                if (list != null && list.size() > 0) {
                    Message.print("CopyToFeature", "Has multiple spatial-objects from type : " + spatialObjectType);
                    this.copyToFeatureAction.setEnabled(true);
                }
                return;
            }
            // For a single box result only point, line and area models qualify, and the manager
            // must return one object for that type.
            if (spatialObjectType == SpatialPoint.TYPE
                    || spatialObjectType == SpatialLine.TYPE
                    || spatialObjectType == SpatialArea.TYPE) {
                SpatialObject spatialObject = this.measureManager.getSpatialObject2(spatialObjectType, null);
                if (spatialObject != null) {
                    Message.print("CopyToFeature", "Has box spatial-object from type : " + spatialObjectType);
                    this.copyToFeatureAction.setEnabled(true);
                }
                return;
            }
            // Any other model type cannot take a box result.
            Message.printWarning("CopyToFeature", "No BOX type!");
            return;
        }

        // Outside box mode, a prior measuredPositions or measuredObject event must have set the
        // mode.
        if (this.measureMode == null) {
            Message.printWarning("CopyToFeature", "No measure mode!");
            return;
        }
        
        // Point mode checks multi-part first. Otherwise the single position needs a CRS, a point
        // model and an active point measure function.
        if (this.measureMode.equals("point")) {
            if (this.measureManager.getCopyMultipleParts()) {
                ArrayList<SpatialObject> list = this.measureManager.getSpatialObjects(spatialObjectType, null);
                if (list != null && list.size() > 0) {
                    Message.print("CopyToFeature", "Has multiple spatial-objects from type : " + spatialObjectType);
                    this.copyToFeatureAction.setEnabled(true);
                }
                return;
            }
            // A null position should not occur with mode "point", but it is checked before it is
            // used.
            if (this.measurePosition == null) {
                Message.printWarning("CopyToFeature", "No measure-point!");
                return;
            }
            if (this.measureCRS == null) {
                Message.printWarning("CopyToFeature", "No measure-CRS!");
                return;
            }
            // Example: a line model with a measured position fails this test, logs the warning and
            // leaves the action disabled.
            if (spatialObjectType == SpatialPoint.TYPE 
                        && this.measureManager.isMeasureFunctionPoint()) {
                this.copyToFeatureAction.setEnabled(true);
                return;
            }
            Message.printWarning("CopyToFeature", "No POINT type!");
            return;
        }
        
        // Object mode accepts a line model with the line function, an area model with the area
        // function, or a point model with the point function. Any other pairing stays disabled.
        if (this.measureMode.equals("object")) {
            if (this.measureManager.getCopyMultipleParts()) {
                ArrayList<SpatialObject> list = this.measureManager.getSpatialObjects(spatialObjectType, null);
                if (list != null && list.size() > 0) {
                    Message.print("CopyToFeature", "Has multiple spatial-objects from type : " + spatialObjectType);
                    this.copyToFeatureAction.setEnabled(true);
                }
                return;
            }
            // After the multi-part check, the single measured object and its CRS must both be
            // present.
            if (this.measureObject == null) {
                Message.printWarning("CopyToFeature", "No measure-object!");
                return;
            }
            if (this.measureCRS == null) {
                Message.printWarning("CopyToFeature", "No measure-CRS!");
                return;
            }
            if (spatialObjectType == SpatialLine.TYPE 
                        && this.measureManager.isMeasureFunctionLine()) {
                this.copyToFeatureAction.setEnabled(true);
                return;
            }
            if (spatialObjectType == SpatialArea.TYPE 
                        && this.measureManager.isMeasureFunctionArea()) {
                this.copyToFeatureAction.setEnabled(true);
                return;
            }
            if (spatialObjectType == SpatialPoint.TYPE 
                    && this.measureManager.isMeasureFunctionPoint()) {
            	this.copyToFeatureAction.setEnabled(true);
            	return;
            }
            Message.printWarning("CopyToFeature", "No LINE/AREA type!");
            return;
        }
        
        // Reached only for a mode other than "point" or "object". The measure events set only
        // those two values or null.
        Message.printWarning("CopyToFeature", "Unknown measure mode " + this.measureMode);
    }
    
    /**
     * Transform the specified coordinate.
     *
     * @param crsFrom The CRS to transform.
     * @param crsTo The CRS destination.
     * @param coordinate The coordinate to transform.
     *
     * @return The transformation result.
     */
    private static Coordinate transformCoordinate(final String crsFrom, final String crsTo, final Coordinate coordinate) {
        // When the CRS strings are equal, the result of coordinate.copy() is returned and no
        // transform is applied.
        Coordinate result = coordinate.copy();
        if (crsFrom.equals(crsTo)) {
            return result;
        }
        // When the CRS differ, the result is null unless Transform.canTransform accepts the pair.
        // Callers treat null as a failed transformation and cast a non-null result to
        // Coord3dDouble.
        result = null;
        if (Transform.canTransform(crsFrom, crsTo)) {
            CRSTransform crsTransform = new CRSTransform(crsFrom, crsTo);
            result = crsTransform.transform(coordinate);
        }
        return result;
    }
    
    /**
     * Update the object id values in the specified object wrapper(s).
     *
     * @param attributeSetDefinition The attribute definition.
     * @param objectWrappers The object wrapper(s).
     */
    private static void updateObjectIds(final AttributeSetDefinition attributeSetDefinition
    		, final ObjectWrapper[] objectWrappers) {
    	// The whole update is wrapped so that a failure is only logged. The objects committed by
    	// the transaction are not rolled back.
    	try {
	    	// Check objects
	        if (objectWrappers == null || objectWrappers.length == 0) {
	            return;
	        }
	        // Check attribute set
	        if (attributeSetDefinition == null) {
	            return;
	        }
            // Get index of the attribute
            int indexOg1d = attributeSetDefinition.indexOf(OG_OBJ_ID);
            if (indexOg1d < 0) {
            	return;
            }
            // Update object id's
	        for (int i = 0; i < objectWrappers.length; i++) {
	            ObjectWrapper objectWrapper = objectWrappers[i];
	            // The wrappers come from the commit result. The value written is each wrapper's
	            // getObjectId, narrowed to int by the cast below.
	            SpatialInformationObject spatialInformationObject = objectWrapper.getObject();
	            AttributeSet attributeSet = spatialInformationObject.getAttributeSet(objectWrapper.getRawDataSet(), 
	            		objectWrapper.getModelDefinition(), attributeSetDefinition);
	            // An object without this attribute set is skipped, which happens when the set was
	            // not created because the definition did not ask for one.
	            if (attributeSet != null) {
	            	long newObjectId = objectWrapper.getObjectId();
                    int newObjectIdAsInteger = (int) newObjectId;
                    Message.print("CopyToFeature", "Updating '" + OG_OBJ_ID + "' with value : " + newObjectIdAsInteger);
                    attributeSet.setObject(attributeSetDefinition, indexOg1d, newObjectIdAsInteger);
	            }
	        }
    	} catch (Exception e) {
			Message.printError("CopyToFeature", e, "Error while updating '" + OG_OBJ_ID + "'");
		}
    }
    

    /**
     * Update the Pole Attachments fields.
     *
     * @param attributeSetDefinition The attribute definition.
     * @param objectWrappers The object wrapper(s). The number elements should be 2 at least.
     * The split index is between -1 and 2. So, 3 objects at most are handled as pole points
     * (i.e. top of the pole, bottom of the pole and measured point).
     * @param dataSetDescription The description of the dataset where these objects will be added.
     */
    private static void updatePoleAttachments(final AttributeSetDefinition attributeSetDefinition
    		, final ObjectWrapper[] objectWrappers, final DataSetDescription dataSetDescription) {
    	
        // A null array returns before the try. A single object returns inside it, because pole
        // splitting needs at least two objects.
        if (objectWrappers == null) {
        	return;
        }
    	try {
	    	// Check objects
	        if (objectWrappers.length <= 1) {
	            return;
	        }

	        // Check attribute set
	        if (attributeSetDefinition == null) {
	        	return;
	        }

	        // Check data type (an unknown data type is handled too)
	        String dataType = dataSetDescription.getDataType();
	        // Only pole-attachment datasets are processed, but a null data type is let through and
	        // handled as well.
	        if (dataType != null && !dataType.equals(DetectorManager.FEATURETYPE_POLE_ATTACHMENT)) {
	            return;
	        }
	        
            // Get index of the attributes
            String clearancesAttribute = DetectionAttributes.getFD(FeatureAttributes.CLEARANCES);
            int indexClearances = attributeSetDefinition.indexOf(clearancesAttribute);
            String typesAttribute = DetectionAttributes.getFD(FeatureAttributes.TYPES);
            int indexTypes = attributeSetDefinition.indexOf(typesAttribute);
            
            // We don't need to split clearances/types if the attributes does not exist in the layer
            if (indexClearances < 0 && indexTypes < 0) {
                return;
            }

            Message.print("CopyToFeature", "Update attribute 'Pole Attachments' with '" 
                                    + objectWrappers.length + "' objects");
            
            // Get indexes for parent_soid (if exists)
            int indexParent = attributeSetDefinition.indexOf(DetectionAttributes.getFD(FeatureAttributes.PARENT_SOID));
            Message.print("CopyToFeature", "Index " + FeatureAttributes.PARENT_SOID + " = " + indexParent);
            
            // Get indexes for child_type (if exists)
            int indexChildType = attributeSetDefinition.indexOf(DetectionAttributes.getFD(FeatureAttributes.CHILD_TYPE));
            Message.print("CopyToFeature", "Index " + FeatureAttributes.CHILD_TYPE + " = " + indexChildType);
            
            // Compute split index
            int indexSplit = -1;
            
            // Are the pole measured saved?
            boolean saveBottomPoleMeasured = ParametersUtils.savePole();
            Message.print("CopyToFeature", "Save pole measured : " + saveBottomPoleMeasured);
            if (saveBottomPoleMeasured) { // Yes
                indexSplit = 0;
            }
            
            // Are the pole bottom saved?
            boolean saveBottomPole = ParametersUtils.savePoleBottom();
            Message.print("CopyToFeature", "Save pole bottom : " + saveBottomPole);
            if (saveBottomPole) { // Yes
                indexSplit++;
            }
            
            // Are the pole top saved?
            boolean saveTopPole = ParametersUtils.savePoleTop();
            Message.print("CopyToFeature", "Save pole top : " + saveTopPole);
            if (saveTopPole) { // Yes
                indexSplit++;
            }

            Message.print("CopyToFeature", "Split index = " + indexSplit);
            
            // Object id of the first object (parent of all others)
            long saveObjectId = -1;
            
            // Information about pole
            boolean bottomPoleMeasuredDone = false;
            // These flags give out child types in the fixed order measured, bottom, top, each at
            // most once. The pole objects are therefore expected in that order in the array.
            boolean bottomPoleDone = false;
            boolean topPoleDone = false;
            
            // Information about attachment
            int attachmentIndex = 0;
            
            // Copy pole measured, top pole attachments and bottom pole attachments
    	    for (int i = 0; i < objectWrappers.length; i++) {
	            // Objects up to indexSplit are pole points and receive only a parent id and a
	            // child type. Later objects are attachments.
	            ObjectWrapper objectWrapper = objectWrappers[i];
	            SpatialInformationObject spatialInformationObject = objectWrapper.getObject();
	            
	            // Update attributes
	            if (i <= indexSplit) {
	                
	                // The first object is the parent.
	                if (i == 0) {
	                    // The object at index 0 is read before any parent value is written, so it
	                    // also stores its own id as parent.
	                    saveObjectId = objectWrapper.getObjectId();
	                }
	                
		            AttributeSet attributeSet = spatialInformationObject.getAttributeSet(objectWrapper.getRawDataSet()
		                    , objectWrapper.getModelDefinition(), attributeSetDefinition);
		            if (attributeSet != null) {
		                // Set parent_soid for all points
		                if (indexParent >= 0) {
		                    // The long id is narrowed to int like OG_OBJ_ID in updateObjectIds.
		                    attributeSet.setObject(attributeSetDefinition, indexParent, (int)saveObjectId);
		                }
		                // Set child_type for all points
                        if (indexChildType >= 0) {
                            // Since i is bounded by indexSplit, there is one pole object per saved
                            // flag, and each one takes the next type in order.
                            String type = "";
                            if (saveBottomPoleMeasured && !bottomPoleMeasuredDone) {
                                type = "measured";
                                bottomPoleMeasuredDone = true;
                            } else if (saveBottomPole && !bottomPoleDone) {
                                type = "bottom";
                                bottomPoleDone = true;
                            } else if (saveTopPole && !topPoleDone) {
                                type = "top";
                                topPoleDone = true;
                            }
                            attributeSet.setObject(attributeSetDefinition, indexChildType, type);
                        }
		            }
    	            
	            } else { // Update clearances and types attributes ...
		            AttributeSet attributeSet = spatialInformationObject.getAttributeSet(objectWrapper.getRawDataSet()
		                    , objectWrapper.getModelDefinition(), attributeSetDefinition);
		            if (attributeSet != null) {
		                
		                // Keep only the value of the current attachment
		                // Update clearances
		                if (indexClearances >= 0) {
		                    // Example: clearances "1.2, 3.4,5.6" for attachmentIndex 1 is split
		                    // into three entries and replaced by the trimmed "3.4".
		                    Object attributeClearances = attributeSet.getObject(spatialInformationObject
		                            , attributeSetDefinition, clearancesAttribute, null);
		                    // Non-string values are left unchanged.
		                    if (attributeClearances != null && (attributeClearances instanceof String)) {
		                        String clearances = attributeClearances.toString();
		                        String[] list = Strings.split(clearances, ",");
		                        if (list != null && list.length > 0) {
		                            Message.print("CopyToFeature", clearancesAttribute + " : Number of comma-separated values = " + list.length);
		                            // If the list has no entry at this attachmentIndex, the
		                            // original full value is kept. Example: two entries and
		                            // attachmentIndex 2.
		                            if (list.length - 1 >= attachmentIndex) {
			                            String newClearances = list[attachmentIndex].trim();
			                            Message.print("CopyToFeature", "New attribute value '" + newClearances + "' (Pole Attachments)");
		                                attributeSet.setObject(attributeSetDefinition, indexClearances, newClearances);
		                            }
		                        }
		                    }
		                }
		                // Update Types
		                if (indexTypes >= 0) {
		                    // Types follow the same rule as clearances, with the same
		                    // attachmentIndex, so both columns take the entry at the same
		                    // position.
		                    Object attributeTypes = attributeSet.getObject(spatialInformationObject
		                            , attributeSetDefinition, typesAttribute, null);
		                    if (attributeTypes != null && (attributeTypes instanceof String)) {
		                        String types = attributeTypes.toString();
		                        String[] list = Strings.split(types, ",");
		                        if (list != null && list.length > 0) {
		                            Message.print("CopyToFeature", typesAttribute + " : Number of comma-separated values = " + list.length);
	                                if (list.length - 1 >= attachmentIndex) {
			                            String newTypes = list[attachmentIndex].trim();
			                            Message.print("CopyToFeature", "New attribute value '" + newTypes + "' (Pole Attachments)");
		                                attributeSet.setObject(attributeSetDefinition, indexTypes, newTypes);
	                                }
		                        }
		                    }
		                }
		                
		                // Set parent_soid for all attachments
                        if (indexParent >= 0) {
                            // Every attachment points to the first object as parent, under the
                            // same int narrowing as the pole points.
                            attributeSet.setObject(attributeSetDefinition, indexParent, (int)saveObjectId);
                        }
                        // Set child_type for all attachments
                        if (indexChildType >= 0) {
                            attributeSet.setObject(attributeSetDefinition, indexChildType, "attachment");
                        }
		            }
		            // Increment the index for the attachment
		            attachmentIndex++;


	            }
    	    	
    	    }
    	} catch (Exception e) {
			// A failure stops processing of the remaining objects. Values already set on earlier
			// objects remain.
			Message.printError("CopyToFeature", e, "Error while updating attributes for Pole Attachments");
		}
    }

	/**
	 * Snap the contour path coordinates if it is necessary
	 *
	 * @param measureManager The measure manager holding the point measurements.
	 * @param contourPath The path of a contour.
	 * @param contourCRS The CRS of the coordinates of a contour.
	 * @param transformCRS The CRS a coordinate intermediate.
	 */
    private static void snapPathCoordinates(final MeasureManager measureManager, final SPath contourPath
            , final String contourCRS, final String transformCRS) {
        // A null path leaves nothing to snap. A failed transformation reaches this point as null
        // from addNewObjects only if that caller did not return first.
        if (contourPath == null) {
            return;
        }
        // Examines every viewer measurement of every point measurement. Each one with a world
        // position and a stored snap coordinate can overwrite matching path coordinates.
        List<PointMeasurement> pointMeasurements = measureManager.getPointMeasurementsList();
        // Boucle sur l'ensemble des points du path
        for (int iPointMeasurements = 0; iPointMeasurements < pointMeasurements.size(); iPointMeasurements++) {
            PointMeasurement pointMeasurement = pointMeasurements.get(iPointMeasurements);
            for (int iViewerMeasurements = 0; iViewerMeasurements < pointMeasurement.size(); iViewerMeasurements++) {
                ViewerMeasurement viewerMeasurement = pointMeasurement.get(iViewerMeasurements);
                OPoint3D worldPosition = viewerMeasurement.getWorldPosition();
                if (worldPosition != null) {
                    CRSCoordinate coordinateSnapOG = viewerMeasurement.getSnapCoordinate();
                    if (coordinateSnapOG != null) {
                        // Storage CRS
                        String snapCRS = coordinateSnapOG.getCRS();
                        Message.print("CopyToFeature", "We have a snap coordinate with snap-CRS '" + snapCRS 
                                                        + "' and coutour-CRS '" + contourCRS + "'");
                        // Transform the pathCoordinate in the snapCRS
                        // to compare if it is equal with the snapCoordinate
                        if (snapCRS.equals(contourCRS)) {
                            // Get the world bottom coordinate 
                            CRSCoordinate measureCoordinate = new CRSCoordinate(viewerMeasurement.getProjection().getCRS()
                                    , worldPosition.getCoordinate());
                            // Get the bottom coordinate in the snap CRS
                            CRSCoordinate contourBottomCoordinate = measureCoordinate.transformTo(MeasureManager.INTERN_CRS)
                                    .transformTo(transformCRS).transformTo(contourCRS);
                            Coordinate pathCoordinateToCompare = contourBottomCoordinate.getCoordinate();
                            // Compare the path coordinate with the snap coordinate
                            // to know if the user has used it or not
                            Message.print("CopyToFeature", "Can using snap coordinate?");
                            // Every matching vertex is replaced, not just the first one found.
                            int nbCoordinate = contourPath.getCoordinateCount();
                            for (int i = 0; i < nbCoordinate; i++) {
                                // Get the path coordinate
                                Coordinate pathCoordinate = contourPath.getCoordinate(i);
                                // When the snap Z was changed, only X and Y are compared and
                                // copied, so the path keeps its own Z. Otherwise all three values
                                // must match and all three are replaced.
                                if (!viewerMeasurement.isSnapZChanged()) {
                                    if (pathCoordinate.isEqual3D(pathCoordinateToCompare)) {
                                        Message.print("CopyToFeature", "Set saved snap coordinate (3D)");
                                        Coordinate snapCoordinate = coordinateSnapOG.getCoordinate();
                                        pathCoordinate.setX(snapCoordinate.getX());
                                        pathCoordinate.setY(snapCoordinate.getY());
                                        pathCoordinate.setZ(snapCoordinate.getZ());
                                    }
                                } else {
                                    if (pathCoordinate.isEqual2D(pathCoordinateToCompare)) {
                                        Message.print("CopyToFeature", "Set saved snap coordinate (2D)");
                                        Coordinate snapCoordinate = coordinateSnapOG.getCoordinate();
                                        pathCoordinate.setX(snapCoordinate.getX());
                                        pathCoordinate.setY(snapCoordinate.getY());
                                    }
                                }
                               }
                            }
                    }
                }
            }
        }
    }

	/**
	 * Snap the contour point coordinate if it is necessary
	 *
	 * @param measureManager The measure manager holding the point measurements.
	 * @param pointCoordinate The coordinate of a contour.
	 * @param contourCRS The CRS of the coordinate of a contour.
	 * @param transformCRS The CRS a coordinate intermediate.
	 */
    private static void snapPointCoordinate(final MeasureManager measureManager, final Coord3dDouble pointCoordinate
            , final String contourCRS, final String transformCRS) {
        // Single-coordinate counterpart of snapPathCoordinates with the same matching rules. The
        // X, Y and Z setters are applied directly to the given coordinate.
        if (pointCoordinate == null) {
            // Nothing to do if the coordinate is null
            return;
        }
        // Every viewer measurement is tried in turn. A later match compares against the value an
        // earlier match may already have written.
        List<PointMeasurement> pointMeasurements = measureManager.getPointMeasurementsList();
        // Boucle sur l'ensemble des points du path
        for (int iPointMeasurements = 0; iPointMeasurements < pointMeasurements.size(); iPointMeasurements++) {
            PointMeasurement pointMeasurement = pointMeasurements.get(iPointMeasurements);
            for (int iViewerMeasurements = 0; iViewerMeasurements < pointMeasurement.size(); iViewerMeasurements++) {
                ViewerMeasurement viewerMeasurement = pointMeasurement.get(iViewerMeasurements);
                OPoint3D worldPosition = viewerMeasurement.getWorldPosition();
                if (worldPosition != null) {
                    CRSCoordinate coordinateSnapOG = viewerMeasurement.getSnapCoordinate();
                    if (coordinateSnapOG != null) {
                        // Storage CRS
                        String snapCRS = coordinateSnapOG.getCRS();
                        Message.print("CopyToFeature", "We have a snap coordinate with snap-CRS '" + snapCRS 
                                                        + "' and coutour-CRS '" + contourCRS + "'");
                        // Transform the pathCoordinate in the snapCRS
                        // to compare if it is equal with the snapCoordinate
                        if (snapCRS.equals(contourCRS)) {
                            // Get the world bottom coordinate 
                            CRSCoordinate measureCoordinate = new CRSCoordinate(viewerMeasurement.getProjection().getCRS()
                                    , worldPosition.getCoordinate());
                            // Get the bottom coordinate in the snap CRS
                            CRSCoordinate contourBottomCoordinate = measureCoordinate.transformTo(MeasureManager.INTERN_CRS)
                                    .transformTo(transformCRS).transformTo(contourCRS);
                            // In addNewObjects, contourCRS is the destination CRS and transformCRS
                            // is the measure CRS, the same pair used when measurePoint was
                            // transformed.
                            Coordinate pointCoordinateToCompare = contourBottomCoordinate.getCoordinate();
                            // Compare the path coordinate with the snap coordinate
                            // to know if the user has used it or not
                            Message.print("CopyToFeature", "Can using snap coordinate?");
                            // Same 3D versus 2D choice as for paths: with a changed snap Z, the
                            // point's Z is left as it is.
                            if (!viewerMeasurement.isSnapZChanged()) {
                                if (pointCoordinate.isEqual3D(pointCoordinateToCompare)) {
                                    Message.print("CopyToFeature", "Set saved snap coordinate (3D)");
                                    Coordinate snapCoordinate = coordinateSnapOG.getCoordinate();
                                    pointCoordinate.setX(snapCoordinate.getX());
                                    pointCoordinate.setY(snapCoordinate.getY());
                                    pointCoordinate.setZ(snapCoordinate.getZ());
                                }
                            } else {
                                if (pointCoordinate.isEqual2D(pointCoordinateToCompare)) {
                                    Message.print("CopyToFeature", "Set saved snap coordinate (2D)");
                                    Coordinate snapCoordinate = coordinateSnapOG.getCoordinate();
                                    pointCoordinate.setX(snapCoordinate.getX());
                                    pointCoordinate.setY(snapCoordinate.getY());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Add the current object(s). The spatial object is the result of measure(s).
     *
     * @return True if the object is added.
     */
    private boolean addNewObjects() {
        try {
            
            // Builds the parts, checks them and commits them together. Any check that fails
            // returns false before the transaction is created.
            Message.print("CopyToFeature", "Creating new object(s)");
            
            /**
             * Check paramaters
             */
            
            // Check action
            if (!this.copyToFeatureAction.isEnabled()) {
                Message.printError("CopyToFeature", "Action is disabled");
                return false;
            }
            
            // Check data set
            I_DataSet dataSet = this.getRecordableDataSet();
            if (dataSet == null || this.modelItem == null) {
                Message.printError("CopyToFeature", "No dataset to add");
                return false;
            }
            if (!dataSet.isContentEditable()) {
                Message.printError("CopyToFeature", "The dataset is not editable");
                return false;
            }
            ModelDefinition modelDefinition = this.modelItem.getModel(); 
            if (modelDefinition == null) {
                Message.printError("CopyToFeature", "No model to add");
                return false;
            }
            // The dataset description of the destination.
            DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
            // All new geometry is produced in this CRS, and a dataset without a CRS cannot receive
            // any.
            String crsDestination = dataSetDescription.getCRS();
            if (crsDestination == null) {
                Message.printError("CopyToFeature", "No dataset CRS");
                return false;
            }
            
            int spatialObjectType = modelDefinition.getSpatialObjectType();
            CoordinateModel coordinateModel = modelDefinition.getCoordinateModel();
            
            // Collected parts. One new feature is created for each entry.
            ArrayList<SpatialObject> spatialObjects = new ArrayList<SpatialObject>();
            
            // Box mode takes precedence, as in updateActionStates. Here the destination CRS is
            // passed to the manager instead of null.
            if (this.measureManager.isMeasureFunctionBox()) {
                if (this.measureManager.getCopyMultipleParts()) {
                    ArrayList<SpatialObject> list = this.measureManager.getSpatialObjects(spatialObjectType, crsDestination);
                    if (list != null) {
                        spatialObjects.addAll(list);
                    }
                } else {
                    SpatialObject spatialObject = this.measureManager.getSpatialObject2(spatialObjectType, crsDestination);
                    if (spatialObject != null) {
                        spatialObjects.add(spatialObject);
                    }
                }
            } else if (this.measureMode != null) {
                // Measured point
                if (this.measureMode.equals("point")) {
                    if (this.measureManager.getCopyMultipleParts()) {
                        ArrayList<SpatialObject> list = this.measureManager.getSpatialObjects(spatialObjectType, crsDestination);
                        if (list != null) {
                            spatialObjects.addAll(list);
                        }
                    } else if (this.measurePosition != null) {
                        
                        
                        // Transform (if necessary) measureCRS in CRSDestination
                        Coord3dDouble measurePoint = (Coord3dDouble) CopyToFeature.transformCoordinate(this.measureCRS, crsDestination
                                , this.measurePosition);
                        // A null result means no transform exists between the two CRS, and the
                        // whole copy is abandoned.
                        if (measurePoint == null) {
                            // The transformation can not be done
                            Message.printError("CopyToFeature", "Wrong measure-point after transform CRS");
                            return false;
                        }

                        // Snap the world secondary coordinate
                        CopyToFeature.snapPointCoordinate(this.measureManager, measurePoint, crsDestination
                                , this.measureCRS);
                        
                        spatialObjects.add(SpatialPoint.create(coordinateModel, measurePoint));
                    }
                        
                // Measured object : point(s), line, area
                } else if (this.measureMode.equals("object")) {
                    if (this.measureManager.getCopyMultipleParts()) {
                        ArrayList<SpatialObject> list = this.measureManager.getSpatialObjects(spatialObjectType, crsDestination);
                        if (list != null) {
                            spatialObjects.addAll(list);
                        }
                    } else if (this.measureObject != null) {
                        // Point(s)
                        if (this.measureObject instanceof SpatialPoint) {
                            // A multi-coordinate point object is handled coordinate by coordinate,
                            // and a coordinate that cannot be transformed is dropped instead of
                            // aborting. Example: three points with one failing give a SpatialPoint
                            // with two coordinates. If none survive, nothing is added and the
                            // empty-list check fails.
                            SpatialPoint measurePoints = (SpatialPoint) this.measureObject;
                            ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
                            for (int i = 0; i < measurePoints.getCoordinateCount(); i++) {
                                Coordinate coordinate = measurePoints.getCoordinate(i);
                                // The transformation if necessary
                                Coord3dDouble newCoordinate = null;
                                // Transform (if necessary) measureCRS in CRSDestination
                                newCoordinate = (Coord3dDouble) CopyToFeature.transformCoordinate(this.measureCRS, crsDestination, coordinate);
                                if (newCoordinate == null) {
                                    // The transformation can not be done
                                    Message.printError("CopyToFeature", "Wrong measure-point after transform CRS");
                                    // Ignore the current point
                                    continue;
                                }
                                coordinates.add(newCoordinate);
                            }
                            if (coordinates.size() > 0) {
                                // An empty typed array so that toArray returns a Coord3dDouble
                                // array holding the collected coordinates.
                                Coordinate[] x = new Coord3dDouble[0];
                                spatialObjects.add(new SpatialPoint(coordinateModel, coordinates.toArray(x)));
                            }
                        // Line or area
                        } else {
                            // Copy the contour path and transform it in the crs destination
                            SPath contourPath = this.measureObject.getPath().copy(true);
                            // Equal CRS means no transform. If no transform exists, the path is
                            // set to null and the copy aborts just below.
                            if (!this.measureCRS.equals(crsDestination)) {
                                if (Transform.canTransform(this.measureCRS, crsDestination)) {
                                    contourPath.transform(new CRSTransform(this.measureCRS, crsDestination), false);
                                } else {
                                    contourPath = null;
                                }
                            }
                            
                            // The transformation can not be done
                            if (contourPath == null) {
                                Message.printError("CopyToFeature", "Wrong measure-object after transform CRS");
                                return false;
                            }

                            // Snap the world contour path
                            CopyToFeature.snapPathCoordinates(this.measureManager, contourPath, crsDestination
                                    , this.measureCRS);

                            // The destination model's coordinate model is applied after snapping,
                            // so the snap comparison still uses the path as transformed.
                            contourPath.changeCoordinateModel(coordinateModel);

                            // For a point model nothing is added from a non-point measured object,
                            // which ends in the empty-list error.
                            if (spatialObjectType == SpatialLine.TYPE) {
                                spatialObjects.add(new SpatialLine(contourPath));
                            } else if (spatialObjectType == SpatialArea.TYPE) {
                                spatialObjects.add(new SpatialArea(contourPath));
                            }
                        }
                    }
                }
            }

            Message.print("CopyToFeature", "Number of spatial objects to add = " + spatialObjects.size());
            
            // Check spatial object(s)
            if (spatialObjects.size() == 0) {
                // Reached when no branch produced a part, e.g. an empty multi-part list or no
                // measure mode outside box mode.
                Message.printError("CopyToFeature", "No spatial object to add");
                return false;
            }
            
            // Check if all spatial objects are from the same type as the model
            boolean matchSpatialType = true;
            for (int i = 0; i < spatialObjects.size(); i++) {
                SpatialObject spatialObject = spatialObjects.get(i);
                if (spatialObjectType != spatialObject.getType()) {
                    matchSpatialType = false;
                    break;
                }
            }
            if (!matchSpatialType) {
                Message.printError("CopyToFeature", "This model spatial type " + spatialObjectType + " does not contain match spatial object type");
                return false;
            }

            // Get attribute default sets.
            AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet("Attributes");

            // Create a new transaction.
            Transaction transaction = new Transaction(this.desktop.getDataSetEditor(), "Copy to Feature", new ObjectWrapper[0]);

            // Get the max value for attribute "max"
            int maxAttributeValue = MeasureAttributeFunctionLibrary.getMaxAttribute(dataSet, modelDefinition, attributeSetDefinition);
            // Computed once before the loop from the "Attributes" lookup result, then passed to
            // each object's one-time measure functions.
            Message.print("CopyToFeature", "Value of max attribute = " + maxAttributeValue);

            // Collect all attributes
            TreeMap<String, Object> linearReferenceAttributes = this.measureManager.getLinearReferenceAttributes();

            // Boucle sur the spatial-objects
            for (int subPartIndex = 0; subPartIndex < spatialObjects.size(); subPartIndex++) {
                
                SpatialObject spatialObject = spatialObjects.get(subPartIndex);
    
                // Create the new feature(s).
                SpatialInformationObject spatialInformationObject = new SpatialInformationObject(0, spatialObject, null);
    
                Message.print("CopyToFeature", "Adding new object (crs '" + crsDestination + "')");
                
                // Runs on the first pass only in effect. Once a set is chosen, it stays chosen for
                // the remaining parts and for the post-commit updates.
                if (attributeSetDefinition == null && modelDefinition.getAttributeSetCount() > 0) {
                    attributeSetDefinition = modelDefinition.getAttributeSet(0);
                }
                
                if (attributeSetDefinition != null) {
                    boolean shouldHaveAttributeSet = attributeSetDefinition.getShouldHaveAttributeSets();
                    Message.print("CopyToFeature", "Should have attribute sets = " + shouldHaveAttributeSet);
                    // Attribute sets are created only when the definition asks for them. Otherwise
                    // the object is committed without one, and the later attribute updates skip
                    // it.
                    if (shouldHaveAttributeSet) {
                        AttributeSet attributeSet = AttributeSet.createDefault(attributeSetDefinition, 0);
                        spatialInformationObject.addAttributeSet(attributeSet);
                        
                        // Get linear reference information
                        if (linearReferenceAttributes != null) {
                            Message.print("CopyToFeature", "Try to get linear reference values");
                            for (int iAttributeDefinition = 0; iAttributeDefinition < attributeSetDefinition.size(); iAttributeDefinition++) {
                                AttributeDefinition attributeDefinition = attributeSetDefinition.get(iAttributeDefinition);            
                                String attributeName = attributeDefinition.getName();
                                // A name missing from the map yields null, which keeps the default
                                // value.
                                Object object = linearReferenceAttributes.get(attributeName);
                                Message.print("CopyToFeature", attributeName + " --> " + object);
                                if (object != null) {
                                    attributeSet.setObject(attributeSetDefinition, attributeSetDefinition
                                            .indexOf(attributeName), object);
                                }
                            }
                        }
                    }
                }
    
                // Check one time functions here, for an incoming Transaction
                // since attribute default values are done when the dataset
                // row has been created.
                Message.print("CopyToFeature", "Check one time functions");
                // Standard, measure and detector one-time functions run in this order on each
                // object before it joins the transaction.
                this.standardFunctions.checkOneTimeFunctions(dataSet, modelDefinition, dataSet.getModel(modelDefinition.getId())
                        , spatialInformationObject);
                this.measureAttributeLibrary.checkOneTimeMeasureFunctions(dataSet, modelDefinition, null
                        , spatialInformationObject, true, maxAttributeValue);
                this.detectorAttributeLibrary.checkOneTimeDetectorFunctions(modelDefinition, spatialInformationObject);
    
                // Add to the new list of the transaction.
                NewObject newObject = new NewObject(new ObjectWrapper(dataSet, modelDefinition, spatialInformationObject));
                transaction.getNewList().add(newObject);
            }
    
            // Commit the new objects.
            CommitResult result = transaction.commit();
            // An empty result reports failure even though commit has already run. The id and pole
            // updates below need the committed wrappers.
            if (result.getNewObjects().length == 0) {
                Message.printError("CopyToFeature", "Unable to get the result objects");
                return false;
            }
            ObjectWrapper[] objectWrappers = result.getNewObjects();
            
            // Update the OBJECT_ID
            CopyToFeature.updateObjectIds(attributeSetDefinition, objectWrappers);

            // Update information for Pole Attachments
            CopyToFeature.updatePoleAttachments(attributeSetDefinition, objectWrappers, dataSet.getDataSetDescription());

            // Select the new objects
            this.desktop.getSelectionManager().getSelectedObjects().replace(objectWrappers);
            this.showObjectInspector();
            this.renderViews();

            // Reset object if necessary
            if (this.measureManager.canResetAfterCopyToFeature()) {
                if (this.measureManager.getDetectedFeatures() == null) {
                    this.measureManager.reset(false, -1);
                } else {
                    this.measureManager.reset(false, 0);
                }
            }

            // Copy coordinates in clipboard for unique spatial-object
            if (spatialObjects.size() == 1) {
                this.copyToClipboard(spatialObjects.get(0));
            }
            
        } catch (Exception e) {
            // Any exception is logged and reported as false, which can lead to the warning dialog
            // in actionPerformed.
            Message.printError("CopyToFeature", e, "Error while adding result objects");
            return false;
        }

        return true;
    }

    /**
     * Repaint all active views.
     */
    private void renderViews() {
        // Both the 2D viewport and the 3D viewer are re-rendered so the new objects appear in
        // each.
        this.desktop.getViewportComponent2D().render(true);
        this.desktop.getViewerComponent3D().render(true);
    }

    /**
     * Show the object inspector.
     */
    private void showObjectInspector() {
        final ObjectInspector inspector = this.desktop.getObjectInspector();
        // The inspector or its window may be absent. In that case nothing is shown and the copy
        // still counts as done.
        if (inspector != null && inspector.getWindow() != null) {
            inspector.getWindow().getWindow().setVisible(true);
        }

    }

    /**
     * Copy spatial component coordinates to clipboard in the tab-separator
     * format.
     *
     * @param object The current object to copy.
     */
    private static void copyToClipboard(final SpatialObject object) {
        // A null object writes nothing and leaves the clipboard as it was.
        if (object == null) {
        	return;
        }
        // Get the object type
        int spatialObjectType = object.getType();

        // Header line
        String aString = 	"Type\tX\tY\tZ"
        				+ 	"\r\n";
        // Generating coordinates of point geometry
        if (spatialObjectType == SpatialPoint.TYPE) {
             // Example: a point at (1.0, 2.0, 3.0) adds the tab-separated row Point, 1.0, 2.0, 3.0
             // ending with CR LF, one row per coordinate.
             SpatialPoint spatialPoint = (SpatialPoint) object;
             for (int i = 0; i < spatialPoint.getCoordinateCount(); i++) {
            	 Coordinate coordinate = spatialPoint.getCoordinate(i);
                 String subString = "Point"
                 					+ "\t" 
                                    + coordinate.getX()
                                    + "\t"
                                    + coordinate.getY()
                                    + "\t"
                                    + coordinate.getZ()
                                    + "\r\n";
                 aString += subString;
             }
        // Generating coordinates of area geometry or line geometry
        } else if (spatialObjectType == SpatialArea.TYPE
                || spatialObjectType == SpatialLine.TYPE) {
            // Lines and areas are read segment by segment through the path. Any other type puts
            // only the header line on the clipboard.
            final SPath spath = ((SpatialPath) object).getPath();

            // Browse segments
            final SegmentIterator iterator = spath.getSegmentIterator();
            while (iterator.hasNext()) {
                Segment segment = iterator.next();
                int segmentType = segment.getType();
                String segmentTypeString = SegmentUtil.getTypeName(segmentType);
                int coordinateCount = segment.getCoordinateCount();
                
                // Browse coordinates
                for (int i = 0; i < coordinateCount; i++) {
                    Coordinate coordinate = segment.getCoordinate(i);
                    // Example: a segment with three coordinates yields rows labelled name:0,
                    // name:1 and name:2, while a segment with one coordinate gets the bare type
                    // name.
                    String subString  = segmentTypeString
                                     + (coordinateCount > 1 ? ":" + i : "")
                                     + "\t"
                                     + coordinate.getX()
                                     + "\t"
                                     + coordinate.getY()
                                     + "\t"
                                     + coordinate.getZ()
                                     + "\r\n";
                    aString += subString;
                }
                // A segment with no coordinates still gets a row with empty X, Y and Z cells.
                if (coordinateCount == 0) {
                    String subString =  segmentTypeString
                                     + "\t"
                                     + "\t"
                                     + "\t"
                                     + "\r\n";
                    aString += subString;
                }
            }
        }

        Message.print("CopyToFeature", "Copy list spatial component to clipboard = " + aString);

        // The full text is replaced at once, header included, using CR LF line ends.
        ClipboardUtil.setString(aString);
    }

    /**
     * Add the detected feature(s) as new point object(s).
     *
     * @return True if the objects are added.
     */
    private boolean addPointObjects() {
        try {
            // Follows the same checks as addNewObjects, but takes its geometry and attribute
            // values from the detected features.
            Message.print("CopyToFeature", "Creating new point object(s)");
            
            /**
             * Check paramaters
             */
            
            // Check action
            if (!this.copyPointsAction.isEnabled()) {
                Message.printError("CopyToFeature", "Action is disabled");
                return false;
            }
            
            // Check data set
            I_DataSet dataSet = this.getRecordableDataSet();
            if (dataSet == null || this.modelItem == null) {
                Message.printError("CopyToFeature", "No dataset to add");
                return false;
            }
            if (!dataSet.isContentEditable()) {
                Message.printError("CopyToFeature", "The dataset is not editable");
                return false;
            }
            ModelDefinition modelDefinition  = this.modelItem.getModel(); 
            if (modelDefinition == null) {
                Message.printError("CopyToFeature", "No model to add");
                return false;
            }
            // The dataset description of the destination.
            DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
            String crsDestination = dataSetDescription.getCRS();
            if (crsDestination == null) {
                Message.printError("CopyToFeature", "No dataset CRS");
                return false;
            }
            
            // Check detected features
            ArrayList<DataSetObject> dataSetObjects = this.measureManager.getDetectedFeatures();
            if (dataSetObjects == null || dataSetObjects.size() == 0) {
                Message.printError("CopyToFeature", "No detected features");
                return false;
            }
            
            
            // Get attribute default sets.
            AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet("Attributes");
    
            // Create a new transaction.
            Transaction transaction = new Transaction(this.desktop.getDataSetEditor(), "Copy Points", new ObjectWrapper[0]);
            
            // Boucle sur the detected features
            for (int subPartIndex = 0; subPartIndex < dataSetObjects.size(); subPartIndex++) {
                DataSetObject dataSetObject = dataSetObjects.get(subPartIndex);
                SpatialInformationObject spatialInformationObject = dataSetObject.getObject();
                SpatialObject spatialObject = spatialInformationObject.getSpatialObject();
                
                // Transform the spatial object into the CRS of the current dataset
                SpatialObject newSpatialObject = spatialObject.copy().transformCRS(MeasureManager.INTERN_CRS, crsDestination);

                // Create the new point(s)
                SpatialInformationObject newSPO = new SpatialInformationObject(0, newSpatialObject, null);
    
                Message.print("CopyToFeature", "Adding new point object (crs '" + crsDestination + "')");
                
                // Same fallback as in addNewObjects: the first attribute set is used when none is
                // named "Attributes".
                if (attributeSetDefinition == null && modelDefinition.getAttributeSetCount() > 0) {
                    attributeSetDefinition = modelDefinition.getAttributeSet(0);
                }
                
                if (attributeSetDefinition != null) {
                    boolean shouldHaveAttributeSet = attributeSetDefinition.getShouldHaveAttributeSets();
                    Message.print("CopyToFeature", "Should have attribute sets = " + shouldHaveAttributeSet);
                    if (shouldHaveAttributeSet) {
                        AttributeSet attributeSet = AttributeSet.createDefault(attributeSetDefinition, 0);
                        newSPO.addAttributeSet(attributeSet);
                        
                        // Fill point(s) with detected object(s)
                        for (int iAttributeDefinition = 0; iAttributeDefinition < attributeSetDefinition.size(); iAttributeDefinition++) {
                            AttributeDefinition attributeDefinition = attributeSetDefinition.get(iAttributeDefinition);           
                            // Each column of the new set is filled from the detected object's own
                            // model. A null value keeps the default.
                            Object attributeValue = DetectorAttributeFunctionLibrary.getAttributeValue(dataSetObject.getModel(), spatialInformationObject, attributeDefinition);
                            if (attributeValue != null) {
                                attributeSet.setObject(attributeSetDefinition, attributeSetDefinition.indexOf(attributeDefinition.getName()), attributeValue);
                            }
                        }
                    }
                }
    
                // Add to the new list of the transaction.
                NewObject newObject = new NewObject(new ObjectWrapper(dataSet, modelDefinition, newSPO));
                transaction.getNewList().add(newObject);
            }
    
            // Commit the new objects.
            DetectorAttributeFunctionLibrary.IGNORE_ONE_TIME_ACTION = true;
            CommitResult result;
            try {
                result = transaction.commit();
            } finally {
                DetectorAttributeFunctionLibrary.IGNORE_ONE_TIME_ACTION = false;
            }
            // An empty result is reported as failure after the commit has run.
            if (result.getNewObjects().length == 0) {
                Message.printError("CopyToFeature", "Unable to get the result point objects");
                return false;
            }
            ObjectWrapper[] objectWrappers = result.getNewObjects();
            
            // Update the OBJECT_ID
            CopyToFeature.updateObjectIds(attributeSetDefinition, objectWrappers);

            // Select the new objects
            this.desktop.getSelectionManager().getSelectedObjects().replace(objectWrappers);
            this.showObjectInspector();
            this.renderViews();

            // Reset object if necessary
            if (this.measureManager.canResetAfterCopyToFeature()) {
                // The second reset argument depends on whether the manager still returns a spatial
                // object.
                if (this.measureManager.getSpatialObject(null) == null) {
                    this.measureManager.reset(false, -1);
                } else {
                    this.measureManager.reset(false, 1);
                }
            }

            return true;
        } catch (Exception e) {
            Message.printError("CopyToFeature", e, "Error while adding point objects");
        }
        // Reached only after a logged exception.
        return false;
    }

    public void actionPerformed(final ToolAction action) {
        // Dispatch is by identity with the two actions created in the constructor.
        if (action == this.copyToFeatureAction) {
            boolean isAddedObject = this.addNewObjects();
            Message.print("CopyToFeature", "Object is added ? " + isAddedObject);
            // The warning dialog appears only when adding failed and the manager allows a reset
            // after the copy. The result of addPointObjects is not used here.
            if (!isAddedObject) {
            	if (this.measureManager.canResetAfterCopyToFeature()) {
		            String title = Settings.getLanguage("uif.copy_to_feature.dialog.title", "Add Object");
		    		String message = Settings.getLanguage("uif.copy_to_feature.dialog.message"
		    					, "There is no object added to the selected dataset.");
		    		MessageDialog.showWarningDialog(null, message, title);
            	}
            }
        } else if (action == this.copyPointsAction) {
        	this.addPointObjects();
        }
    }
}
