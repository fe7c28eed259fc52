/*
 * Exposes an OVFT directory as a read-only dataset by passing each query to a single DataReader,
 * built lazily from the configured path on first use and dropped on close. Model iteration, object
 * lookups, counts and bounds all go through getDataReader(), so that reader is the one piece of
 * state the queries share. Restriction-based queries pick a direct lookup when only ids or only
 * attributes are given, and otherwise scan the whole model and filter it. Every write or
 * configuration call either does nothing for a null or simulated input or throws.
 */
package com.torvibex.orbitx.driver.ovft;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Implementation of the OVFT format
 * in read-only mode.
 * 
 */
public final class OVFTDataSet extends AbstractDataSet {
	/** The local OVFT directory path */
	private String filePath;

	/** Is this dataset has been closed? */
	private boolean closed;

	/**
	 * Guards creating and clearing dataReader, so concurrent first calls build one reader and
	 * close cannot race with that creation.
	 */
	private Object lock = new Object();

	/**
	 * Null until the first query needs it, and null again after close.
	 */
	private DataReader dataReader;

	/**
	 * Opens an OVFT directory.
	 * 
	 * @param ovftPath
	 *            The local OVFT directory path
	 * @throws Exception
	 *             Cannot open this dataset
	 */
	public OVFTDataSet(String ovftPath) throws Exception {
		this.filePath = ovftPath;
		this.closed = false;
	}

	/**
	 * Builds the reader on first call from the path's parent directory, its last name component
	 * and the full path; later calls return the same instance until close clears it.
	 */
	private DataReader getDataReader() throws Exception {
		synchronized (lock) {
			if (dataReader == null) {
				File f = new File(filePath);
				dataReader = new DataReader(f.getParentFile(), f.getName(), filePath);
			}
			return dataReader;
		}
	}

	public final boolean isClosed() {
		return closed;
	}

	public final AttributeTableManager getAttributeTableManager() throws Exception {
		checkClosed();
		return LocalAttributeTableManager.getInstance();
	}

	public final boolean canSetContent() throws Exception {
		checkClosed();
		return false;
	}

	/**
	 * A simulated write returns quietly so a dry run reports no failure; only a real write throws.
	 */
	public final void setContent(DataSet dataset, boolean simulate, StatusList status) throws Exception {
		checkClosed();
		if (simulate)
			return;

		throw new RuntimeException("OVFTDataSet : The OVFT format does not support writing anymore");
	}

	public final boolean canApplyChanges() throws Exception {
		return false;
	}

	public final DataSetChangeList applyChanges(DataSetChangeList changes, boolean simulate, StatusList status)
			throws Exception {
		throw new RuntimeException("OVFTDataSet : Not yet implemented");
	}

	public final DataSetDescription getDataSetDescription() throws Exception {
		checkClosed();
		return null;
	}

	/**
	 * A null description is accepted as a no-op; any other value is rejected.
	 */
	public final void setDataSetDescription(DataSetDescription description) throws Exception {
		checkClosed();
		if (description != null)
			throw new IllegalArgumentException("OVFTDataSet : This dataset does not support setting a dataset description");
	}

	public final DataSetPermissions getDataSetPermissions() throws Exception {
		checkClosed();
		return null;
	}

	public final Legend getLegend() throws Exception {
		checkClosed();
		return null;
	}

	public final void setLegend(Legend legend) throws Exception {
		checkClosed();
		if (legend != null)
			throw new IllegalArgumentException("OVFTDataSet : This dataset does not support setting a legend");
	}

	public final String getResourceName() throws Exception {
		checkClosed();
		return filePath;
	}

	public final Properties getResourceInfo() throws Exception {
		checkClosed();
		return null;
	}

	public final ResourceDescriptor getResourceDescriptor() throws Exception {
		checkClosed();
		return null;
	}

	/**
	 * closed is set outside the lock; clearing the reader under the lock means a getDataReader
	 * call after this point would build a new one.
	 */
	public final void close() throws Exception {
		this.closed = true;
		synchronized (lock) {
			dataReader = null;
		}
	}

	public final String getDataSetName() {
		return filePath;
	}

	/**
	 * bounds holds two corners as x,y pairs at indexes 0-1 and 2-3; when the reader gives none,
	 * empty bounds come back.
	 */
	public final SpatialBounds getBounds() throws Exception {
		checkClosed();
		SpatialBounds b = new SpatialBounds();
		double[] bounds = getDataReader().getDataBounds();
		if (bounds != null) {
			b.addXY(bounds[0], bounds[1]);
			b.addXY(bounds[2], bounds[3]);
		}
		return b;
	}

