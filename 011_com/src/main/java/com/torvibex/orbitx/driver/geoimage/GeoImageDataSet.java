/*
 * Exposes an image as a read-only dataset with a single model whose definition comes from
 * GeoImageDriver. The image database is either supplied by the caller or opened lazily from the
 * path under a lock. Both constructors call loadCrs, so the database is already used during
 * construction. getModel picks a 3D, view-area or read-all model from GeoImageDriver depending on
 * the view and wraps it in GeoImageModel, and the restriction-based overload reuses that path.
 * Writing, setting a legend and object lookups are refused or return nothing, and close releases
 * the database.
 */
package com.torvibex.orbitx.driver.geoimage;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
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
import com.torvibex.orbit.tool.image.database.ImageDatabase;
import com.torvibex.orbit.tool.image.database.ImageObject;
import com.torvibex.orbit.tool.image.database.ImageSpace;
import com.torvibex.orbit.tool.image.database.OrbitImageDatabase;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageInfo;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.UsesRemoteResources;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * An image file opened as a dataset.
 * 
 * The CRS is only taken over when the image database holds exactly one
 * image with exactly one CRS.
 */
public final class GeoImageDataSet extends AbstractDataSet
		implements UsesRemoteResources {
	/**
	 * Path the database is opened from; it also serves as the dataset name, the resource name and
	 * the description key.
	 */
	private String imagePath;
	/**
	 * Apart from the constructor, this field is only accessed through getImageDatabase and close,
	 * and both hold lock while doing so.
	 */
	private ImageDatabase imageDatabase;
	private ModelDefinition modelDefinition;
	/**
	 * Stays null unless loadCrs finds a CRS or a caller sets a description.
	 */
	private DataSetDescription dataSetDescription;
	/**
	 * Set at the start of close, before the database is released.
	 */
	private boolean closed;
	private Object lock = new Object();
	
	public GeoImageDataSet(String imagePath) throws Exception {
		this.imagePath = imagePath;
		this.modelDefinition = GeoImageDriver.createModelDefinition();
		this.loadCrs();
	}
	
	/**
	 * Uses the given database instead of opening one, because getImageDatabase only opens the path
	 * when this field is null.
	 */
	public GeoImageDataSet(String imagePath, ImageDatabase imageDatabase)
			throws Exception {
		this.imagePath = imagePath;
		this.imageDatabase = imageDatabase;
		this.modelDefinition = GeoImageDriver.createModelDefinition();
		this.loadCrs();
	}
	
	/**
	 * Opens the database on the first call and caches it; the lock keeps two threads from opening
	 * it twice.
	 */
	private ImageDatabase getImageDatabase() throws Exception {
		synchronized (this.lock) {
			if (this.imageDatabase == null) {
				this.imageDatabase = OrbitImageDatabase.open(this.imagePath);
			}
			return this.imageDatabase;
		}
	}
	
	/**
	 * Takes the CRS only along a single chain: one image space, one image in it, a reader
	 * reporting one image, and image info with a non-null CRS; any other count or a null ends the
	 * method silently and leaves the description unchanged.
	 */
	private void loadCrs() throws Exception {
		ImageDatabase imageDatabase = this.getImageDatabase();
		if (imageDatabase == null) {
			return;
		}
		{
			int imageSpaceCount = imageDatabase.getImageSpaceCount();
			if (imageSpaceCount != 1) {
				return;
			}
		}
		ImageSpace imageSpace = imageDatabase.getImageSpace(0);
		{
			int imageCount = imageSpace.getImageCount();
			if (imageCount != 1) {
				return;
			}
		}
		ImageObject image = imageSpace.getImage(0);
		I_ImageReader imageReader = image.getImageReader();
		if (imageReader == null) {
			return;
		}
		{
			int imageCount = imageReader.getImageCount();
			if (imageCount != 1) {
				return;
			}
		}
		ImageInfo imageInfo = imageReader.getImageInfo(0);
		if (imageInfo == null) {
			return;
		}
		String crs = imageInfo.getCRS();
		if (crs == null) {
			return;
		}
		if (this.dataSetDescription == null) {
			this.dataSetDescription = new DataSetDescription(this.imagePath);
		}
		this.dataSetDescription.setCRS(crs);
		Message.print("GeoImageDataSet", "Image '" + this.imagePath + "' has CRS '"
				+ crs + "'");
	}
	
	/**
	 * Returns the path without a closed check, so it still works after close.
	 */
	@Override
	public final String getDataSetName() {
		return this.imagePath;
	}
	
	@Override
	public final DataSetDescription getDataSetDescription() throws Exception {
		this.checkClosed();
		return this.dataSetDescription;
	}
	
	public final void setDataSetDescription(DataSetDescription description)
			throws Exception {
		this.checkClosed();
		this.dataSetDescription = description;
	}
	
	@Override
	public final DataSetPermissions getDataSetPermissions() throws Exception {
		this.checkClosed();
		return null;
	}
	
	@Override
	public final ModelDefinition[] getModelDefinitions() throws Exception {
		this.checkClosed();
		return new ModelDefinition[] {
			this.modelDefinition
		};
	}
	
	/**
	 * Only the one model id is known; other ids yield null here, zero objects in
	 * getModelObjectCount and empty bounds in getModelBounds.
	 */
	@Override
	public final ModelDefinition getModelDefinition(long modelId)
			throws Exception {
		this.checkClosed();
		if (modelId != this.modelDefinition.getId()) {
			return null;
		} else {
			return this.modelDefinition;
		}
	}
	
	/**
	 * Counts only the images of the first image space, while getBounds unions all spaces; with
	 * spaces of 3 and 5 images this returns 3, but the bounds cover both spaces.
	 */
	@Override
	public final long getObjectCount() throws Exception {
		this.checkClosed();
		ImageDatabase idb = this.getImageDatabase();
		int spaceCount = idb.getImageSpaceCount();
		if (spaceCount == 0) {
			return 0;
		} else {
			return idb.getImageSpace(0).getImageCount();
		}
	}
	
	@Override
	public final long getModelObjectCount(long modelId) throws Exception {
		this.checkClosed();
		if (modelId != this.modelDefinition.getId()) {
			return 0;
		} else {
			return this.getObjectCount();
		}
	}
	
	@Override
	public final SpatialBounds getBounds() throws Exception {
		this.checkClosed();
		ImageDatabase idb = this.getImageDatabase();
		SpatialBounds bounds = new SpatialBounds();
		for (int spaceIndex = 0; spaceIndex < idb.getImageSpaceCount();
				spaceIndex++) {
			ImageSpace space = idb.getImageSpace(spaceIndex);
			bounds.add(space.getBounds());
		}
		return bounds;
	}
	
	@Override
	public final SpatialBounds getModelBounds(long modelId) throws Exception {
		this.checkClosed();
		if (modelId != this.modelDefinition.getId()) {
			return new SpatialBounds();
		} else {
			return this.getBounds();
		}
	}
	
	@Override
	public final ModelIterator getModel(long modelId, ViewDefinition view,
			boolean objectGeometry, boolean objectAttributes,
			AttributeNameList attributeNames) throws Exception {
		this.checkClosed();
		if (modelId != this.modelDefinition.getId()) {
			return null;
		}
		ImageDatabase imageDatabase = this.getImageDatabase();
		Model model;
		// A 3D view takes precedence over a view with a system area, and a null view or one with
		// neither falls back to the read-all model; an empty result is only logged, not treated as
		// an error.
		if ((view != null) && view.is3D()) {
			model = GeoImageDriver.create3DModel(imageDatabase);
			if (model.getObjectCount() == 0) {
				Message.print("GeoImageDataSet", "Found no 3D view overlap for image '" +
						this.imagePath + "'");
			}
		} else if ((view != null) && view.hasSystemArea()) {
			model = GeoImageDriver.createViewModel(view, imageDatabase);
			if (model.getObjectCount() == 0) {
				Message.print("GeoImageDataSet", "Found no 2D view overlap for image '" +
						this.imagePath + "'");
			}
		} else {
			model = GeoImageDriver.createReadAllModel(imageDatabase);
			if (model.getObjectCount() == 0) {
				Message.print("GeoImageDataSet", "Found no overview overlap for image '" +
						this.imagePath + "'");
			}
		}
		return new GeoImageModel(model);
	}
	
	/**
	 * There is no checkClosed here because the delegated getModel performs it.
	 */
	public final ModelIterator getModel(long modelId,
			ObjectIdRestriction objectIdRestriction,
			SpatialRestriction spatialRestriction,
			AttributeRestriction attributeRestriction, boolean objectGeometry,
			boolean objectAttributes, AttributeNameList attributeNames)
			throws Exception {
		ViewDefinition view = null;
		// A ViewRestriction is turned into the view used for model creation and then dropped, so
		// RestrictedModel does not apply it a second time.
		if (spatialRestriction instanceof ViewRestriction) {
			view = ((ViewRestriction) spatialRestriction).getView();
			spatialRestriction = null;
		}
		ModelIterator iter = this.getModel(modelId, view, objectGeometry,
				objectAttributes, attributeNames);
		if (iter == null) {
			// With only a view restriction, or none at all, the plain iterator is returned; any
			// leftover id, spatial or attribute restriction wraps it in a RestrictedModel over
			// this dataset.
			return null;
		} else if ((objectIdRestriction == null) &&
				(spatialRestriction == null) &&
				(attributeRestriction == null)) {
			return iter;
		} else {
			return new RestrictedModel(this, iter, objectIdRestriction,
					spatialRestriction, attributeRestriction);
		}
	}
	
	@Override
	public final SpatialInformationObject[] getObjects(long modelId,
			long[] objectIds, ViewDefinition viewDefinition) throws Exception {
		this.checkClosed();
		// not supported
		return new SpatialInformationObject[0];
	}
	
	@Override
	public final SpatialInformationObject[] getObjects(long modelId,
			AttributeRestriction restriction, ViewDefinition viewDefinition)
			throws Exception {
		this.checkClosed();
		// not supported
		return new SpatialInformationObject[0];
	}
	
	@Override
	public final SpatialInformationObject[] getObjects(long modelId,
			ObjectIdRestriction objectIdRestriction,
			SpatialRestriction spatialRestriction,
			AttributeRestriction attributeRestriction) throws Exception {
		this.checkClosed();
		// not supported
		return new SpatialInformationObject[0];
	}
	
	public final boolean canApplyChanges() throws Exception {
		this.checkClosed();
		return false;
	}
	
	/**
	 * canApplyChanges returns false, so callers that check it first never reach this throw.
	 */
	public final DataSetChangeList applyChanges(DataSetChangeList changes,
			boolean withHistory, StatusList status) throws Exception {
		// not supported
		throw new RuntimeException(
			"GeoImageDataSet : The GeoImage driver cannot save changes");
	}
	
	public final boolean canSetContent() throws Exception {
		this.checkClosed();
		return false;
	}
	
	public final void setContent(DataSet dataSet, boolean withHistory,
			StatusList status) throws Exception {
		// not supported
		throw new RuntimeException(
			"GeoImageDataSet : The GeoImage driver cannot save datasets");
	}
	
	@Override
	public final Legend getLegend() throws Exception {
		this.checkClosed();
		return null;
	}
	
	/**
	 * A null legend is accepted as a no-op, so callers clearing the legend succeed; any other
	 * value is rejected.
	 */
	public final void setLegend(Legend legend) throws Exception {
		this.checkClosed();
		// not supported
		if (legend != null) {
			throw new IllegalArgumentException(
				"GeoImageDataSet : This dataset does not support setting a " +
				"legend");
		}
	}
	
	@Override
	public final String getResourceName() throws Exception {
		this.checkClosed();
		return this.imagePath;
	}
	
	/**
	 * The properties are derived from the database on each call, which opens the database if it is
	 * not open yet.
	 */
	@Override
	public final Properties getResourceInfo() throws Exception {
		this.checkClosed();
		ImageDatabase imageDatabase = this.getImageDatabase();
		return GeoImageDriver.createImageProperties(imageDatabase);
	}
	
	@Override
	public final ResourceDescriptor getResourceDescriptor() throws Exception {
		this.checkClosed();
		return null;
	}
	
	public final AttributeTableManager getAttributeTableManager()
			throws Exception {
		this.checkClosed();
		return LocalAttributeTableManager.getInstance();
	}
	
	/**
	 * The flag is set before the lock is taken; a failing close is only logged, and the field is
	 * still cleared afterwards.
	 */
	@Override
	public final void close() throws Exception {
		this.closed = true;
		synchronized (this.lock) {
			if (this.imageDatabase != null) {
				try {
					this.imageDatabase.close();
				} catch (Exception e) {
					Message.printError("GeoImageDataSet", e,
						"Error while closing image database");
				}
			}
			this.imageDatabase = null;
		}
	}
	
	public final boolean isClosed() {
		return this.closed;
	}
	
	/**
	 * Check if this dataset has any resources on remote systems.
	 */
	public final boolean hasRemoteResources() {
		// Checked exceptions from opening or querying the database are rethrown unchecked because
		// this method declares none.
		try {
			ImageDatabase imageDatabase = this.getImageDatabase();
			return imageDatabase.hasRemoteResources();
		} catch (Exception e) {
			throw new RuntimeException(
				"GeoImageDataSet : Error while checking remote resources", e);
		}
	}
}
