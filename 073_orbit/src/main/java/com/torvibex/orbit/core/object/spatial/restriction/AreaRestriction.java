package com.torvibex.orbit.core.object.spatial.restriction;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Accepts only objects whose geometry overlaps an area given in its own CRS. Each object is first
 * tested cheaply in 2D against the area's bounds moved into the dataset CRS. Only objects that
 * pass are transformed into the area CRS for the exact overlap test. When the area bounds cannot
 * be expressed in the dataset CRS, every object is rejected. getModelIteratorSpatialObjects reads
 * every block and closes the iterator only when close is true.
 */
public final class AreaRestriction extends SpatialRestriction {
	// Attributes.
	private final static DataPropertyDefinition areaDefinition=new DataPropertyDefinition("Area","a",SpatialArea.class.getName(),false);
	/**
	 * Definitions are matched by identity against these static instances, so getPropertyValue and
	 * setPropertyValue accept only these objects. Any other definition throws
	 * PropertyNotFoundException.
	 */
	private final static DataPropertyDefinition crsDefinition=new DataPropertyDefinition("CRS","c","9",false);
	/**
	 * Order of the property definitions reported by getPropertyDefinitions.
	 */
	private final static DataPropertyDefinition[] definitions=new DataPropertyDefinition[] {areaDefinition,crsDefinition};
	/**
	 * Coordinates are in crs; objects are transformed into crs before hasObjectOverlap.
	 */
	private SpatialArea area;
	/**
	 * Passed to ViewTransform.create for the bounds and to transformCRS for each object.
	 */
	private String crs;
	/**
	 * Keyed by output CRS. A null value is cached when the transformed bounds are invalid or have
	 * zero x or y size, so containsKey rather than a null check decides a hit. Only x and y sizes
	 * are checked because the overlap test is 2D. When no transform exists, nothing is cached and
	 * the untransformed result of area.getBounds() is returned.
	 */
	private TreeMap<String,SpatialBounds> boundsCache;

	/**
	 * Creates a new spatial area restriction.
	 */
	public AreaRestriction(SpatialArea area,String crs) {
		// Set the stored values.
		this.area = area;
		// The initializer constructor leaves area and crs to setPropertyValues. Both constructors
		// must create the cache, since hasBoundingBox never does.
		this.crs = crs;
		// Create a cache of bounding boxes.
		boundsCache=new TreeMap<String,SpatialBounds>();
		}

	/**
	 * Creates a new area restriction from the standard parameters.
	 */
	public AreaRestriction(I_DataObjectInitializer initializer) throws Exception {
		// Load the basic values.
		initializer.setPropertyValues(this);
		// Create a cache of bounding boxes.
		boundsCache=new TreeMap<String,SpatialBounds>();
		}

