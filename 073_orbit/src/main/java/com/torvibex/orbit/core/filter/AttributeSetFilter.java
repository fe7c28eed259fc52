package com.torvibex.orbit.core.filter;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.dataobject.I_DataObject;

/** <code>AttributeSetFilter</code> filters <code>AttributeSet</code> objects
  * for any <code>ModelDefinition</code> in a model.
  *
  * @see AttributeSet
  */

public interface AttributeSetFilter extends I_DataObject
{
	/** Returns the names of the attribute sets used by this filter.
	  *
	  * @return Attribute set names
	  */

	public String[] getAttributeSetNames();

	/** Checks if the spatial object in the object being processed must be
	  * defined for this filter to work.
	  *
	  * @param dataSet Dataset to which the object belongs
	  * @param definition Model definition describing the object's data format
	  * @return <code>true</code> if the object's spatial object must be defined,
	  *         <code>false</code> otherwise
	  */

	public boolean isSpatialObjectUsed(DataSet dataSet,ModelDefinition definition);

	/** Adds entries to the given name list for all attributes used by this filter
	  * if accessing an object with the given model definition in the given dataset.
	  *
	  * @param dataSet Dataset to which the object belongs
	  * @param definition Model definition describing the object's data format
	  * @param list Name list to which to add names for all used attributes
	  */

	public void addUsedAttributes(DataSet dataSet,ModelDefinition definition,AttributeNameList list);

	/** Filters the given model object.
	  *
	  * @param dataSet Dataset containing the filtered object.
	  * @param modelDefinition Definition for the object's model.
	  * @param object Object to filter.
	  * @param attributeSetDefinitions Attribute set definitions for handling
	  *        attribute values of the object. This may be <code>null</code>, in
	  *        which case some of the object's attribute values need to be
	  *        manually retrieved using the dataset.
	  * @param attributeSets Array of attribute sets of this object. This may
	  *        be <code>null</code> or all entries may be <code>null</code>,
	  *        in which case it is not possible to read attribute values from
	  *        the object.
	  * @return <code>true</code> if the object is OK, <code>false</code>
	  *         if it must be removed
	  */

	public boolean filter(DataSet dataSet,ModelDefinition modelDefinition,
		SpatialInformationObject object,AttributeSetDefinition[] attributeSetDefinitions,
		AttributeSet[] attributeSets) throws Exception;
}
