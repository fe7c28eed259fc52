/*
 * Holds a whole dataset in memory as an array of models plus its description, permissions, legend
 * and resource details, and answers the BufferedDataSet queries straight from that array. Models
 * are found by id with a linear scan (indexOf, findModel), and when optional per-model
 * object-count or bounds arrays have been supplied, totals come from those instead of from each
 * model. Most accessors call checkOpen first, so once close() has run they throw. The fields are
 * also exposed as named properties for the I_DataObject mechanism, and loadFile and saveFile move
 * the models through an Orbit client.
 */
package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.SingleModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectDataMask;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectReference;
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
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class MemoryDataSet implements BufferedDataSet, I_DataObject {
    /**
     * Each definition pairs a property name with a short key, a type name and a flag;
     * getPropertyValue and setPropertyValue match on these exact static instances.
     */
    private static final DataPropertyDefinition dataSetDescriptionDefinition = new DataPropertyDefinition(
            "DataSetDescription", "d", DataSetDescription.class.getName(), false);
    private static final DataPropertyDefinition dataSetPermissionsDefinition = new DataPropertyDefinition(
            "DataSetPermissions", "p", DataSetPermissions.class.getName(), false);
    /**
     * Its flag is true and, unlike every other definition here, its value is passed as an array of
     * objects (setObjects/getObjects).
     */
    private static final DataPropertyDefinition modelsDefinition = new DataPropertyDefinition(
            "Model", "m", Model.class.getName(), true);
    private static final DataPropertyDefinition legendDefinition = new DataPropertyDefinition("Legend", "l",
            Legend.class.getName(), false);
    private static final DataPropertyDefinition resourceNameDefinition = new DataPropertyDefinition(
            "ResourceName", "rn", "9", false);
    private static final DataPropertyDefinition resourceInfoDefinition = new DataPropertyDefinition("ResourceInfo",
            "ri", PropertiesDataObject.class.getName(), false);
    private static final DataPropertyDefinition resourceDescriptorDefinition = new DataPropertyDefinition(
            "ResourceDescriptor", "rd", ResourceDescriptor.class.getName(), false);
    private static final DataPropertyDefinition accessTimeDefinition = new DataPropertyDefinition(
            "AccessTime", "at", "5", false);
    private static final DataPropertyDefinition closedDefinition = new DataPropertyDefinition(
            "Closed", "c", "1", false);
    /**
     * The order of this array is the order in which getPropertyDefinitions reports the properties.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = {dataSetDescriptionDefinition,
            dataSetPermissionsDefinition, modelsDefinition, legendDefinition, resourceNameDefinition,
            resourceInfoDefinition, resourceDescriptorDefinition, accessTimeDefinition, closedDefinition};

    private DataSetDescription dataSetDescription;
    private DataSetPermissions dataSetPermissions;
    private Model[] models;
    /**
     * Optional arrays that run parallel to models by index. When non-null they replace the
     * per-model counts or bounds in the count and bounds queries. Only setObjectCounts and
     * setBounds assign them: the constructors and the property mechanism do not.
     */
    private long[] objectCounts;
    private SpatialBounds[] bounds;
    private Legend legend;
    private String resourceName;
    private Properties resourceInfo;
    private ResourceDescriptor resourceDescriptor;
    /**
     * Read and written through the property definitions, so a closed or timestamped state comes
     * back when the object is rebuilt through setPropertyValue.
     */
    private long accessTime;
    private boolean closed;

    /**
     * Arrays and Properties are stored as given, not copied. A non-null resourceDescriptor that is
     * not a ResourceDescriptor fails the cast with ClassCastException. objectCounts and bounds
     * start null, so counts and bounds come from the models.
     */
    public MemoryDataSet(DataSetDescription dataSetDescription, DataSetPermissions dataSetPermissions,
                         Model[] models, Legend legend, String resourceName, Properties resourceInfo,
                         Object resourceDescriptor) {
        this.dataSetDescription = dataSetDescription;
        this.dataSetPermissions = dataSetPermissions;
        this.models = models;
        this.legend = legend;
        this.resourceName = resourceName;
        this.resourceInfo = resourceInfo;
        this.resourceDescriptor = (ResourceDescriptor) resourceDescriptor;
    }

    public MemoryDataSet(DataSetDescription dataSetDescription, DataSetPermissions dataSetPermissions,
                         Model[] models, Legend legend) {
        // Leaves resource name, info and descriptor null.
        this(dataSetDescription, dataSetPermissions, models, legend, null, null, null);
    }

    /**
     * Builds an instance with every field null and hands it to the initializer, whose result is
     * returned. Until the models property is set, the methods that walk models have no array to
     * use.
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
        return initializer.setPropertyValues(new MemoryDataSet(null, null, null, null, null, null, null));
    }

    /**
     * A new list is built on each call over the shared definitions array.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    /**
     * Comparison is by reference (==), so a definition object that is equal but not one of the
     * static instances falls through to PropertyNotFoundException. resourceInfo is wrapped in a
     * new PropertiesDataObject on every read.
     */
    public final void getPropertyValue(DataPropertyDefinition propertyDefinition,
                                       I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        if(propertyDefinition == dataSetDescriptionDefinition) {
            valueSetter.setObject(dataSetDescription);
        }
        else if(propertyDefinition == dataSetPermissionsDefinition) {
            valueSetter.setObject(dataSetPermissions);
        }
        else if(propertyDefinition == modelsDefinition) {
            valueSetter.setObjects(models);
        }
        else if(propertyDefinition == legendDefinition) {
            valueSetter.setObject(legend);
        }
        else if(propertyDefinition == resourceNameDefinition) {
            valueSetter.setString(resourceName);
        }
        else if(propertyDefinition == resourceInfoDefinition) {
            valueSetter.setObject(new PropertiesDataObject(resourceInfo));
        }
        else if(propertyDefinition == resourceDescriptorDefinition) {
            valueSetter.setObject(resourceDescriptor);
        }
        else if(propertyDefinition == accessTimeDefinition) {
            valueSetter.setLong(accessTime);
        }
        else if(propertyDefinition == closedDefinition) {
            valueSetter.setBoolean(closed);
        }
        else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Mirror of getPropertyValue. Models are copied into a Model array sized by the getter's
     * count. Resource info must arrive as a PropertiesDataObject, since the cast fails otherwise,
     * and its Properties are unwrapped. objectCounts and bounds are left as they were.
     */
    public final void setPropertyValue(DataPropertyDefinition propertyDefinition,
                                       I_PropertyValueGetter valueGetter) throws PropertyNotFoundException,
            InvalidPropertyValueException {
        if(propertyDefinition == dataSetDescriptionDefinition) {
            dataSetDescription = (DataSetDescription) valueGetter.getObject();
        }
        else if(propertyDefinition == dataSetPermissionsDefinition) {
            dataSetPermissions = (DataSetPermissions) valueGetter.getObject();
        }
        else if(propertyDefinition == modelsDefinition) {
            models = Types.getTypedArray(valueGetter.getObjects(), new Model[valueGetter.getCount()]);
        }
        else if(propertyDefinition == legendDefinition) {
            legend = (Legend) valueGetter.getObject();
        }
        else if(propertyDefinition == resourceNameDefinition) {
            resourceName = valueGetter.getString();
        }
        else if(propertyDefinition == resourceInfoDefinition) {
            resourceInfo = ((PropertiesDataObject) valueGetter.getObject()).getProperties();
        }
        else if(propertyDefinition == resourceDescriptorDefinition) {
            resourceDescriptor = (ResourceDescriptor) valueGetter.getObject();
        }
        else if(propertyDefinition == accessTimeDefinition) {
            accessTime = valueGetter.getLong();
        }
        else if(propertyDefinition == closedDefinition) {
            closed = valueGetter.getBoolean();
        }
        else {
            throw new PropertyNotFoundException(propertyDefinition);
        }
    }

    /**
     * Unlike most accessors this does not call checkOpen, and neither do getModelAtIndex,
     * getModels and getFirstModel.
     */
    public final int getModelCount() {
        return models.length;
    }

    /**
     * An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
     */
    public final Model getModelAtIndex(int index) {
        return models[index];
    }

    /**
     * Returns the internal array itself, so writes into it change this dataset.
     */
    public final Model[] getModels() {
        return models;
    }

    /**
     * An empty array is accepted. objectCounts and bounds are not reset, even though they are
     * matched to models by position.
     */
    public final void setModels(Model[] models) {
        if(models == null) {
            throw new IllegalArgumentException("MemoryDataSet : Models are null");
        }
        this.models = models;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException on an empty array.
     */
    public final Model getFirstModel() {
        return models[0];
    }

    /**
     * Returns the position of the first model whose id matches, or -1 when none does or the array
     * is null. For example, with ids 7, 9, 7 and modelId 7 the result is 0.
     */
    public static int indexOf(Model[] models, long modelId) {
        int modelCount = models == null ? 0 : models.length;
        for(int index=0; index<modelCount; index++) {
            if(Numbers.equalsLong(models[index].getId(), modelId)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns null for an unknown id rather than throwing.
     */
    public final Model findModel(long modelId) {
        int index = indexOf(models, modelId);
        if(index < 0) {
            return null;
        }
        else {
            return models[index];
        }
    }

    /**
     * The message uses getDataSetName, which does not itself call checkOpen, so building it cannot
     * recurse.
     */
    private void checkOpen() {
        if(closed) {
            throw new RuntimeException("MemoryDataSet : This dataset '" + getDataSetName() + "' has been closed");
        }
    }

    @Override
    public final String getDataSetName() {
        return dataSetDescription.getDataSetName();
    }

    @Override
    public final DataSetDescription getDataSetDescription() {
        checkOpen();
        return dataSetDescription;
    }

    @Override
    public final void setDataSetDescription(DataSetDescription dataSetDescription) {
        checkOpen();
        if(dataSetDescription == null) {
            throw new IllegalArgumentException("MemoryDataSet : The dataset description cannot be null");
        }
        this.dataSetDescription = dataSetDescription;
    }

    @Override
    public final DataSetPermissions getDataSetPermissions() {
        checkOpen();
        return dataSetPermissions;
    }

    /**
     * Returns a new array holding one definition per model, in model order.
     */
    @Override
    public final ModelDefinition[] getModelDefinitions() {
        checkOpen();
        ModelDefinition[] modelDefinitions = new ModelDefinition[models.length];
        for(int index=0; index<models.length; index++) {
            modelDefinitions[index] = models[index].getDefinition();
        }
        return modelDefinitions;
    }

    @Override
    public final ModelDefinition getModelDefinition(long modelId) {
        checkOpen();
        Model model = findModel(modelId);
        if(model == null) {
            return null;
        }
        else {
            return model.getDefinition();
        }
    }

    /**
     * With objectCounts set, the stored counts are summed and the models are ignored. For example,
     * {3, 5} gives 8. Otherwise each model's int count is widened and added.
     */
    @Override
    public final long getObjectCount() {
        checkOpen();
        if(objectCounts != null) {
            long objectCount = 0;
            for(long modelObjectCount : objectCounts) {
                objectCount = Numbers.addLong(objectCount, modelObjectCount);
            }
            return objectCount;
        }
        else {
            long objectCount = 0;
            for(int index=0; index<models.length; index++) {
                objectCount = Numbers.addLong(objectCount, Numbers.intToLong(models[index].getObjectCount()));
            }
            return objectCount;
        }
    }

    /**
     * Returns -1 for an unknown id. In the stored-count path the model's position indexes
     * objectCounts, so that array must be at least as long as models.
     */
    @Override
    public final long getModelObjectCount(long modelId) {
        checkOpen();
        if(objectCounts != null) {
            int modelIndex = indexOf(models, modelId);
            if(modelIndex < 0) {
                return Numbers.intToLong(-1);
            }
            else {
                return objectCounts[modelIndex];
            }
        }
        else {
            Model model = findModel(modelId);
            if(model == null) {
                return Numbers.intToLong(-1);
            }
            else {
                return Numbers.intToLong(model.getObjectCount());
            }
        }
    }

    /**
     * Stored by reference with no length check against models.
     */
    public final void setObjectCounts(long[] objectCounts) {
        this.objectCounts = objectCounts;
    }

    /**
     * Starts from a new empty SpatialBounds and adds each stored or per-model bounds into it.
     */
    @Override
    public final SpatialBounds getBounds() {
        checkOpen();
        if(bounds != null) {
            SpatialBounds spatialBounds = new SpatialBounds();
            for(SpatialBounds modelBounds : bounds) {
                spatialBounds.add(modelBounds);
            }
            return spatialBounds;
        }
        else {
            SpatialBounds spatialBounds = new SpatialBounds();
            for(int modelIndex=0; modelIndex<models.length; modelIndex++) {
                spatialBounds.add(models[modelIndex].getBounds());
            }
            return spatialBounds;
        }
    }

    /**
     * Unknown ids give a new empty SpatialBounds. The stored path returns the array element
     * itself, while the model path returns a fresh SpatialBounds holding the model's bounds.
     */
    @Override
    public final SpatialBounds getModelBounds(long modelId) {
        checkOpen();
        if(bounds != null) {
            int modelIndex = indexOf(models, modelId);
            if(modelIndex < 0) {
                return new SpatialBounds();
            }
            else {
                return bounds[modelIndex];
            }
        }
        else {
            Model model = findModel(modelId);
            if(model == null) {
                return new SpatialBounds();
            }
            else {
                SpatialBounds spatialBounds = new SpatialBounds();
                spatialBounds.add(model.getBounds());
                return spatialBounds;
            }
        }
    }

    /**
     * Stored by reference. Its entries are matched to models by index.
     */
    public final void setBounds(SpatialBounds[] bounds) {
        this.bounds = bounds;
    }

    /**
     * The iterator yields just the one model. An unknown id gives null.
     */
    @Override
    public final ModelIterator getModelContent(long modelId) throws Exception {
        checkOpen();
        Model model = findModel(modelId);
        if(model == null) {
            return null;
        }
        else {
            return new SingleModelIterator(model);
        }
    }

    /**
     * The view, the flags and the attribute names do not change the result: the whole model is
     * returned for any known id, and null for an unknown one.
     */
    @Override
    public final ModelIterator getModel(long modelId, ViewDefinition viewDefinition,
                                        boolean needSpatialInformation, boolean needAttributeInformation,
                                        AttributeNameList requestedAttributeNames) {
        checkOpen();
        Model model = findModel(modelId);
        if(model == null) {
            return null;
        }
        else {
            return new SingleModelIterator(model);
        }
    }

    /**
     * No model here is split into blocks: this returns false, and the block methods below return
     * null or 0.
     */
    @Override
    public final boolean hasModelBlocks(long modelId) throws Exception {
        return false;
    }

    @Override
    public final ArrayList<String> listModelBlocks(long modelId, ViewDefinition viewDefinition,
                                                   CRSSpatialBounds spatialBounds) throws Exception {
        return null;
    }

    @Override
    public final SpatialBounds getModelBlockBounds(long modelId, String modelBlockName) throws Exception {
        return null;
    }

    @Override
    public final long getModelBlockObjectCount(long modelId, String modelBlockName) throws Exception {
        return 0;
    }

    @Override
    public final Model getModelBlock(long modelId, String modelBlockName) throws Exception {
        return null;
    }

    /**
     * Only a ViewRestriction supplies a view definition. The open check happens in the delegated
     * getModel. The model is wrapped in a RestrictedModel when at least one restriction is
     * non-null; otherwise the plain iterator is returned.
     */
    @Override
    public final ModelIterator getModel(long modelId, ObjectIdRestriction objectIdRestrictions,
                                        SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction,
                                        boolean needSpatialInformation, boolean needAttributeInformation,
                                        AttributeNameList requestedAttributeNames) throws Exception {
        ViewDefinition viewDefinition = null;
        if(spatialRestriction instanceof ViewRestriction) {
            viewDefinition = ((ViewRestriction) spatialRestriction).getView();
        }
        ModelIterator model = getModel(modelId, viewDefinition, needSpatialInformation, needAttributeInformation,
                requestedAttributeNames);
        if(model == null) {
            return null;
        }
        else if(objectIdRestrictions != null || spatialRestriction != null || attributeRestriction != null) {
            return new RestrictedModel(this, model, objectIdRestrictions, spatialRestriction, attributeRestriction);
        }
        else {
            return model;
        }
    }

    /**
     * An unknown model gives an empty array rather than null. The view definition is not
     * consulted.
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, long[] objectIds,
                                                       ViewDefinition viewDefinition) throws Exception {
        checkOpen();
        Model model = findModel(modelId);
        if(model == null) {
            return new SpatialInformationObject[0];
        }
        else {
            return ObjectReference.getModelObjects(model, objectIds);
        }
    }

    /**
     * For a known model, attributeRestriction must be non-null, since it is called directly.
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, AttributeRestriction attributeRestriction,
                                                       ViewDefinition viewDefinition) throws Exception {
        checkOpen();
        Model model = findModel(modelId);
        if(model == null) {
            return new SpatialInformationObject[0];
        }
        else {
            return attributeRestriction.getModelObjects(this, model);
        }
    }

    /**
     * Filtering is left to the model, which receives this dataset along with all three
     * restrictions.
     */
    @Override
    public final SpatialInformationObject[] getObjects(long modelId, ObjectIdRestriction objectIdRestrictions,
                                                       SpatialRestriction spatialRestriction,
                                                       AttributeRestriction attributeRestriction) throws Exception {
        checkOpen();
        Model model = findModel(modelId);
        if(model == null) {
            return new SpatialInformationObject[0];
        }
        else {
            return model.filterObjects(this, objectIdRestrictions, spatialRestriction, attributeRestriction);
        }
    }

    /**
     * Delegates to the shared static helper, passing this dataset. No open check is made here.
     */
    @Override
    public final Object runObjectOperation(long modelId, List<ObjectRestriction> restrictions,
                                           ObjectDataMask objectDataMask, ObjectOperation objectOperation,
                                           Object[] operationParameters) throws Exception {
        return AbstractDataSet.runObjectOperation(this, modelId, restrictions, objectDataMask, objectOperation,
                operationParameters);
    }

    /**
     * The answer depends only on the content-editable permission.
     */
    @Override
    public final boolean canApplyChanges() throws Exception {
        checkOpen();
        if(!dataSetPermissions.isContentEditable()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Each change is applied in list order to a DataSetUnit seeded with the current description,
     * models and legend, and its result is kept at the same index. The fields are copied back from
     * the unit only after the loop, so an exception midway leaves them unreassigned. The returned
     * list keeps the input's user, host and timestamp; for example, three changes give three
     * applied entries. robust and statusList are not used.
     */
    @Override
    public final DataSetChangeList applyChanges(DataSetChangeList changeList, boolean robust,
                                                StatusList statusList) throws Exception {
        checkOpen();
        if(!dataSetPermissions.isContentEditable()) {
            throw new RuntimeException("MemoryDataSet : The content of dataset '" + getDataSetName() +
                    "' is not editable");
        }
        StandardGroup standardGroup = StandardGroup.create(this);
        DataSetUnit dataSetUnit = new DataSetUnit(dataSetDescription, models, legend);
        DataSetChange[] appliedChanges = new DataSetChange[changeList.size()];
        for(int changeIndex=0; changeIndex<changeList.size(); changeIndex++) {
            appliedChanges[changeIndex] = changeList.get(changeIndex).change(dataSetUnit, this, standardGroup);
        }
        dataSetDescription = dataSetUnit.getDataSetDescription();
        models = dataSetUnit.getModels();
        legend = dataSetUnit.getLegend();
        return new DataSetChangeList(changeList.getUser(), changeList.getHost(), changeList.getTimestamp(),
                appliedChanges);
    }

    /**
     * Only checks that the dataset is open. setContent makes its own permission check.
     */
    @Override
    public final boolean canSetContent() throws Exception {
        checkOpen();
        return true;
    }

    /**
     * Requires structure-editable permission. Only the models are replaced, rebuilt from the other
     * dataset; description, legend and resource fields stay as they were.
     */
    @Override
    public final void setContent(DataSet dataSet, boolean robust, StatusList statusList) throws Exception {
        checkOpen();
        if(!dataSetPermissions.isStructureEditable()) {
            throw new RuntimeException("MemoryDataSet : The structure of dataset '" + getDataSetName() +
                    "' is not editable");
        }
        models = ModelMerger.createModels(dataSet);
    }

    @Override
    public final Legend getLegend() {
        checkOpen();
        return legend;
    }

    /**
     * Requires display-editable permission. A null legend is accepted.
     */
    @Override
    public final void setLegend(Legend legend) {
        checkOpen();
        if(!dataSetPermissions.isDisplayEditable()) {
            throw new RuntimeException("MemoryDataSet : The legend of dataset '" + getDataSetName() +
                    "' is not editable");
        }
        this.legend = legend;
    }

    @Override
    public final String getResourceName() {
        checkOpen();
        return resourceName;
    }

    @Override
    public final Properties getResourceInfo() {
        checkOpen();
        return resourceInfo;
    }

    @Override
    public final ResourceDescriptor getResourceDescriptor() {
        checkOpen();
        return resourceDescriptor;
    }

    /**
     * Returns the process-wide instance from LocalAttributeTableManager rather than a per-dataset
     * manager.
     */
    @Override
    public final AttributeTableManager getAttributeTableManager() throws Exception {
        checkOpen();
        return LocalAttributeTableManager.getInstance();
    }

    /**
     * Only sets the flag; nothing is released. Repeated calls are harmless, and setting the Closed
     * property to false through setPropertyValue clears it again.
     */
    @Override
    public final void close() {
        closed = true;
    }

    @Override
    public final boolean isClosed() {
        return closed;
    }

    /**
     * Models are always held in memory, so the buffer is reported as enabled and, below, as
     * loaded.
     */
    @Override
    public final boolean isModelBufferEnabled() {
        checkOpen();
        return true;
    }

    @Override
    public final boolean isModelBufferLoaded() {
        checkOpen();
        return true;
    }

    @Override
    public final Model[] getModelBuffer() throws Exception {
        checkOpen();
        return models;
    }

    /**
     * Requires structure-editable permission and a non-null array. setLoaded is not used.
     */
    @Override
    public final void setModelBuffer(Model[] models, boolean setLoaded) throws Exception {
        checkOpen();
        if(!dataSetPermissions.isStructureEditable()) {
            throw new RuntimeException("MemoryDataSet : Dataset '" + getDataSetName() + "' is not editable");
        }
        if(models == null) {
            throw new IllegalArgumentException("MemoryDataSet : The models are null");
        }
        this.models = models;
    }

    /**
     * Only the open check runs, since there is nothing else to write or drop; clearBuffers does
     * the same.
     */
    @Override
    public final void saveBuffers() throws Exception {
        checkOpen();
    }

    @Override
    public final void clearBuffers() {
        checkOpen();
    }

    /**
     * Adds each model's byte size, starting from 0.
     */
    @Override
    public final long getBufferMemorySize() {
        checkOpen();
        long memorySize = 0;
        for(int modelIndex=0; modelIndex<models.length; modelIndex++) {
            memorySize = Numbers.addLong(memorySize, models[modelIndex].getByteSize());
        }
        return memorySize;
    }

    /**
     * Not guarded by checkOpen, so access time can be read and set on a closed dataset.
     */
    @Override
    public final long getAccessTime() {
        return accessTime;
    }

    @Override
    public final void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    @Override
    public final void updateAccessTime() {
        // Wall-clock time in milliseconds since the epoch.
        accessTime = System.currentTimeMillis();
    }

    /**
     * Writes the models to the dataset at filePath through a new client, then closes that dataset
     * and the client. It then writes a resource descriptor from the description and model
     * definitions if asked, and, if asked and a legend exists, writes the legend beside the file
     * with its extension replaced by olg.
     */
    public final void saveFile(String filePath, boolean writeResourceDescriptor,
                               boolean writeLegend) throws Exception {
        I_OrbitClient orbitClient = OrbitClientFactory.create();
        orbitClient.open();
        I_DataSet dataSet = orbitClient.openDataSet(filePath);
        dataSet.setModels(models, true);
        dataSet.close();
        orbitClient.close();
        if(writeResourceDescriptor) {
            ResourceDescriptor.writeFile(filePath, getDataSetDescription(), getModelDefinitions());
        }
        if(writeLegend && legend != null) {
            LegendStore.writeLegend(Files.replaceExtension(filePath, "olg"), "Orbit Legend file", legend,
                    false);
        }
    }

    /**
     * Reads the file through a new client, merges its content into in-memory models, and takes its
     * description and legend before closing the file and the client. The result has full editing
     * permissions and no resource name, info or descriptor.
     */
    public static MemoryDataSet loadFile(String filePath) throws Exception {
        I_OrbitClient orbitClient = OrbitClientFactory.create();
        orbitClient.open();
        I_DataSet dataSet = orbitClient.openDataSet(filePath);
        Model[] models = ModelMerger.createModels(dataSet);
        Legend legend = dataSet.getLegend();
        MemoryDataSet memoryDataSet = new MemoryDataSet(dataSet.getDataSetDescription(), DataSetPermissions.FULL_EDITING,
                models, legend);
        dataSet.close();
        orbitClient.close();
        return memoryDataSet;
    }
}
