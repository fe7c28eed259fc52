/*
 * Sends each data query for one dataset in a group as an operation object through that group,
 * rather than calling the wrapped dataset directly. Each query method calls checkOpen, builds the
 * matching operation with the stored dataset name and any arguments, and passes it to
 * runOperation. It then casts the generic result to the expected result type and returns that
 * result's payload. The name is read once at construction and reused by every operation, while the
 * wrapped dataset itself is handed only to the parent wrapper through getWrappedDataSet.
 */
package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.filter.ModelFilter;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.ModelProperties;
import com.torvibex.orbit.core.model.ModelReference;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.attribute.AttributeSetHolder;
import com.torvibex.orbit.core.object.attribute.AttributeStatistics;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.system.dataset.operation.FilterModelsOperation;
import com.torvibex.orbit.system.dataset.operation.FilterModelsResult;
import com.torvibex.orbit.system.dataset.operation.FilterObjectsOperation;
import com.torvibex.orbit.system.dataset.operation.FilterObjectsResult;
import com.torvibex.orbit.system.dataset.operation.GetAttributeSetsOperation;
import com.torvibex.orbit.system.dataset.operation.GetAttributeSetsResult;
import com.torvibex.orbit.system.dataset.operation.GetAttributeStatisticsOperation;
import com.torvibex.orbit.system.dataset.operation.GetAttributeStatisticsResult;
import com.torvibex.orbit.system.dataset.operation.GetAttributesOperation;
import com.torvibex.orbit.system.dataset.operation.GetAttributesResult;
import com.torvibex.orbit.system.dataset.operation.GetBoundsResult;
import com.torvibex.orbit.system.dataset.operation.GetCoordinatesOperation;
import com.torvibex.orbit.system.dataset.operation.GetCoordinatesResult;
import com.torvibex.orbit.system.dataset.operation.GetDataSetPropertiesOperation;
import com.torvibex.orbit.system.dataset.operation.GetDataSetPropertiesResult;
import com.torvibex.orbit.system.dataset.operation.GetModelPropertiesOperation;
import com.torvibex.orbit.system.dataset.operation.GetModelPropertiesResult;
import com.torvibex.orbit.system.dataset.operation.GetObjectBoundsOperation;
import com.torvibex.orbit.system.dataset.operation.GetObjectsOperation;
import com.torvibex.orbit.system.dataset.operation.GetObjectsResult;

/**
 * This class is a wrapper of a DataSet that is part of a DataSetGroup.
 * Calling its methods will send operation requests to the group for which it
 * was created, using the name of the wrapped dataset.
 */
public class GroupDataSet extends WrapperDataSet {
	/**
	 * The dataSetGroup on which operations will be run
	 */
	private DataSetGroup dataSetGroup;

	/**
	 * The wrapped DataSet.
	 */
	private DataSet wrappedDataSet;

	/**
	 * The name of the dataset
	 */
	private String dataSetName;

	/**
	 * 
	 * @param dataSetGroup
	 *            The dataSetGroup for which the dataset will run operations.
	 * @param wrappedDataSet
	 *            The wrapped DataSet
	 */
	public GroupDataSet(DataSetGroup dataSetGroup, DataSet wrappedDataSet) {
		// Both arguments are checked before any field is assigned, so a rejected call leaves no
		// half-built wrapper, and the name is read from the wrapped dataset only once it is known
		// to be non-null.
		if (dataSetGroup == null) {
			throw new IllegalArgumentException("GroupDataSet : "
					+ "The dataset group is null");
		}
		if (wrappedDataSet == null) {
			throw new IllegalArgumentException("GroupDataSet : "
					+ "The wrapped dataset is null");
		}
		this.dataSetGroup = dataSetGroup;
		this.wrappedDataSet = wrappedDataSet;
		// The name is captured here once, so every later operation carries this stored value
		// instead of asking the wrapped dataset again.
		this.dataSetName = wrappedDataSet.getDataSetName();
	}

	@Override
	protected DataSet getWrappedDataSet() throws Exception {
		// Unlike the public methods, this accessor does not call checkOpen, so the parent wrapper
		// can reach the wrapped dataset regardless of that check.
		return wrappedDataSet;
	}

	/**
	 * Returns the DataSetGroup on which this DataSet is opened.
	 * 
	 * @return The DataSetGroup on which this DataSet is opened.
	 */
	public DataSetGroup getDataSetGroup() {
		// Even reading the group goes through checkOpen, so the same open-state rule applies here
		// as to the query methods.
		checkOpen();
		return dataSetGroup;
	}

	public DataSetProperties getDataSetProperties() throws Exception {
		checkOpen();
		GetDataSetPropertiesOperation getDataSetPropertiesOperation = new GetDataSetPropertiesOperation(
				dataSetName);
		// The cast assumes the group answers a properties operation with a properties result; any
		// other result type raises ClassCastException here.
		GetDataSetPropertiesResult result = (GetDataSetPropertiesResult) runOperation(getDataSetPropertiesOperation);
		return result.getDataSetProperties();
	}

	public ModelProperties getModelProperties(long modelId) throws Exception {
		checkOpen();
		GetModelPropertiesOperation getModelPropertiesOperation = new GetModelPropertiesOperation(
				dataSetName, modelId);
		GetModelPropertiesResult result = (GetModelPropertiesResult) runOperation(getModelPropertiesOperation);
		return result.getModelProperties();
	}

