package com.torvibex.orbitx.uif.dataseteditor.transaction;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

/**
 * This class holds a SpatialInformationObject being updated,
 * together with a lazily created updateable copy of it.
 */
public final class UpdateObject {

	/** DataSet */
	private I_DataSet dataSet;
	
	/** Model definition */
	private ModelDefinition modelDefinition;
	
	/** Read-only object */
	private SpatialInformationObject readOnlyObject;
	
	/** Updateable object */
	private SpatialInformationObject updateableObject;
	
	/** True if this object has been updated */
	private boolean updated;

	/** True if this object has been deleted */
	private boolean deleted;
	
	/** True if this object is closed */
	private boolean closed;
	
	
	/**
	 * Constructor
	 * @throws IllegalArgumentException if a param is null
	 */
	public UpdateObject(final I_DataSet dataSet,
			final ModelDefinition modelDefinition, 
			final SpatialInformationObject readOnlyObject) {
		
		if (dataSet == null) {
			throw new IllegalArgumentException("UpdateObject : Dataset is null");
		}
		if (modelDefinition == null) {
			throw new IllegalArgumentException("UpdateObject : Model definition is null");
		}
		if (readOnlyObject == null) {
			throw new IllegalArgumentException("UpdateObject : Object is null");
		}
		
		this.dataSet = dataSet;
		this.modelDefinition = modelDefinition;
		this.readOnlyObject = readOnlyObject;
	}
	
	
	/**
	 * Constructor
	 * @param wrapper Object wrapper
	 * @throws IllegalArgumentException if a param is invalid
	 */
	public UpdateObject(final ObjectWrapper wrapper) {
		// wrapper must not be null. Null values taken from it are rejected by the main constructor
		// with IllegalArgumentException.
		this(
				wrapper.getDataSet(), 
				wrapper.getModelDefinition(),
				wrapper.getObject());
	}
	
	
	/**
	 * Close this class
	 */
	public final void close() {
		// After close every accessor throws, including the derived ones such as getReference and
		// getObjectId.
		closed = true;
		dataSet = null;
		modelDefinition = null;
		readOnlyObject = null;
		updateableObject = null;
		updated = false;
	}
		
	
	/**
	 * Check whether or not this object is closed
	 * @return
	 */
	public final boolean isClosed() {
		return closed;
	}
	
	
	/**
	 * Check if this class is unclosed, raise an exception otherwise
	 * @throws RuntimeException
	 */
	private void checkNotClosed() throws RuntimeException {
		if (closed) {
			throw new RuntimeException(
					"UpdateObject : This update object has been closed");
		}
	}
	
	
	/**
	 * Return the dataSet
	 * @return
	 * @throws RuntimeException if this class is closed
	 */
	public final I_DataSet getDataSet() {
		checkNotClosed();
		return dataSet;
	}
	
	
	/**
	 * Return the dataset name of this class
	 * @return
	 */
	public final String getDataSetName() {
		// getDataSet checks the closed state, so this and the other derived getters throw once the
		// object is closed.
		return getDataSet().getDataSetName();
	}
	
	
	/**
	 * Return the modelDefinition
	 * @return
	 * @throws RuntimeException if this class is closed
	 */
	public final ModelDefinition getModelDefinition() {
		checkNotClosed();
		return modelDefinition;
	}
	
	
	/**
	 * Return the model id
	 * @return
	 */
	public final long getModelId() {
		return getModelDefinition().getId();
	}
	
	
	/**
	 * Return the readOnlyObject
	 * @return
	 * @throws RuntimeException if this class is closed
	 */
	public final SpatialInformationObject getReadOnlyObject() {
		checkNotClosed();
		return readOnlyObject;
	}
	
	
	/**
	 * Return the id of this object
	 * @return
	 */
	public final long getObjectId() {
		return getReadOnlyObject().getObjectId();
	}
	
	
	/**
	 * Return a reference to this object
	 * @return
	 */
	public final ObjectReference getReference() {
		// A new reference is built on every call, so comparisons must use its values rather than
		// identity.
		return new ObjectReference(
				getDataSetName(),
				getModelId(),
				getObjectId());
	}
	
	
	/**
	 * Return the updateableObject
	 * @return
	 * @throws RuntimeException if this class is closed
	 */
	public final SpatialInformationObject getUpdateableObject() {
		checkNotClosed();
		// The copy is made on the first request only. Later calls return the same instance, so
		// edits build up on it. Obtaining it does not set the updated flag; callers call
		// setUpdated.
		if (updateableObject == null) {
			updateableObject = readOnlyObject.copy(true);
		}
		return updateableObject;
	}


	/**
	 * Return true if this object has been updated
	 * @return
	 */
	public final boolean isUpdated() {
		checkNotClosed();
		return updated;
	}
	
	
	/**
	 * Set the updated flag
	 */
	public final void setUpdated() {
		checkNotClosed();
		// The flags only go from false to true. Only close clears updated.
		updated = true;
	}
	
	
	/**
	 * Return true if this object has been deleted
	 * @return
	 */
	public final boolean isDeleted() {
		checkNotClosed();
		return deleted;
	}
	
	
	/**
	 * Set the deleted flag
	 */
	public final void setDeleted() {
		checkNotClosed();
		deleted = true;
	}
	
	
	/**
	 * Convert an array of ObjectWrapper to UpdateObject
	 * @param wrapper Array of ObjectWrapper
	 * @return
	 */
	static final UpdateObject[] wrapAll(final ObjectWrapper[] wrapper) throws Exception {
		// Any invalid wrapper throws and aborts the whole conversion, so no partly filled array is
		// returned.
		final UpdateObject[] update = new UpdateObject[wrapper.length];
		for (int i = 0; i < wrapper.length; i++) {
			update[i] = new UpdateObject(wrapper[i]);
		}
		return update;		
	}
}
