package com.torvibex.orbit.core.model.definition;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.dataobject.I_DataObject;

/**
 * Interface for components providing an AttributeValueList.
 */
public interface AttributeValueListProvider extends I_DataObject
{
	/**
	 * Get the attribute-value-list for the given attribute or <code>null</code> if none such exists.
	 * <br>This function might be used by object-editors that want to list the possible
	 * values allowed for an attribute.
	 * <br><b>The user should copy the list in order to guarantee, that it isn't changed from
	 *   other objects or the AttributeSet.</b>
	 * @param model the model definition for which the list should be received.
	 * @param set the AttributeSetDefinition which contains the attribute definition.
	 * @param defi the attribute definition.
	 * @param object the object containing the attribute value.
	 * @param attrs the AttributeSet of the object.
	 * @return the AttributeValueList or <code>null</code> if none such exists.
	 */
	AttributeValueList findValueList(ModelDefinition model, AttributeSetDefinition set, AttributeDefinition defi, SpatialInformationObject object, AttributeSet attrs);
}
