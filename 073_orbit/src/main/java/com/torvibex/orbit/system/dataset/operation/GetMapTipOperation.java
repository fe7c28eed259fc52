/*
 * Finds the map tip text for the first object of a named data set that passes a render-bounds
 * filter over a given rectangle in a given view, and returns it in a GetMapTipResult. runOperation
 * first asks hasMapTipAttribute whether any model of the data set can supply a map tip. It then
 * runs a FilterObjectsOperation with combined data set name, render bounds and layer list filters,
 * and hands the first object found to getMapTipText. Null attribute set or attribute names fall
 * back to each model's configured map tip defaults. The static hasMapTips applies only those
 * defaults to a client-side I_DataSet.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.CombinedObjectFilter;
import com.torvibex.orbit.core.filter.ext.DataSetNameFilter;
import com.torvibex.orbit.core.filter.ext.LayerListFilter;
import com.torvibex.orbit.core.filter.ext.RenderBoundsOverlapFilter;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetMapTipOperation implements
		DataSetOperation {

	/**
	 * Each descriptor is matched by reference in getPropertyValue and setPropertyValue, so callers
	 * must pass the instances listed by getPropertyDefinitions.
	 */
	private static final DataPropertyDefinition dataSetNameDefinition = new DataPropertyDefinition(
			"DataSetName", "d",
			"9", false
	);

	private static final DataPropertyDefinition attributeSetNameDefinition = new DataPropertyDefinition(
			"AttributeSetName", "s",
			"9", false
	);

	private static final DataPropertyDefinition attributeNameDefinition = new DataPropertyDefinition(
			"AttributeName", "a",
			"9", false
	);

	private static final DataPropertyDefinition viewDefinitionProperty = new DataPropertyDefinition(
			"ViewDefinition", "v",
			ViewDefinition.class.getName(), false
	);

	/**
	 * bounds holds two corners as x1, y1, x2, y2 in either order. runOperation reads indices 0 to
	 * 3 and sorts them into min and max corners.
	 */
	private static final DataPropertyDefinition boundsDefinition = new DataPropertyDefinition(
			"Bounds", "b",
			"7", true
	);

	private static final DataPropertyDefinition evaluateDefinition = new DataPropertyDefinition(
			"Evaluate", "e",
			"1", false
	);

	private static final DataPropertyDefinition multipleRowsDefinition = new DataPropertyDefinition(
			"MultipleRows", "m",
			"1", false
	);
	
	/**
	 * Index order here is the property order reported by getPropertyDefinitions. Adding a property
	 * needs a new descriptor here plus matching branches in both accessors.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		dataSetNameDefinition, // Property 0
		attributeSetNameDefinition, // Property 1
		attributeNameDefinition, // Property 2
		viewDefinitionProperty, // Property 3
		boundsDefinition, // Property 4
		evaluateDefinition, // Property 5
		multipleRowsDefinition, // Property 6
	};

	private String dataSetName;

	/**
	 * Null means use each model definition's configured map tip attribute set.
	 */
	private String attributeSetName;
	
	/**
	 * Null means use each model definition's configured map tip attribute.
	 */
	private String attributeName;

	/**
	 * Must be non-null once runOperation reaches the filter stage, since its CRS and inverse scale
	 * are read there and it is passed to the layer list filter and the nested query.
	 */
	private ViewDefinition viewDefinition;

	private double[] bounds;

	/**
	 * When true, attributes whose definition has the url content property are turned into URLs
	 * instead of plain text.
	 */
	private boolean evaluate;
	
	/**
	 * When false, only the first attribute set's text is returned; when true, all rows are joined,
	 * one per line.
	 */
	private boolean multipleRows;
	
	public GetMapTipOperation(
			String dataSetName,
			String attributeSetName,
			String attributeName,
			ViewDefinition viewDefinition,
			double[] bounds,
			boolean evaluate,
			boolean multipleRows) {
		this.dataSetName = dataSetName;
		this.attributeSetName = attributeSetName;
		this.attributeName = attributeName;
		this.viewDefinition = viewDefinition;
		this.bounds = bounds;
		this.evaluate = evaluate;
		this.multipleRows = multipleRows;
	}

	public GetMapTipOperation(
			String dataSetName,
			String attributeSetName,
			String attributeName,
			ViewDefinition viewDefinition,
			double[] bounds,
			boolean evaluate) {
		this(dataSetName, attributeSetName, attributeName, viewDefinition, bounds, evaluate, false);
	}

	public GetMapTipOperation(
			String dataSetName,
			ViewDefinition viewDefinition,
			double[] bounds,
			boolean evaluate) {
		// Null attribute set and attribute names make both lookups fall back to each model's map
		// tip defaults.
		this(dataSetName, null, null, viewDefinition, bounds, evaluate);
	}

	public GetMapTipOperation(I_DataObjectInitializer initializer) throws Exception {
		// Fields keep Java defaults (nulls and false) unless the initializer assigns them.
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	@Override
	public final void getPropertyValue(
			DataPropertyDefinition propertyDefinition,
			I_PropertyValueSetter setter)
			throws PropertyNotFoundException {
		if (propertyDefinition == dataSetNameDefinition) {
			setter.setString(dataSetName);
		} else if (propertyDefinition == attributeSetNameDefinition) {
			setter.setString(attributeSetName);
		} else if (propertyDefinition == attributeNameDefinition) {
			setter.setString(attributeName);
		} else if (propertyDefinition == viewDefinitionProperty) {
			setter.setObject(viewDefinition);
		} else if (propertyDefinition == boundsDefinition) {
			setter.setDoubles(bounds);
		} else if (propertyDefinition == evaluateDefinition) {
			setter.setBoolean(evaluate);
		} else if (propertyDefinition == multipleRowsDefinition) {
			setter.setBoolean(multipleRows);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(
			DataPropertyDefinition propertyDefinition,
			I_PropertyValueGetter getter)
			throws PropertyNotFoundException,
			InvalidPropertyValueException {
		if (propertyDefinition == dataSetNameDefinition) {
			dataSetName = getter.getString();
		} else if (propertyDefinition == attributeSetNameDefinition) {
			attributeSetName = getter.getString();
		} else if (propertyDefinition == attributeNameDefinition) {
			attributeName = getter.getString();
		} else if (propertyDefinition == viewDefinitionProperty) {
			viewDefinition = (ViewDefinition)getter.getObject();
		} else if (propertyDefinition == boundsDefinition) {
			bounds = getter.getDoubles();
		} else if (propertyDefinition == evaluateDefinition) {
			evaluate = getter.getBoolean();
		} else if (propertyDefinition == multipleRowsDefinition) {
			multipleRows = getter.getBoolean();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	
	@Override
	public final String getDataSetNames()[] {
		return new String[] { dataSetName };
	}
	
	/**
	 * Resolves the names the same way getMapTipText does. Returns true only when both names
	 * resolve, the set exists in the model and the attribute exists in the set. The parameters are
	 * reassigned locally, so the operation's fields stay unchanged. For example, if the configured
	 * map tip set name is not defined in the model, findAttributeSet returns null and the result
	 * is false.
	 */
	private static boolean hasMapTipAttribute(
			ModelDefinition modelDefinition,
			String attributeSetName,
			String attributeName) {
		if (attributeSetName == null) {
			attributeSetName = modelDefinition.getMapTipAttributeSet();
		}
		if (attributeSetName == null) {
			return false;
		}
		if (attributeName == null) {
			attributeName = modelDefinition.getMapTipAttribute();
		}
		if (attributeName == null) {
			return false;
		}
		AttributeSetDefinition attributeSetDefinition
		= modelDefinition.findAttributeSet(attributeSetName);
		if (attributeSetDefinition == null) {
			return false;
		}
		AttributeDefinition attributeDefinition
		= attributeSetDefinition.find(attributeName);
		if (attributeDefinition == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null when the model or object is missing, when either name cannot be resolved or
	 * found, or when the object has no attribute sets of that definition.
	 */
	private String getMapTipText(
			DataSet dataSet,
			ModelDefinition modelDefinition,
			SpatialInformationObject object)
			throws Exception {
		if (modelDefinition == null || object == null) {
			return null;
		}
		String maptipAttributeSetName;
		if (attributeSetName == null) {
			maptipAttributeSetName = modelDefinition.getMapTipAttributeSet();
		} else {
			maptipAttributeSetName = attributeSetName;
		}
		if (maptipAttributeSetName == null) {
			return null;
		}
		String maptipAttributeName;
		if (attributeName == null) {
			maptipAttributeName = modelDefinition.getMapTipAttribute();
		} else {
			maptipAttributeName = attributeName;
		}
		if (maptipAttributeName == null) {
			return null;
		}
		AttributeSetDefinition maptipAttributeSetDefinition
		= modelDefinition.findAttributeSet(maptipAttributeSetName);
		if (maptipAttributeSetDefinition == null) {
			return null;
		}
		AttributeDefinition maptipAttributeDefinition
		= maptipAttributeSetDefinition.find(maptipAttributeName);
		// Position of the attribute within its set, passed to both the URL lookup and the string
		// lookup.
		int attributeIndex
		= maptipAttributeSetDefinition.indexOf(maptipAttributeName);
		if (maptipAttributeDefinition == null) {
			return null;
		}
		AttributeSet[] maptipAttributeSets
		= object.getAttributeSets(dataSet, modelDefinition, maptipAttributeSetDefinition);
		// An object may carry several attribute sets of one definition; with none there is no
		// text.
		if (maptipAttributeSets.length == 0) {
			return null;
		}
		String[] maptips = new String[maptipAttributeSets.length];
		for (int i = 0; i < maptipAttributeSets.length; i++) {
			// The url test depends only on evaluate and the attribute definition, so every row in
			// one call takes the same branch.
			if (evaluate && AttributeContentTypes.hasProperty(maptipAttributeDefinition, "url")) {
				maptips[i]
				         = AttributeContentTypes.getURL(maptipAttributeSetDefinition,
				        		 attributeIndex, dataSetName, object, maptipAttributeSets[i]);
			} else {
				maptips[i] = maptipAttributeSets[i].getStringAt(
						object,
						maptipAttributeSetDefinition,
						maptipAttributeDefinition,
						attributeIndex,
						null
				);
			}
		}
        // Single-row mode returns the first row even when others exist.
        if (!multipleRows) {
            return maptips[0];
        }
        // Rows are joined with newline separators, so sets giving A, B and C produce A, newline,
        // B, newline, C. A null row is appended by StringBuilder as the text null.
        StringBuilder rowBuilder = new StringBuilder();
        for (int i = 0; i < maptipAttributeSets.length; i++) {
            if (i > 0) {
                rowBuilder.append('\n');
            }
            rowBuilder.append(maptips[i]);
        }
        return rowBuilder.toString();
	}

	@Override
	public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup)
			throws Exception {
		DataSet dataSet = dataSetGroup.getDataSet(dataSetName);
		// Model definitions are checked before any object query. If no model can supply a map tip,
		// or the data set reports no models at all, the result carries null text.
		boolean hasMapTips = false;
		ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
		if (modelDefinitions != null) {
			for (int i = 0; i < modelDefinitions.length; i++) {
				if (hasMapTipAttribute(
						modelDefinitions[i],
						attributeSetName,
						attributeName
				)) {
					hasMapTips = true;
					break;
				}
			}
		}
		if (!hasMapTips) {
			return new GetMapTipResult((String)null);
		}
		DataSetNameFilter dataSetNameFilter = new DataSetNameFilter(dataSetName);
		// Normalizes the corners so their order does not matter; for bounds {5, 8, 2, 3} the box
		// runs from (2, 3) to (5, 8).
		double minx = Math.min(bounds[0], bounds[2]);
		double miny = Math.min(bounds[1], bounds[3]);
		double maxx = Math.max(bounds[0], bounds[2]);
		double maxy = Math.max(bounds[1], bounds[3]);
		Coord2dDouble mapTipMinBounds
		= new Coord2dDouble(minx, miny);
		Coord2dDouble mapTipMaxBounds
		= new Coord2dDouble(maxx, maxy);
		// Overlap filter built from the view's CRS and inverse scale and the normalized box.
		RenderBoundsOverlapFilter renderBoundsFilter
		= new RenderBoundsOverlapFilter(
				viewDefinition.getCRS(),
				viewDefinition.getInverseScale(),
				mapTipMinBounds,
				mapTipMaxBounds
		);
		// The layer list holds a single DataSetLayer for this data set only.
		LayerList layerList = new LayerList();
		DataSetLayer layer = new DataSetLayer(dataSetName);
		layerList.add(layer);
		LayerListFilter layerListFilter = new LayerListFilter(
				layerList, viewDefinition, null,
				mapTipMinBounds, mapTipMaxBounds
		);
		ObjectFilter[] subFilters = new ObjectFilter[] {
				dataSetNameFilter, 
		        renderBoundsFilter,
		        layerListFilter
		};
		// The nested FilterObjectsOperation runs directly on the same DataSetGroup, and its result
		// is cast to FilterObjectsResult.
		FilterObjectsOperation filterObjectsOperation
		= new FilterObjectsOperation(
				dataSetName,
				new CombinedObjectFilter(1,
					subFilters), viewDefinition);
		FilterObjectsResult filterObjectsResult
		= (FilterObjectsResult)filterObjectsOperation.runOperation(dataSetGroup);
		ObjectHolder[] objectHolders = filterObjectsResult.getObjects();
		// No matching object gives a result with null text.
		if (objectHolders.length == 0) {
			return new GetMapTipResult((String)null);
		}
		// Only the first object holder is used, and its own model definition is looked up by model
		// id. That model may lack the map tip attribute even though another model passed the
		// earlier check, in which case getMapTipText returns null.
		ModelDefinition modelDefinition
		= dataSet.getModelDefinition(objectHolders[0].getModelId());
		SpatialInformationObject object
		= objectHolders[0].getObject();
		String maptipText = getMapTipText(dataSet, modelDefinition, object);
		return new GetMapTipResult(maptipText);
	}
	
	/**
	 * Checks a client-side data set using only each model's default map tip set and attribute, and
	 * returns at the first qualifying model. It expects getModelDefinitions to return an array,
	 * since it iterates without the null check that runOperation makes.
	 */
	public static boolean hasMapTips(I_DataSet dataSet)
	throws Exception {
		ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
		for (int i = 0; i < modelDefinitions.length; i++) {
			if (hasMapTipAttribute(
					modelDefinitions[i],
					null,
					null
			)) {
				return true;
			}
		}
		return false;
	}
}
