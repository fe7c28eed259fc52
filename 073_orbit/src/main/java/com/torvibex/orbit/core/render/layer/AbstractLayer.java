/*
 * Keeps the settings every layer shares: object id, spatial and attribute restrictions, coordinate
 * transform, z model, object, color and transparency filters, color space and graphics clip. It
 * exposes them through plain getters and setters and through the data-object property protocol,
 * where each setting has a static definition matched by identity. Subclasses call
 * prepareForRendering to push the filters, color space and clip into the render manager, then call
 * checkRestrictions for each object to decide whether it is drawn. Their copy uses copyTo to carry
 * the settings over. The cached data set handle has no property definition, so it moves only
 * through setDataSet and copyTo.
 */
package com.torvibex.orbit.core.render.layer;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.datatype.DataType;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.surface.ObjectColorSpace;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.support.ColorFilter;
import com.torvibex.orbit.core.render.support.TransparencyFilter;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Base of the layers: holds the settings every layer has (restrictions, coordinate transform,
 * z model, filters, color space, graphics clip) and hands them to the render manager. Subclasses
 * add their own properties and the rendering.
 */
public abstract class AbstractLayer implements Layer {

	/**
	 * Each definition pairs a long name, a short key and the class name of the value. The property
	 * getter and setter below find a property by comparing the definition reference with ==, so
	 * callers must pass these exact instances and not equal ones built elsewhere.
	 */
	private static final DataPropertyDefinition objectIdRestrictionProperty = new DataPropertyDefinition("ObjectIdRestriction", "ir", ObjectIdRestriction.class.getName(), false);
	private static final DataPropertyDefinition spatialRestrictionProperty = new DataPropertyDefinition("SpatialRestriction", "sr", SpatialRestriction.class.getName(), false);
	private static final DataPropertyDefinition attributeRestrictionProperty = new DataPropertyDefinition("AttributeRestriction", "ar", AttributeRestriction.class.getName(), false);
	private static final DataPropertyDefinition coordinateTransformProperty = new DataPropertyDefinition("CoordinateTransform", "ct", CoordinateTransform.class.getName(), false);
	private static final DataPropertyDefinition zModelProperty = new DataPropertyDefinition("ZModel", "z", ZModel.class.getName(), false);
	private static final DataPropertyDefinition objectFilterProperty = new DataPropertyDefinition("ObjectFilter", "of", ObjectFilter.class.getName(), false);
	private static final DataPropertyDefinition colorFilterProperty = new DataPropertyDefinition("ColorFilter", "cf", ColorFilter.class.getName(), false);
	private static final DataPropertyDefinition transparencyFilterProperty = new DataPropertyDefinition("TransparencyFilter", "tf", TransparencyFilter.class.getName(), false);
	private static final DataPropertyDefinition objectColorSpaceProperty = new DataPropertyDefinition("ObjectColorSpace", "cs", ObjectColorSpace.class.getName(), false);
	private static final DataPropertyDefinition graphicsClipProperty = new DataPropertyDefinition("GraphicsClip", "gc", SpatialArea.class.getName(), false);

	/**
	 * The order of this array is the order of the definitions reported by getPropertyDefinitions.
	 * A new setting needs an entry here as well as a branch in both getPropertyValue and
	 * setPropertyValue, or it is reported but cannot be read or written.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions = {
		objectIdRestrictionProperty, spatialRestrictionProperty, attributeRestrictionProperty,
		coordinateTransformProperty, zModelProperty, objectFilterProperty, colorFilterProperty,
		transparencyFilterProperty, objectColorSpaceProperty, graphicsClipProperty,
	};

	// Cached handle of the data set, not transferred
	private I_DataSet dataSet;

	/**
	 * All settings start null. A null setting is passed on as is to the render manager and to the
	 * static accepts methods, which decide what an absent setting means.
	 */
	private ObjectIdRestriction objectIdRestriction;
	private SpatialRestriction spatialRestriction;
	private AttributeRestriction attributeRestriction;
	private CoordinateTransform coordinateTransform;
	private ZModel zModel;
	private ObjectFilter objectFilter;
	private ColorFilter colorFilter;
	private TransparencyFilter transparencyFilter;
	private ObjectColorSpace objectColorSpace;
	private SpatialArea graphicsClip;

	protected AbstractLayer() {
	}