	/**
	 * Get the definitions of the properties within this data object.
	 */
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// Return the definition list.
		return new DataPropertyDefinitionList(0,definitions,null,null);
		}

	/**
	 * Gets the value of a property for this object.
	 */
	@Override
	public final void getPropertyValue(DataPropertyDefinition definition,I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Check the definition.
		if (definition==areaDefinition) {
			// Set the area.
			setter.setObject(area);
			}
		else if (definition==crsDefinition) {
			// Set the crs.
			setter.setString(crs);
			}
		else {
			// Indicate this definition is not recognised.
			throw new PropertyNotFoundException(definition);
			}
		}

	/**
	 * Sets the value of a property for this object.
	 */
	@Override
	public final void setPropertyValue(DataPropertyDefinition definition,I_PropertyValueGetter getter) throws PropertyNotFoundException,InvalidPropertyValueException {
		// Check the definition.
		if (definition==areaDefinition) {
			// Set the area.
			area=(SpatialArea)getter.getObject();
			}
		else if (definition==crsDefinition) {
			// Set the crs.
			crs=getter.getString();
			}
		else {
			// Indicate this definition is not recognised.
			throw new PropertyNotFoundException(definition);
			}
		}

	/**
	 * Gets the area used in this restriction.
	 */
	public final SpatialArea getArea() {
		// Return the stored value.
		return area;
		}

	/**
	 * Gets the CRS of this area restriction.
	 */
	public final String getCRS() {
		// Return the stored value.
		return crs;
		}

	/**
	 * Gets the bounding box of this read restriction for an output CRS.
	 */
	@Override
	public final SpatialBounds hasBoundingBox(String outputCRS) throws Exception {
		// Check if the coordinate system is already in the cache.
		if (boundsCache.containsKey(outputCRS))
			// Return the cached object.
			return boundsCache.get(outputCRS);
		// Get the bounds of our area.
		SpatialBounds bounds=area.getBounds();
		// Create a coordinate transform for this output crs.
		CoordinateTransform transform=ViewTransform.create(outputCRS,crs);
		// Check that the transform exists.
		if (transform!=null) {
			// Copy the bounds of this area.
			bounds=bounds.copy();
			// Transform this area.
			bounds.transform(transform,true);
			// Check if the bounds are not valid.
			if (bounds.isInvalid()||bounds.hasZeroSizeX()||bounds.hasZeroSizeY()) {
				// The bounds cannot be used in this crs.
				bounds=null;
				}
			// Store the bounds in the cache.
			boundsCache.put(outputCRS,bounds);
			}
		// Return the bounds.
		return bounds;
		}

	/**
	 * Checks if a spatial object overlaps with this area restriction.
	 */
	@Override
	public final boolean checkSpatialObject(DataSetDescription dataSet,ModelDefinition modelDefinition,SpatialInformationObject object) throws Exception {
		// Get the bounding box of this area restriction for the input crs.
		SpatialBounds areaBounds=hasBoundingBox(dataSet.getCRS());
		// Check if we have no 2D area bounds.
		if (areaBounds==null)
			// Reject all features in this model.
			return false;
		// Get the spatial object for this object.
		SpatialObject spatialObject=object.getSpatialObject();
		// Check if it does not exist.
		if (spatialObject==null) {
			// Reject this object.
			return false;
			}
		// Get the bounds of this spatial object.
		SpatialBounds spatialObjectBounds=spatialObject.getBounds();
		// Check if the spatial bounds overlap this spatial object.
		if (spatialObjectBounds.hasOverlap2D(areaBounds)==false) {
			// Reject this object.
			return false;
			}
		// Transform the spatial object into the coordinates of the area.
		spatialObject=spatialObject.transformCRS(dataSet.getCRS(),crs);
		// Check that the spatial object overlaps with our area.
		return spatialObject.hasObjectOverlap(area);
		}

	/**
	 * Collects all of the objects in a particular model which overlap with this geographic area restriction.
	 */
	private void collectObjects(DataSetDescription dataSet,Model model,SpatialBounds areaBounds,ArrayList<SpatialInformationObject> objects) throws Exception {
		// Go through each of the objects in the model.
		for (int i=0;i<model.getObjectCount();i++) {
			// Get this object.
			SpatialInformationObject object=model.getObject(i);
			// Get the spatial object for this object.
			SpatialObject spatialObject=object.getSpatialObject();
			// Check if it does not exist.
			if (spatialObject==null)
				// Go to the next object.
				continue;
			// Check if the spatial bounds overlap this spatial object.
			if (spatialObject.getBounds().hasOverlap2D(areaBounds)==false)
				// Go to the next object.
				continue;
			// Transform the spatial object into the coordinates of the area.
			spatialObject=spatialObject.transformCRS(dataSet.getCRS(),crs);
			// Check that the spatial object overlaps with our area.
			if (spatialObject.hasObjectOverlap(area)) {
				// Add this object to the objects.
				objects.add(object);
				}
			}
		}
	
	/**
	 * Gets the objects within a model based on this geographic restriction.
	 */
	@Override
	public final SpatialInformationObject[] getModelSpatialObjects(DataSetDescription dataSet,Model model) throws Exception {
		// Get the bounding box of this area restriction for the input crs.
		SpatialBounds areaBounds=hasBoundingBox(dataSet.getCRS());
		// Check if we have no 2D area bounds.
		if (areaBounds==null)
			// Reject all features in this model.
			return new SpatialInformationObject[0];
		// Create a list of all of the objects within the model.
		ArrayList<SpatialInformationObject> objects=new ArrayList<SpatialInformationObject>(100);
		// Go through each of the objects in the model.
		collectObjects(dataSet,model,areaBounds,objects);
		// Convert the array list to an array.
		SpatialInformationObject[] result=objects.toArray(new SpatialInformationObject[0]);
		// Return the objects.
		return result;
		}

	/**
	 * Gets the objects within a model iterator based on this geographic restriction.
	 */
	@Override
	public final SpatialInformationObject[] getModelIteratorSpatialObjects(DataSetDescription dataSet,ModelIterator modelIterator,boolean close) throws Exception {
		try {
			// Get the bounding box of this area restriction for the input crs.
			SpatialBounds areaBounds=hasBoundingBox(dataSet.getCRS());
			// Check if we have no 2D area bounds.
			if (areaBounds==null)
				// Reject all features in this model.
				return new SpatialInformationObject[0];
			// Create a list of all of the objects within the model.
			ArrayList<SpatialInformationObject> objects=new ArrayList<SpatialInformationObject>(100);
			// Create a current model.
			Model model;
			// Go through each of the models.
			while ((model=modelIterator.nextBlock())!=null) {
				// Go through each of the objects in the model.
				collectObjects(dataSet,model,areaBounds,objects);
				}
			// Convert the array list to an array.
			SpatialInformationObject[] result=objects.toArray(new SpatialInformationObject[0]);
			// Return the objects.
			return result;
			}
		finally {
			// Check if we should close the model iterator.
			if (close)
				// Close the model iterator.
				modelIterator.close();
			}
		}

	/**
	 * Prints information about this spatial restriction.
	 */
	@Override
	public final void printInfo() {
		// Print the area of this spatial restriction.
		Message.print("AreaRestriction","Spatial area restriction: "+area);
		}
	}
