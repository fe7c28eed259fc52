/*
 * Supplies default behaviour for DataSet implementations, so that a subclass only has to provide
 * naming, counts, bounds, model definitions, the restriction-based getModel and its closed state.
 * The convenience overloads of getModel and getObjects turn an optional ViewDefinition into a
 * ViewRestriction and pass it on to the abstract restriction-based getModel. Write operations,
 * legend, resource details and model blocks default to read-only or empty answers, which
 * subclasses override as needed. runObjectOperation starts an operation, lets ten tasks pull
 * blocks from one shared iterator, then closes the iterator, stops the operation and rethrows the
 * first task error.
 */
package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectDataMask;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.operation.ObjectOperation;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.task.Task;
import com.torvibex.tool.task.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Abstract implementation of the DataSet interface.<br><br>
 * 
 * This class provides default implementations of many of the methods of the DataSet
 * interface, and makes correct use of it easier.<br><br>
 * 
 * For a more complete explanation on data sets please consult the DataSet class.
 * 
 */
public abstract class AbstractDataSet implements DataSet {

    /**
     * Guard called first by most public methods here; it relies only on the subclass's isClosed
     * and getDataSetName, so neither of those may call it.
     */
    protected void checkClosed() {
        if(isClosed()) {
            throw new RuntimeException("AbstractDataSet : Dataset '" + getDataSetName() + "' has been closed");
        }
    }

    public abstract String getDataSetName();

    public abstract DataSetDescription getDataSetDescription() throws Exception;

    /**
     * The closed check runs before the rejection, so a closed data set reports that it is closed
     * rather than that descriptions are unsupported.
     */
    public void setDataSetDescription(DataSetDescription desc) throws Exception {
        checkClosed();
        throw new RuntimeException("AbstractDataSet : Cannot set the description of dataset '" + getDataSetName() + "'");
    }

    public abstract DataSetPermissions getDataSetPermissions() throws Exception;

    public abstract ModelDefinition[] getModelDefinitions() throws Exception;

    /**
     * Searches the full array from getModelDefinitions on every call; runObjectOperation treats a
     * null result as an unknown model.
     */
    public ModelDefinition getModelDefinition(long modelId) throws Exception {
        checkClosed();
        return ModelDefinition.find(getModelDefinitions(), modelId);
    }

    public abstract long getObjectCount() throws Exception;

    public abstract long getModelObjectCount(long modelId) throws Exception;

    public abstract SpatialBounds getBounds() throws Exception;

    public abstract SpatialBounds getModelBounds(long modelId) throws Exception;

    /**
     * Full content: no view restriction, geometries and attributes both loaded, and a null custom
     * attribute list; the closed check happens in the overload called here.
     */
    public ModelIterator getModelContent(long modelId) throws Exception {
        return getModel(modelId, null, true, true, null);
    }

    public ModelIterator getModel(long modelId, ViewDefinition view, boolean needSpatials, boolean needAttributes,
                                  AttributeNameList attributeList) throws Exception {
        checkClosed();

        // With no view the spatial restriction stays null, meaning no spatial filter; this
        // overload never sets id or attribute restrictions.
        ViewRestriction viewRestriction = null;
        if(view != null) viewRestriction = new ViewRestriction(view);
        return getModel(modelId, null, viewRestriction, null, needSpatials, needAttributes, attributeList);
    }

    /**
     * By default no model is split into blocks, and the block accessors below return null or zero.
     */
    public boolean hasModelBlocks(long modelId) throws Exception {
        return false;
    }

    /**
     * Returns null rather than an empty list, so callers must handle null or check hasModelBlocks
     * first.
     */
    public ArrayList<String> listModelBlocks(long modelId, ViewDefinition view, CRSSpatialBounds bounds) throws Exception {
        return null;
    }

    public SpatialBounds getModelBlockBounds(long modelId, String blockId) throws Exception {
        return null;
    }

    public long getModelBlockObjectCount(long modelId, String blockId) throws Exception {
        return 0;
    }

