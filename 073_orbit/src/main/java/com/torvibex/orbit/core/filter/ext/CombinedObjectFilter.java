/*
 * Combines several object filters under one AND or OR rule and answers at three levels, dataset,
 * model and object, each with a Boolean where null means no decision. Mode and filter list are
 * fixed by a constructor or through the property getter and setter pair. initialize and close are
 * forwarded to every inner filter, and as a SpatialFilter it gathers spatial bounds and the CRS
 * from those inner filters that are spatial. In OR mode, a branch at model or object level must
 * also not reject at the coarser levels, so the three levels are checked together per filter.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ModelFilter;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.SpatialFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

public final class CombinedObjectFilter implements ObjectFilter, SpatialFilter
{
	/**
	 * Mode codes stored in mode; getModeName and parseModeName map them to and from the names
	 * "AND" and "OR".
	 */
	public final static int AND = 1;
	public final static int OR = 2;

	/**
	 * The mode is exchanged as its name, not its int code: getPropertyValue writes
	 * getModeName(mode) and setPropertyValue reads it back through parseModeName.
	 */
	private static final DataPropertyDefinition modeProperty = new DataPropertyDefinition("Mode", "m", "9", false);
	private static final DataPropertyDefinition filterProperty = new DataPropertyDefinition("Filter", "f", ObjectFilter.class.getName(), true);
	
	private static final DataPropertyDefinition[] propertyDefinitions =
	{
		modeProperty, filterProperty
	};

	/**
	 * Constructor
	 * @param mode Mode
	 * @param filters Object filters
	 */
	public CombinedObjectFilter(int mode, ObjectFilter[] filters)
	{
		// Delegates with no model filters, so the inner list holds just the object filters; a null
		// or empty array makes the delegated constructor throw.
		this(mode, filters, null);
	}
	
	/**
	 * Constructor
	 * @param mode Mode
	 * @param objectFilters Object filters (can be null)
	 * @param modelFilters Model filters (can be null)
	 */
	public CombinedObjectFilter(int mode, ObjectFilter[] objectFilters, ModelFilter[] modelFilters)
	{
		this.mode = mode;

		// Object filters come first, then model filters, so in evaluation every object filter is
		// tried before any model filter, and with OR the first one that passes ends the loop.
		ArrayList<ObjectFilter> filters = new ArrayList<ObjectFilter>();

		int count = (objectFilters == null ? 0 : objectFilters.length);

		for (int i=0; i<count; i++)
		{
			filters.add(objectFilters[i]);
		}

		count = (modelFilters == null ? 0 : modelFilters.length);

		for (int i=0; i<count; i++)
		{
			filters.add(modelFilters[i]);
		}

		this.filters = filters.toArray(new ObjectFilter[0]);

		// Validation runs after the array is built: the mode must be AND (1) or OR (2), and at
		// least one filter must be present. For example, mode 3 throws, and so does AND with both
		// arrays null.
		if ((mode != CombinedObjectFilter.AND) && (mode != CombinedObjectFilter.OR))
		{
			throw new IllegalArgumentException("CombinedObjectFilter : Invalid mode " + mode);
		}

		if ((this.filters == null) || (this.filters.length <= 0))
		{
			throw new IllegalArgumentException("CombinedObjectFilter : No object filters");
		}
	}
	
	/**
	 * Constructor
	 * @param initializer Initializer
	 */
	public CombinedObjectFilter(I_DataObjectInitializer initializer) throws Exception
	{
		// Mode and filters are set only through setPropertyValue here; if the initializer never
		// sets the mode it stays 0, which the filter methods reject with a RuntimeException.
		initializer.setPropertyValues(this);
	}
	
	/**
	 * Return the data property definition list
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	
	/**
	 * Get the value of a given data property.
	 * @param propertyDefinition Property definition
	 * @param propertyValue Property value setter
	 */
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValue) throws PropertyNotFoundException
	{
		if (propertyDefinition == modeProperty)
		{
			propertyValue.setString(getModeName(mode));
		}
		else if (propertyDefinition == filterProperty)
		{
			propertyValue.setObjects(filters);
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	/**
	 * Set the value of a given data property.
	 * @param propertyDefinition Property definition
	 * @param propertyValue Property value getter
	 */
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValue) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (propertyDefinition == modeProperty)
		{
			mode = parseModeName(propertyValue.getString());
		}
		else if (propertyDefinition == filterProperty)
		{
			// The target array is sized from the getter's count before the objects are copied into
			// it, and it replaces the whole filter list.
			filters = Types.getTypedArray(propertyValue.getObjects(), new ObjectFilter[propertyValue.getCount()]);
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	/**
	 * Return the mode of this combined filter.
	 */
	public final int getMode()
	{
		return mode;
	}

	/**
	 * Return filters.
	 */
	public final ObjectFilter[] getFilters()
	{
		// Returns the internal array itself, so changing its elements changes this filter.
		return filters;
	}

	/**
	 * Return the mode name.
	 * @param mode Mode
	 */
	public static String getModeName(int mode)
	{
		// Any value other than OR, invalid ones included, is named "AND".
		return mode == OR ? "OR" : "AND";
	}

	/**
	 * Parse the mode name and return the mode value.
	 * @param name Name
	 */
	public static int parseModeName(String name)
	{
		// Case-insensitive: "Or" or "OR" give OR, and any other string gives AND.
		return name.toLowerCase().equals("or") ? OR : AND;
	}

	@Override
	public final void initialize(DataSetGroup dataSetGroup) throws Exception
	{
		// Initializes each inner filter in list order; an exception from one stops the remaining
		// ones from being initialized.
		for (int i=0; i<filters.length; i++)
		{
			ObjectFilter filter = filters[i];
			filter.initialize(dataSetGroup);
		}
	}

	@Override
	public final void close()
	{
		// Closes each inner filter in list order; a runtime exception from one leaves the later
		// ones open.
		for (int i=0; i<filters.length; i++)
		{
			ObjectFilter filter = filters[i];
			filter.close();
		}
	}

	@Override
	public final Boolean filterDataSet(DataSet dataSet) throws Exception
	{
		// In AND mode, null is returned when no inner filter answers FALSE, so the dataset is left
		// undecided rather than accepted; the first FALSE ends the loop with FALSE.
		Boolean result = null;
		boolean ffilter = true;

		if (mode == CombinedObjectFilter.AND)
		{
			// Must pass all filters
			for (int i=0; i<filters.length; i++)
			{
				ObjectFilter filter = filters[i];
				Boolean res = filter.filterDataSet(dataSet);

				if (res == Boolean.FALSE)
				{
					ffilter = false;
					result = Boolean.FALSE;
					break;
				}
			}
		}
		else if (mode == CombinedObjectFilter.OR)
		{
			// Must pass one filter
			ffilter = false;

			// In OR mode a null answer counts as passing: with filters answering FALSE then null,
			// the second makes the result TRUE. Only when every filter answers FALSE is the result
			// FALSE.
			for (int i=0; i<filters.length; i++)
			{
				ObjectFilter filter = filters[i];
				Boolean res = filter.filterDataSet(dataSet);

				if (res != Boolean.FALSE)
				{
					ffilter = true;
					result = Boolean.TRUE;
					break;
				}
			}

			if (!ffilter)
			{
				result = Boolean.FALSE;
			}
		}
		else
		{
			throw new RuntimeException("CombinedObjectFilter : Incorrect mode " + mode);
		}

		return result;
	}

	@Override
	public final Boolean filterModel(DataSet dataSet, ModelDefinition modelDefinition) throws Exception
	{
		// AND mode mirrors filterDataSet: FALSE on the first rejection, otherwise null.
		Boolean result = null;
		boolean ffilter = true;

		if (mode == CombinedObjectFilter.AND)
		{
			// Must pass all filters
			for (int i=0; i<filters.length; i++)
			{
				ObjectFilter filter = filters[i];
				Boolean res = filter.filterModel(dataSet, modelDefinition);

				if (res == Boolean.FALSE)
				{
					ffilter = false;
					result = Boolean.FALSE;
					break;
				}
			}
		}
		else if (mode == CombinedObjectFilter.OR)
		{
			// Must pass one filter
			ffilter = false;

			for (int i=0; i<filters.length; i++)
			{
				ObjectFilter filter = filters[i];

				// An OR branch passes at model level only if the same filter also does not reject
				// the dataset, so a filter that rejects the dataset cannot admit its models even
				// when its model check returns null.
				if ((filter.filterDataSet(dataSet) != Boolean.FALSE) && (filter.filterModel(dataSet, modelDefinition) != Boolean.FALSE))
				{
					ffilter = true;
					result = Boolean.TRUE;
					break;
				}
			}

			if (!ffilter)
			{
				result = Boolean.FALSE;
			}
		}
		else
		{
			throw new RuntimeException("CombinedObjectFilter : Incorrect mode " + mode);
		}

		return result;
	}

	@Override
	public final Boolean filterObject(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject) throws Exception
	{
		// Unlike the dataset and model levels, AND mode here resolves to TRUE when no filter
		// rejects, so an answer at object level is never null.
		Boolean result = null;
		boolean ffilter = true;

		if (mode == CombinedObjectFilter.AND)
		{
			// Must pass all filters
			for (int i=0; i<filters.length; i++)
			{
				ObjectFilter filter = filters[i];
				Boolean res = filter.filterObject(dataSet, modelDefinition, spatialInformationObject);

				if (res == Boolean.FALSE)
				{
					ffilter = false;
					result = Boolean.FALSE;
					break;
				}
			}

			if (ffilter)
			{
				result = Boolean.TRUE;
			}
		}
		else if (mode == CombinedObjectFilter.OR)
		{
			// Must pass one filter
			ffilter = false;

			for (int i=0; i<filters.length; i++)
			{
				ObjectFilter filter = filters[i];

				// At object level an OR branch passes unless it rejects; null counts as passing, and
				// the filter must also not reject the dataset or the model.
				if ((filter.filterDataSet(dataSet) != Boolean.FALSE) && (filter.filterModel(dataSet, modelDefinition) != Boolean.FALSE) && (filter.filterObject(dataSet, modelDefinition, spatialInformationObject) != Boolean.FALSE))
				{
					ffilter = true;
					result = Boolean.TRUE;
					break;
				}
			}

			if (!ffilter)
			{
				result = Boolean.FALSE;
			}
		}
		else
		{
			throw new RuntimeException("CombinedObjectFilter : Incorrect mode " + mode);
		}

		return result;
	}

	/**
	 * TRUE as soon as any inner filter needs the spatial object, whatever the mode, since in
	 * either mode that filter may be called.
	 */
	@Override
	public final boolean isSpatialObjectUsed(DataSet dataSet, ModelDefinition modelDefinition) throws Exception
	{
		boolean result = false;

		for (int i=0; i<filters.length; i++)
		{
			ObjectFilter filter = filters[i];
			boolean spatialObjectUsed = filter.isSpatialObjectUsed(dataSet, modelDefinition);

			if (spatialObjectUsed)
			{
				result = true;
				break;
			}
		}

		return result;
	}

	@Override
	public final void addUsedAttributes(DataSet dataSet, ModelDefinition modelDefinition, AttributeNameList attributeNameList) throws Exception
	{
		// Each inner filter adds its own names into the shared list, whatever the mode.
		for (int i=0; i<filters.length; i++)
		{
			ObjectFilter filter = filters[i];
			filter.addUsedAttributes(dataSet, modelDefinition, attributeNameList);
		}
	}

	@Override
	public final void addSpatialBounds(SpatialBounds spatialBounds) throws Exception
	{
		// Append spatial bounds for available spatial filters
		for (ObjectFilter filter : filters)
		{
			// Only inner filters that are SpatialFilters contribute; a nested CombinedObjectFilter
			// is one, so its own spatial members are reached recursively.
			if (filter instanceof SpatialFilter)
			{
				SpatialFilter spatialFilter = (SpatialFilter) filter;
				spatialFilter.addSpatialBounds(spatialBounds);
			}
		}
	}

	@Override
	public final String getSpatialCRS() throws Exception
	{
		String spatialCRS = null;

		// Retrieve spatial CRS for the first available spatial filter
		for (ObjectFilter filter : filters)
		{
			// The first SpatialFilter in list order decides, even if it returns null; later
			// spatial filters are not consulted. With no spatial filter the result is null.
			if (filter instanceof SpatialFilter)
			{
				SpatialFilter spatialFilter = (SpatialFilter) filter;
				spatialCRS = spatialFilter.getSpatialCRS();
				break;
			}
		}

		return spatialCRS;
	}

	private int mode;
	private ObjectFilter[] filters;
}
