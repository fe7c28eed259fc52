/*
 * Presents a wrapped dataset as amended by a ResourceDescriptor. Most calls pass straight to the
 * wrapped dataset. The dataset description and model definitions are first run through the
 * descriptor's operations. Model iterators from getModel are wrapped in DescriptorModel, so each
 * block they yield carries the processed definition. Counts, bounds, object lookups, changes,
 * content, legend and resource calls are not processed, and close closes the wrapped dataset.
 */
package com.torvibex.orbit.system.dataset.descriptor;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.WrapperDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

public final class DescriptorDataSet extends WrapperDataSet
{
  /**
   * Its operations are applied to every description and model definition read through this
   * wrapper.
   */
  private ResourceDescriptor descriptor;
  /**
   * When non-null, replaces the user name in each description returned by getDataSetDescription;
   * null keeps whatever the descriptor's operations leave.
   */
  private String userName;
  private DataSet dataSet;

  public DescriptorDataSet(ResourceDescriptor descriptor, String userName,
    DataSet dataSet)
  {
    this.descriptor = descriptor;
    this.userName = userName;
    this.dataSet = dataSet;
  }

  protected final DataSet getWrappedDataSet() throws Exception
  {
    return dataSet;
  }

  public final String getDataSetName()
  {
    return dataSet.getDataSetName();
  }

  public final DataSetDescription getDataSetDescription() throws Exception
  {
    DataSetDescription dataSetDescription;
    // If the wrapped dataset has no description, a new one named after the dataset is built, so
    // the descriptor always has an object to work on and the result is never null.
    if((dataSetDescription = dataSet.getDataSetDescription()) == null)
      dataSetDescription = new DataSetDescription(getDataSetName());
    DataSetDescription ddd;
    // create=false makes the operations edit the description object in place, so one returned by
    // the wrapped dataset is itself changed; the operations run again on every call.
    ddd = descriptor.processDataSetDescription(dataSetDescription, false);
    // Set after the operations run, so it overrides any user name they set.
    if(userName != null) ddd.setUserName(userName);
    return ddd;
  }

  public final void setDataSetDescription(DataSetDescription dataSetDescription)
    throws Exception
  {
    // Passed on as given; descriptor changes are not undone before storing.
    dataSet.setDataSetDescription(dataSetDescription);
  }

  public final DataSetPermissions getDataSetPermissions() throws Exception
  {
    return dataSet.getDataSetPermissions();
  }

  public final ModelDefinition[] getModelDefinitions() throws Exception
  {
    // create=true copies each definition before the operations run, so the wrapped dataset's own
    // definitions stay unchanged.
    return descriptor.processModelDefinitions(dataSet.getModelDefinitions(),
      true);
  }

  public final ModelDefinition getModelDefinition(long modelId) throws Exception
  {
    return descriptor.processModelDefinition(dataSet.getModelDefinition(modelId),
      true);
  }

  public final long getObjectCount() throws Exception
  {
    return dataSet.getObjectCount();
  }

  public final long getModelObjectCount(long modelId) throws Exception
  {
    return dataSet.getModelObjectCount(modelId);
  }

  public final SpatialBounds getBounds() throws Exception
  {
    return dataSet.getBounds();
  }

  public final SpatialBounds getModelBounds(long modelId) throws Exception
  {
    return dataSet.getModelBounds(modelId);
  }

  public final ModelIterator getModel(long modelId, ViewDefinition viewDefinition,
    boolean needSpatialInformation, boolean needAttributeInformation, AttributeNameList names)
    throws Exception
  {
    // Names are resolved against the definition as amended by the descriptor, which is fetched,
    // copied and processed anew here.
    if(names != null) names = names.setSystemNames(getModelDefinition(modelId));
    // The view is checked against the description as amended by the descriptor, not the wrapped
    // dataset's raw one.
    viewDefinition = SpatialRestriction.checkQueryViewRestriction(viewDefinition,
      getDataSetDescription());

    ModelIterator mi;
    // A null iterator from the wrapped dataset is returned as null rather than wrapped.
    if((mi = dataSet.getModel(modelId, viewDefinition, needSpatialInformation,
        needAttributeInformation, names)) == null) return null;
    // Wrapping makes each block carry the processed model definition instead of the raw one.
    return new DescriptorModel(descriptor, dataSet, mi);
  }

  public final ModelIterator getModel(long modelId,
    ObjectIdRestriction idRestriction, SpatialRestriction spatialRestriction,
    AttributeRestriction attributeRestriction, boolean needSpatialInformation,
    boolean needAttributeInformation, AttributeNameList names) throws Exception
  {
    if(names != null) names = names.setSystemNames(getModelDefinition(modelId));

    // Only a non-null restriction is checked; null is passed on as is.
    if(spatialRestriction != null)
    {
      spatialRestriction = SpatialRestriction.checkQuerySpatialRestriction(
        spatialRestriction, getDataSetDescription());
    }

    ModelIterator mi;
    if((mi = dataSet.getModel(modelId, idRestriction,
        spatialRestriction, attributeRestriction, needSpatialInformation, needAttributeInformation,
        names)) == null) return null;
    return new DescriptorModel(descriptor, dataSet, mi);
  }

  public final SpatialInformationObject[] getObjects(long modelId,
    long[] objectIds, ViewDefinition viewDefinition) throws Exception
  {
    // Objects come back exactly as the wrapped dataset returns them, without descriptor
    // processing.
    return dataSet.getObjects(modelId, objectIds, viewDefinition);
  }

  public final SpatialInformationObject[] getObjects(long modelId,
    AttributeRestriction attributeRestriction, ViewDefinition viewDefinition)
    throws Exception
  {
    return dataSet.getObjects(modelId, attributeRestriction, viewDefinition);
  }

  public final SpatialInformationObject[] getObjects(long modelId,
    ObjectIdRestriction idRestriction, SpatialRestriction spatialRestriction,
    AttributeRestriction attributeRestriction) throws Exception
  {
    return dataSet.getObjects(modelId, idRestriction, spatialRestriction,
      attributeRestriction);
  }

  public final boolean canApplyChanges() throws Exception
  {
    return dataSet.canApplyChanges();
  }

  public final DataSetChangeList applyChanges(DataSetChangeList dataSetChangeList,
    boolean stateTolerant, StatusList statusList) throws Exception
  {
    return dataSet.applyChanges(dataSetChangeList, stateTolerant, statusList);
  }

  public final boolean canSetContent() throws Exception
  {
    return dataSet.canSetContent();
  }

  public final void setContent(DataSet dataSet, boolean robust,
    StatusList statusList) throws Exception
  {
    // The parameter shadows the field: this.dataSet is the destination and the parameter is the
    // source of the content.
    this.dataSet.setContent(dataSet, robust, statusList);
  }

  public final Legend getLegend() throws Exception
  {
    return dataSet.getLegend();
  }

  public final void setLegend(Legend legend) throws Exception
  {
    dataSet.setLegend(legend);
  }

  public final String getResourceName() throws Exception
  {
    return dataSet.getResourceName();
  }

  public final Properties getResourceInfo() throws Exception
  {
    return dataSet.getResourceInfo();
  }

  public final ResourceDescriptor getResourceDescriptor() throws Exception
  {
    // Returns the wrapped dataset's descriptor, not the descriptor this wrapper applies.
    return dataSet.getResourceDescriptor();
  }

  public final AttributeTableManager getAttributeTableManager() throws Exception
  {
    return dataSet.getAttributeTableManager();
  }

  public final void close() throws Exception
  {
    dataSet.close();
  }

  public final boolean isClosed()
  {
    return dataSet.isClosed();
  }
}