    public Model getModelBlock(long modelId, String blockId) throws Exception {
        return null;
    }

    public abstract ModelIterator getModel(long modelId, ObjectIdRestriction idRestriction, SpatialRestriction spatialRestriction,
                                           AttributeRestriction attributeRestriction, boolean needSpatials, boolean needAttributes,
                                           AttributeNameList attributeList) throws Exception;

    public SpatialInformationObject[] getObjects(long modelId, long[] ids, ViewDefinition view) throws Exception {
        checkClosed();

        ViewRestriction viewRestriction = null;
        if(view != null) viewRestriction = new ViewRestriction(view);
        // The id array is wrapped as an id restriction; no attribute restriction is applied.
        return getObjects(modelId, new ObjectIdRestriction(ids), viewRestriction, null);
    }

    public SpatialInformationObject[] getObjects(long modelId, AttributeRestriction attributeRestriction, ViewDefinition view) throws Exception {
        checkClosed();

        ViewRestriction viewRestriction = null;
        if(view != null) viewRestriction = new ViewRestriction(view);
        // Attribute-only selection with no id restriction; the view, when given, adds a spatial
        // restriction.
        return getObjects(modelId, null, viewRestriction, attributeRestriction);
    }

    public SpatialInformationObject[] getObjects(long modelId, ObjectIdRestriction idRestriction, SpatialRestriction spatialRestriction,
                                                 AttributeRestriction attributeRestriction) throws Exception {
        checkClosed();
        // Always requests both geometries and attributes, so the returned objects are complete
        // whatever the caller needs.
        ModelIterator model = getModel(modelId, idRestriction, spatialRestriction, attributeRestriction, true, true, null);
        // The same restrictions are passed a second time, to Model.filterModelObjects, which
        // builds the result array from the iterator.
        SpatialInformationObject[] result = Model.filterModelObjects(this, model, idRestriction, spatialRestriction, attributeRestriction);
        model.close();
        return result;
    }

    public Object runObjectOperation(final long modelId, List<ObjectRestriction> restrictions,
                                     ObjectDataMask dataMask, final ObjectOperation operation, final Object[] parameters) throws Exception {
        checkClosed();
        // The instance form only adds the closed check; the static form lets any DataSet run an
        // operation with this logic.
        return runObjectOperation(this, modelId, restrictions, dataMask, operation, parameters);
    }
    