	/**
	 * A view restriction is turned into a ViewDefinition and cleared, so the reader clips by it
	 * and RestrictedModel does not filter by it again.
	 */
	public final ModelIterator getModel(long modelId, ObjectIdRestriction objectIdRestriction,
			SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction, boolean needSpatials,
			boolean needAttributes, AttributeNameList attributeNameList) throws Exception {
		ViewDefinition view = null;

		if (spatialRestriction instanceof ViewRestriction) {
			view = ((ViewRestriction) spatialRestriction).getView();
			spatialRestriction = null;
		}

		ModelIterator it = getModel(modelId, view, needSpatials, needAttributes, attributeNameList);

		if (it == null)
			return null;

		// With nothing left to filter, the reader's iterator is returned unwrapped.
		if ((objectIdRestriction == null) && (spatialRestriction == null) && (attributeRestriction == null))
			return it;

		return new RestrictedModel(this, it, objectIdRestriction, spatialRestriction, attributeRestriction);
	}

	public final ModelIterator getModel(long modelId, ViewDefinition view, boolean needSpatials,
			boolean needAttributes, AttributeNameList attributeNameList) throws Exception {
		checkClosed();

		// The clip area is preferred; with no clip the work set's bounds are used, e.g. a clip of
		// (0,0)-(10,10) is passed as minX 0, minY 0, maxX 10, maxY 10.
		if (view != null && view.hasSystemArea()) {
			SpatialBounds b = view.getClip();
			if (b == null)
				b = view.getWorkSet().getSpatialBounds();
			return getDataReader().getModelIteratorInBounds(filePath, (short) modelId, b.getMinX(), b.getMinY(), b.getMaxX(), b.getMaxY());
		}
		return getDataReader().getModelIterator(filePath, (short) modelId);
	}

	public final ModelDefinition[] getModelDefinitions() throws Exception {
		checkClosed();
		return getDataReader().getDefinitions();
	}

	public final ModelDefinition getModelDefinition(long modelId) throws Exception {
		checkClosed();
		return getDataReader().getDefinition2((short) modelId);
	}

	/**
	 * Sums the per-model counts over every definition, so an empty definition list yields 0.
	 */
	public final long getObjectCount() throws Exception {
		checkClosed();
		ModelDefinition[] mds = getDataReader().getDefinitions();
		long count = 0;
		for (int i = 0; i < mds.length; i++)
			count += getModelObjectCount(mds[i].getId());
		return count;
	}

	public final long getModelObjectCount(long modelId) throws Exception {
		checkClosed();
		return getDataReader().getObjectCount((short) modelId);

	}

	/**
	 * modelId is not used; every model reports the bounds of the whole dataset.
	 */
	public final SpatialBounds getModelBounds(long modelId) throws Exception {
		checkClosed();
		return getBounds();
	}

	/**
	 * Ids are narrowed to short and int for the reader; ids with no object are skipped, so the
	 * result can be shorter than objectIds.
	 */
	public final SpatialInformationObject[] getObjects(long modelId, long[] objectIds, ViewDefinition view) throws Exception {
		checkClosed();

		ArrayList objectHolderList = new ArrayList();
		for (int i = 0; i < objectIds.length; i++) {
			SpatialInformationObject obj = getDataReader().findObject((short) modelId, (int) objectIds[i]);

			if (obj != null)
				objectHolderList.add(obj);
		}
		return (SpatialInformationObject[]) objectHolderList.toArray(new SpatialInformationObject[0]);
	}

	/**
	 * modelId and view are not used here; the search runs over the whole dataset path with only
	 * the attribute restriction.
	 */
	public final SpatialInformationObject[] getObjects(long modelId, AttributeRestriction attributeRestriction, ViewDefinition view)
			throws Exception {
		checkClosed();
		ObjectHolder[] objectHolders = getDataReader().findObjects(filePath, attributeRestriction);

		// A null result from the reader becomes an empty array, so callers never get null.
		if (objectHolders == null)
			objectHolders = new ObjectHolder[0];

		SpatialInformationObject[] objects = new SpatialInformationObject[objectHolders.length];
		for (int i = 0; i < objects.length; i++)
			objects[i] = objectHolders[i].getObject();

		return objects;
	}

	/**
	 * When exactly one of the three restrictions is given and it is ids or attributes, a direct
	 * lookup is used instead of a full scan.
	 */
	public final SpatialInformationObject[] getObjects(long modelId, ObjectIdRestriction objectIdRestriction,
			SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction) throws Exception {
		checkClosed();
		// Get the objects by using the best search strategy

		if (objectIdRestriction != null && spatialRestriction == null && attributeRestriction == null)
			return getObjects(modelId, objectIdRestriction.getObjectIds(), null);

		if (attributeRestriction != null && objectIdRestriction == null && spatialRestriction == null)
			return getObjects(modelId, attributeRestriction, null);

		// Get all the objects from the model

		ModelIterator modelIt = getModel(modelId, (ViewDefinition) null, true, true, null);
		SpatialInformationObject[] objects = Model.filterModelObjects(this, modelIt, objectIdRestriction, spatialRestriction,
				attributeRestriction);
		// The iterator is closed only after filtering has returned; if filtering throws, this line
		// is not reached.
		modelIt.close();
		return objects;
	}
}