	/*
	 * I_DataObject
	 */

	@Override
	public DataPropertyDefinitionList getPropertyDefinitions() {
		// Builds a new list on every call over the shared static array.
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	/**
	 * Tests the definitions one after another and hands the matching field to the setter, null
	 * included. A definition not created in this class, even one with the same name, ends in
	 * PropertyNotFoundException.
	 */
	@Override
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == objectIdRestrictionProperty) {
			setter.setObject(objectIdRestriction);
		} else if (definition == spatialRestrictionProperty) {
			setter.setObject(spatialRestriction);
		} else if (definition == attributeRestrictionProperty) {
			setter.setObject(attributeRestriction);
		} else if (definition == coordinateTransformProperty) {
			setter.setObject(coordinateTransform);
		} else if (definition == zModelProperty) {
			setter.setObject(zModel);
		} else if (definition == objectFilterProperty) {
			setter.setObject(objectFilter);
		} else if (definition == colorFilterProperty) {
			setter.setObject(colorFilter);
		} else if (definition == transparencyFilterProperty) {
			setter.setObject(transparencyFilter);
		} else if (definition == objectColorSpaceProperty) {
			setter.setObject(objectColorSpace);
		} else if (definition == graphicsClipProperty) {
			setter.setObject(graphicsClip);
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Casts whatever object the getter holds to the field type, so a value of the wrong class
	 * surfaces as ClassCastException and not as InvalidPropertyValueException. Unknown definitions
	 * raise PropertyNotFoundException.
	 */
	@Override
	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == objectIdRestrictionProperty) {
			objectIdRestriction = (ObjectIdRestriction) getter.getObject();
		} else if (definition == spatialRestrictionProperty) {
			spatialRestriction = (SpatialRestriction) getter.getObject();
		} else if (definition == attributeRestrictionProperty) {
			attributeRestriction = (AttributeRestriction) getter.getObject();
		} else if (definition == coordinateTransformProperty) {
			coordinateTransform = (CoordinateTransform) getter.getObject();
		} else if (definition == zModelProperty) {
			zModel = (ZModel) getter.getObject();
		} else if (definition == objectFilterProperty) {
			objectFilter = (ObjectFilter) getter.getObject();
		} else if (definition == colorFilterProperty) {
			colorFilter = (ColorFilter) getter.getObject();
		} else if (definition == transparencyFilterProperty) {
			transparencyFilter = (TransparencyFilter) getter.getObject();
		} else if (definition == objectColorSpaceProperty) {
			objectColorSpace = (ObjectColorSpace) getter.getObject();
		} else if (definition == graphicsClipProperty) {
			graphicsClip = (SpatialArea) getter.getObject();
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Copies the settings of this layer into another one (for copy()).
	 */
	protected final void copyTo(AbstractLayer layer) {
		// References are assigned, not duplicated, so afterwards both layers share the same
		// restriction, transform, filter, color space and clip objects, and a change inside one of
		// them shows in both. The data set handle is copied too, although it is not a transferred
		// property.
		layer.dataSet = dataSet;
		layer.objectIdRestriction = objectIdRestriction;
		layer.spatialRestriction = spatialRestriction;
		layer.attributeRestriction = attributeRestriction;
		layer.coordinateTransform = coordinateTransform;
		layer.zModel = zModel;
		layer.objectFilter = objectFilter;
		layer.colorFilter = colorFilter;
		layer.transparencyFilter = transparencyFilter;
		layer.objectColorSpace = objectColorSpace;
		layer.graphicsClip = graphicsClip;
	}

	/*
	 * Layer defaults
	 */

	/**
	 * Returns the data set name, or the layer type for a layer without data set.
	 */
	@Override
	public String getLabel() {
		String name = getDataSetName();
		// Falls back to the unqualified class name, so a layer whose data set name is null is
		// labelled by its type.
		return name != null ? name : getClass().getSimpleName();
	}

	/**
	 * Defaults for a layer that shows no data type: not a data type layer, with no type and no
	 * location, until a subclass overrides them.
	 */
	@Override
	public boolean isDataTypeLayer() {
		return false;
	}

	@Override
	public DataType getDataType() {
		return null;
	}

	@Override
	public DataSetLocation getDataTypeLocation() {
		return null;
	}

	@Override
	public I_DataSet getDataSet() {
		return dataSet;
	}

	@Override
	public void setDataSet(I_DataSet dataSet) {
		// Only caches the handle. It is not part of the property definitions, so a layer rebuilt
		// from its properties starts without it.
		this.dataSet = dataSet;
	}

	@Override
	public boolean isViewFilling() {
		return false;
	}

	@Override
	public ObjectIdRestriction getObjectIdRestriction() {
		return objectIdRestriction;
	}

	@Override
	public void setObjectIdRestriction(ObjectIdRestriction objectIdRestriction) {
		this.objectIdRestriction = objectIdRestriction;
	}

	@Override
	public SpatialRestriction getSpatialRestriction() {
		return spatialRestriction;
	}

	@Override
	public void setSpatialRestriction(SpatialRestriction spatialRestriction) {
		this.spatialRestriction = spatialRestriction;
	}

	@Override
	public AttributeRestriction getAttributeRestriction() {
		return attributeRestriction;
	}

	@Override
	public void setAttributeRestriction(AttributeRestriction attributeRestriction) {
		this.attributeRestriction = attributeRestriction;
	}

	@Override
	public CoordinateTransform getCoordinateTransform() {
		return coordinateTransform;
	}

	@Override
	public void setCoordinateTransform(CoordinateTransform coordinateTransform) {
		this.coordinateTransform = coordinateTransform;
	}

	@Override
	public ZModel getZModel() {
		return zModel;
	}

	@Override
	public void setZModel(ZModel zModel) {
		this.zModel = zModel;
	}

	@Override
	public ObjectFilter getObjectFilter() {
		return objectFilter;
	}

	@Override
	public void setObjectFilter(ObjectFilter objectFilter) {
		this.objectFilter = objectFilter;
	}

	@Override
	public ColorFilter getColorFilter() {
		return colorFilter;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
	}

	@Override
	public TransparencyFilter getTransparencyFilter() {
		return transparencyFilter;
	}

	@Override
	public void setTransparencyFilter(TransparencyFilter transparencyFilter) {
		this.transparencyFilter = transparencyFilter;
	}

	@Override
	public ObjectColorSpace getObjectColorSpace() {
		return objectColorSpace;
	}

	@Override
	public void setObjectColorSpace(ObjectColorSpace objectColorSpace) {
		this.objectColorSpace = objectColorSpace;
	}

	@Override
	public SpatialArea getGraphicsClip() {
		return graphicsClip;
	}

	@Override
	public void setGraphicsClip(SpatialArea graphicsClip) {
		this.graphicsClip = graphicsClip;
	}

	/**
	 * Adds the attributes the attribute restriction of the layer checks.
	 */
	@Override
	public void addUsedAttributes(AttributeNameList usedAttributeNames, DataSet dataSet, ModelDefinition modelDefinition) throws Exception {
		// A layer without an attribute restriction adds nothing. Otherwise the restriction itself
		// names the attributes it reads.
		if (attributeRestriction != null) {
			attributeRestriction.addUsedAttributes(usedAttributeNames);
		}
	}

	/*
	 * Helpers of the subclasses
	 */

	/**
	 * Hands the filters, the color space and the graphics clip of this layer to the render
	 * manager before the layer renders.
	 */
	protected final void prepareForRendering(RenderManager renderManager) {
		// Passes all four settings on every call, null values included, instead of only those this
		// layer has set.
		renderManager.setColorFilter(colorFilter);
		renderManager.setTransparencyFilter(transparencyFilter);
		renderManager.setObjectColorSpace(objectColorSpace);
		renderManager.setViewClip(graphicsClip);
	}

	/**
	 * Tells if an object passes the object id, spatial and attribute restrictions of the layer.
	 */
	protected final boolean checkRestrictions(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject object) throws Exception {
		// The checks run in the order object id, spatial, attribute and stop at the first refusal,
		// so later checks run only for objects that passed the earlier ones. dataSet must not be
		// null, because its description is read for the spatial check.
		if (!ObjectIdRestriction.accepts(objectIdRestriction, object)) {
			return false;
		}
		if (!SpatialRestriction.accepts(spatialRestriction, dataSet.getDataSetDescription(), modelDefinition, object)) {
			return false;
		}
		return AttributeRestriction.accepts(attributeRestriction, dataSet, modelDefinition, object);
	}

}