    public static Object runObjectOperation(final DataSet dataSet, final long modelId, List<ObjectRestriction> restrictions,
            ObjectDataMask dataMask, final ObjectOperation operation, final Object[] parameters) throws Exception {

    	final ModelDefinition definition = dataSet.getModelDefinition(modelId);
    	// An unknown model returns null without starting the operation.
    	if(definition == null) return null;
    	// A null list is handled as an empty one, leaving all three restrictions null.
    	if(restrictions == null) restrictions = new ArrayList<ObjectRestriction>();
    	
    	// For each restriction kind the last matching entry wins: [id A, spatial S, id B] gives id
    	// B, spatial S and no attribute restriction.
    	ObjectIdRestriction idRestriction = null;
    	for(ObjectRestriction res : restrictions) {
    		if(res instanceof ObjectIdRestriction) idRestriction = (ObjectIdRestriction)res;
    	}
    	
    	SpatialRestriction spatialRestriction = null;
    	for(ObjectRestriction res : restrictions) {
    		if(res instanceof SpatialRestriction) spatialRestriction = (SpatialRestriction)res;
    	}
    	
    	AttributeRestriction attributeRestriction = null;
    	for(ObjectRestriction res : restrictions) {
    		if(res instanceof AttributeRestriction) attributeRestriction = (AttributeRestriction)res;
    	}
    	
    	// A null mask is replaced by a newly constructed ObjectDataMask, whose flags and attribute
    	// list then decide what the iterator loads.
    	if(dataMask == null) dataMask = new ObjectDataMask();
    	
        final ModelIterator model = dataSet.getModel(modelId, idRestriction, spatialRestriction, attributeRestriction, dataMask.isNeedSpatial(), dataMask.isNeedAttributes(), dataMask.getAttributeList());
        // Called once before any task runs; the returned state is shared by all tasks, so
        // processObjects may receive it from several threads at once.
        final Object processState = operation.startObjectProcessing(dataSet, definition, parameters);

        // Several tasks pull blocks from the shared iterator in parallel
        final Exception[] failure = new Exception[1];
        ArrayList<Task> taskList = new ArrayList<Task>();
        // Ten tasks call nextBlock on the same iterator, so the iterator must hand out each block
        // safely across threads; every task stops when nextBlock returns null.
        for(int i=0;i<10;i++) {
            taskList.add(new Task() {
                public void runTask() {
                    try {
                        Model subModel;
                        while((subModel = model.nextBlock()) != null) {
                            // A true result from processObjects stops only the task that got it;
                            // the other tasks keep taking blocks until the iterator is empty.
                            if(operation.processObjects(dataSet, definition, subModel.getObjectList(), parameters, processState)) break;
                        }
                    } catch (Exception e) {
                        // An exception ends only this task, is logged and is kept. The
                        // operation is still stopped, then the first error is rethrown.
                        Message.printError("AbstractDataSet", e, "Error while processing model block");
                        // Locking on the holder array keeps exactly the first error when several
                        // tasks fail at the same time.
                        synchronized(failure) {
                            if(failure[0] == null) failure[0] = e;
                        }
                    }
                }
            });
        }

        TaskManager.run("Run object operation on '" + dataSet.getDataSetName() + "'", taskList);
        
        // The iterator is closed before stopObjectProcessing, once TaskManager.run returns.
        model.close();
        // stopObjectProcessing runs even after a task error, so the operation can end its
        // processing; its result is dropped when an error is rethrown.
        Object result = operation.stopObjectProcessing(dataSet, definition, parameters, processState);
        // Only the first task error reaches the caller; any later errors are logged but not
        // rethrown.
        if(failure[0] != null) throw failure[0];
        return result;
    }

    /**
     * Returns false while applyChanges throws; a subclass that accepts changes should override
     * both together.
     */
    public boolean canApplyChanges() throws Exception {
        checkClosed();
        return false;
    }

    public DataSetChangeList applyChanges(DataSetChangeList changes, boolean robust, StatusList statusList) throws Exception {
        checkClosed();
        throw new RuntimeException("AbstractDataSet : Cannot apply changes to dataset '" + getDataSetName() + "'");
    }

    /**
     * Paired with setContent, which throws by default.
     */
    public boolean canSetContent() throws Exception {
        checkClosed();
        return false;
    }

    public void setContent(DataSet dataSet, boolean robust, StatusList statusList) throws Exception {
        checkClosed();
        throw new RuntimeException("AbstractDataSet : Cannot set the content of dataset '" + getDataSetName() + "'");
    }

    /**
     * No legend by default; setLegend throws unless overridden.
     */
    public Legend getLegend() throws Exception {
        checkClosed();
        return null;
    }

    public void setLegend(Legend legend) throws Exception {
        checkClosed();
        throw new RuntimeException("AbstractDataSet : Cannot change the legend of dataset '" + getDataSetName() + "'");
    }

    /**
     * Resource name, info and descriptor all default to null after the closed check.
     */
    public String getResourceName() throws Exception {
        checkClosed();
        return null;
    }

    public Properties getResourceInfo() throws Exception {
        checkClosed();
        return null;
    }

    public ResourceDescriptor getResourceDescriptor() throws Exception {
        checkClosed();
        return null;
    }

    public AttributeTableManager getAttributeTableManager() throws Exception {
        checkClosed();
        // Unless overridden, every data set returns the same LocalAttributeTableManager instance.
        return LocalAttributeTableManager.getInstance();
    }

    public abstract void close() throws Exception;

    /**
     * Subclasses own the closed state; checkClosed depends on this method, so it must not call
     * checkClosed.
     */
    public abstract boolean isClosed();

}