	public ModelReference[] filterModels(ModelFilter modelFilter)
			throws Exception {
		checkOpen();
		FilterModelsOperation filterModelsOperation = new FilterModelsOperation(
				dataSetName, modelFilter);
		FilterModelsResult result = (FilterModelsResult) runOperation(filterModelsOperation);
		return result.getReferences();
	}

	public ObjectHolder[] filterObjects(ObjectFilter objectFilter)
			throws Exception {
		checkOpen();
		FilterObjectsOperation filterObjectsOperation = new FilterObjectsOperation(
				dataSetName, objectFilter);
		FilterObjectsResult result = (FilterObjectsResult) runOperation(filterObjectsOperation);
		return result.getObjects();
	}

	public Coordinate[] getCoordinates(double minX, double minY, double maxX,
			double maxY) throws Exception {
		checkOpen();
		// This overload passes true with a model id of 0, while the model-specific overload below
		// passes false with the caller's id. Both pack the box as minX, minY, maxX, maxY in that
		// order.
		GetCoordinatesOperation getCoordinatesOperation = new GetCoordinatesOperation(
				dataSetName, true, 0, new double[] { minX, minY, maxX, maxY });
		GetCoordinatesResult result = (GetCoordinatesResult) runOperation(getCoordinatesOperation);
		return result.getCoordinates();
	}

	public Coordinate[] getCoordinates(long modelId, double minX, double minY,
			double maxX, double maxY) throws Exception {
		checkOpen();
		// Same array layout as the overload above, but the caller's model id goes into the
		// operation together with false.
		GetCoordinatesOperation getCoordinatesOperation = new GetCoordinatesOperation(
				dataSetName, false, modelId, new double[] { minX, minY, maxX,
						maxY });
		GetCoordinatesResult result = (GetCoordinatesResult) runOperation(getCoordinatesOperation);
		return result.getCoordinates();
	}

	public SpatialBounds getObjectBounds(ObjectReference[] objectReferences)
			throws Exception {
		checkOpen();
		// The caller's references are passed through ObjectReference.listDataSet with this
		// dataset's name, and only the array it returns is sent on.
		ObjectReference[] objectReferences2 = ObjectReference.listDataSet(
				objectReferences, dataSetName);
		if (objectReferences2.length == 0) {
			// When no references remain, an empty SpatialBounds is returned and no operation is
			// sent to the group.
			return new SpatialBounds();
		}
		GetObjectBoundsOperation getObjectBoundsOperation = new GetObjectBoundsOperation(
				dataSetName, objectReferences2);
		GetBoundsResult result = (GetBoundsResult) runOperation(getObjectBoundsOperation);
		// The group returns its bounds as a coordinate list, which is converted into a
		// SpatialBounds before returning.
		return SpatialBounds.fromCoordinateList(result.getBounds());
	}

	public ObjectHolder[] getObjects(ObjectReference[] objectReferences,
			boolean exclude) throws Exception {
		checkOpen();
		ObjectReference[] objectReferences2 = ObjectReference.listDataSet(
				objectReferences, dataSetName);
		// A zero-length array rather than null is returned when no references remain, and the
		// group is not called, so callers can iterate the result unconditionally.
		if (objectReferences2.length == 0) {
			return new ObjectHolder[0];
		}
		GetObjectsOperation getObjectsOperation = new GetObjectsOperation(
				dataSetName, objectReferences2, exclude);
		GetObjectsResult result = (GetObjectsResult) runOperation(getObjectsOperation);
		return result.getHolders();
	}

	public AttributeSetHolder[] getAttributeSets(long modelId,
			long[] objectIds, String attributeSetName, int valueType)
			throws Exception {
		checkOpen();
		// Unlike getObjects, no empty-input check is made, so the objectIds array goes to the
		// group as given, even when it is empty.
		GetAttributeSetsOperation getAttributeSetsOperation = new GetAttributeSetsOperation(
				dataSetName, modelId, objectIds, attributeSetName, valueType);
		GetAttributeSetsResult result = (GetAttributeSetsResult) runOperation(getAttributeSetsOperation);
		return result.getHolders();
	}

	public Object[] getAttributeValues(long modelId, long[] objectIds,
			String attributeSetName, String attributeName) throws Exception {
		checkOpen();
		// The attribute set name and attribute name are passed separately so that one named
		// attribute of that set is requested for the listed objects.
		GetAttributesOperation getAttributesOperation = new GetAttributesOperation(
				dataSetName, modelId, objectIds, attributeSetName,
				attributeName);
		GetAttributesResult result = (GetAttributesResult) runOperation(getAttributesOperation);
		return result.getAttributes();
	}

	public AttributeStatistics getAttributeStatistics(long modelId,
			String attributeSetName, String attributeName) throws Exception {
		checkOpen();
		// No object ids are sent here, so the statistics request covers the given model and
		// attribute rather than a chosen list of objects.
		GetAttributeStatisticsOperation getAttributeStatisticsOperation = new GetAttributeStatisticsOperation(
				dataSetName, modelId, attributeSetName, attributeName);
		GetAttributeStatisticsResult result = (GetAttributeStatisticsResult) runOperation(getAttributeStatisticsOperation);
		return result.getStatistics();
	}

	public DataSetOperationResult runOperation(DataSetOperation operation)
			throws Exception {
		checkOpen();
		// Every query above ends here. Callers may also send any operation directly, and since the
		// name travels inside the operation object, this method adds only the open check before
		// handing it to the group.
		return dataSetGroup.runOperation(operation);
	}

}
