package com.torvibex.orbit.core.dataset.modify;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;

/**
 * One step of the changes ModifiedDataSet applies. A model or object is skipped as soon as any
 * step rejects it; each step then adjusts only what was kept, in list order.
 */
public interface Modification{

	/**
	 * Should the content of the specified model be skipped
	 * @param desc Metadata of the model
	 * @return true if the model should be rejected
	 */
	public abstract boolean rejectModel(ModelDefinition desc);

	/**
	 * Adjust the metadata of the specified model according to the modifications of the attributes
	 * @param desc Metadata of the model
	 */
	public abstract void adjustModel(ModelDefinition desc);

	/**
	 * Should the specified object be skipped
	 * @param desc Metadata of the model
	 * @param obj The object reference
	 * @return true if the object should be rejected
	 */
	public abstract boolean rejectObject(ModelDefinition desc, SpatialInformationObject obj);

	/**
	 * Adjust the contents of the specified object according to the modifications of the attributes
	 * @param desc Metadata of the model
	 * @param obj The object reference
	 */
	public abstract void adjustObject(ModelDefinition desc, SpatialInformationObject obj);

}
