package com.torvibex.orbit.core.filter;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.tool.dataobject.I_DataObject;

/** <code>ObjectFilter</code> filters model objects. The same filter instance
  * may be used in different datasets and models.<P>
  * Filtering happens in multiple stages:
  * <OL>
  * <LI>Dataset filtering
  * <LI>Model filtering
  * <LI>Object filtering
  * </OL>
  * Implementations can abort filtering at an earlier stage if it is known
  * that, e.g., no objects of a given dataset need to be filtered.
  *
  */

public interface ObjectFilter extends I_DataObject
{
	// <editor-fold defaultstate="collapsed" desc="Interface methods">

	/** The given dataset group is used when filtering the objects in all
	  * the datasets opened in this group.
	  *
	  * @param dataSetGroup Dataset group to which the filter is applied
	  */

	public void initialize(DataSetGroup dataSetGroup) throws Exception;

	/** Closes the filter and releases any resources.
	  */

	public void close();

	/** Checks if the spatial object in the object being processed must be
	  * defined for this filter to work.
	  *
	  * @param dataSet Dataset to which the object belongs
	  * @param definition Model definition describing the object's data format
	  * @return <code>true</code> if the object's spatial object must be defined,
	  *         <code>false</code> otherwise
	  * @throws Exception if an error occurs while checking if the spatial object
	  *         contains any data
	  */

	public boolean isSpatialObjectUsed(DataSet dataSet,ModelDefinition definition)
		throws Exception;

	/** Adds entries to the given name list for all attributes used by this filter
	  * if accessing an object with the given model definition in the given dataset.
	  *
	  * @param dataSet Dataset to which the object belongs
	  * @param definition Model definition describing the object's data format
	  * @param list Name list to which to add names for all used attributes
	  * @throws Exception if an error occurs while checking if the attributes
	  *         are used by this filter
	  */

	public void addUsedAttributes(DataSet dataSet,ModelDefinition definition,AttributeNameList list)
		throws Exception;

	/** Performs the first step of filtering of model objects. The dataset
	  * filter checks if all objects in the given dataset are accepted, not
	  * accepted, or if further filtering is required depending on the model.
	  *
	  * @param dataSet Dataset to process.
	  * @return The return value should be interpreted as follows:
	  *         <DL>
	  *         <DT><code>Boolean.TRUE</code><DD>
	  *             All objects in this dataset are accepted, no further
	  *             filtering of this dataset is necessary.
	  *         <DT><code>Boolean.FALSE</code><DD>
	  *             All objects in this dataset are not accepted, this dataset
	  *             contains no objects used by this filter.
	  *         <DT><code>null</code><DD>
	  *             Filtering must be performed on each object of the dataset.
	  *         </DL>
	  */

	public Boolean filterDataSet(DataSet dataSet) throws Exception;

	/** Performs the second step of filtering of model objects. The model
	  * filter checks if all objects in a given model are accepted, not
	  * accepted, or if further filtering is required depending on the model's
	  * objects.
	  *
	  * @param dataSet Dataset being processed.
	  * @param modelDefinition Definition of the model being processed.
	  * @return The return value should be interpreted as follows:
	  *         <DL>
	  *         <DT><code>Boolean.TRUE</code><DD>
	  *             All objects in this model are accepted, no further
	  *             filtering of this model is necessary.
	  *         <DT><code>Boolean.FALSE</code><DD>
	  *             All objects in this model are not accepted, this model
	  *             contains no objects used by this filter.
	  *         <DT><code>null</code><DD>
	  *             Filtering must be performed on each object of the model.
	  *         </DL>
	  */

	public Boolean filterModel(DataSet dataSet,ModelDefinition modelDefinition) throws Exception;

	/** Filters the given model object according to a previously specified
	  * expression. If the model filter indicated that filtering must be
	  * performed on each object of the model, this method is called to check
	  * if each object is used by the filter.
	  *
	  * @param dataSet Dataset containing the filtered object.
	  * @param modelDefinition Definition for the object's model.
	  * @param object Object to filter.
	  * @return <code>true</code> if the object is OK, <code>false</code>
	  *         if it must be removed
	  */

	public Boolean filterObject(DataSet dataSet,ModelDefinition modelDefinition,SpatialInformationObject object) throws Exception;

	// </editor-fold>
}
