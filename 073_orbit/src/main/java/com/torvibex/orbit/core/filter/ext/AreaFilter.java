package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.SpatialFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/** <code>AreaFilter</code> accepts all objects in a full or partial area.
  * The processed area is defined by parameters <code>x1</code>, <code>y1</code>,
  * <code>x2</code>, and <code>y2</code>.
  *
  */

// TODO: Use SpatialBounds instead of min/max x/y coordinates

public final class AreaFilter implements ObjectFilter, SpatialFilter
{
	// <editor-fold defaultstate="collapsed" desc="Data object implementation">

	private static final DataPropertyDefinition crsDefinition=new DataPropertyDefinition
			("CRS","c","9",false);
	private static final DataPropertyDefinition x1Definition=new DataPropertyDefinition
			("x1","x1","7",false);
	private static final DataPropertyDefinition y1Definition=new DataPropertyDefinition
			("y1","y1","7",false);
	private static final DataPropertyDefinition x2Definition=new DataPropertyDefinition
			("x2","x2","7",false);
	private static final DataPropertyDefinition y2Definition=new DataPropertyDefinition
			("y2","y2","7",false);

	/**
	 * This array order is the property order reported by getPropertyDefinitions.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
	{
		crsDefinition,
		x1Definition,
		y1Definition,
		x2Definition,
		y2Definition
	};

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		// A new list is built on every call around the shared static array.
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	public final void getPropertyValue(DataPropertyDefinition definition,I_PropertyValueSetter value)
		throws PropertyNotFoundException
	{
		// x1/y1 read the stored minimum corner and x2/y2 the maximum, not the argument order:
		// after setArea(10,0,0,5), x1 reads 0 and x2 reads 10.
		if(definition==crsDefinition) value.setString(crs);
		else if(definition==x1Definition) value.setDouble(minCoordinate.getX());
		else if(definition==y1Definition) value.setDouble(minCoordinate.getY());
		else if(definition==x2Definition) value.setDouble(maxCoordinate.getX());
		else if(definition==y2Definition) value.setDouble(maxCoordinate.getY());
		else throw new PropertyNotFoundException(definition);
	}

	public final void setPropertyValue(DataPropertyDefinition definition,I_PropertyValueGetter value)
		throws PropertyNotFoundException,InvalidPropertyValueException
	{
		// These setters write single corner values directly and skip the ordering and range checks
		// of setArea, so values set this way are stored as given.
		if(definition==crsDefinition) crs=value.getString();
		else if(definition==x1Definition) minCoordinate.setX(value.getDouble());
		else if(definition==y1Definition) minCoordinate.setY(value.getDouble());
		else if(definition==x2Definition) maxCoordinate.setX(value.getDouble());
		else if(definition==y2Definition) maxCoordinate.setY(value.getDouble());
		else throw new PropertyNotFoundException(definition);
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Construction and initialization">

	/** Creates a new area filter without a CRS.
	  *
	  * @param x1 One x coordinate of the area coordinate range.
	  * @param y1 One y coordinate of the area coordinate range.
	  * @param x2 Other x coordinate of the area coordinate range.
	  * @param y2 Other y coordinate of the area coordinate range.
	  */

	public AreaFilter(double x1,double y1,double x2,double y2)
	{
		setArea(x1,y1,x2,y2);
	}

	/** Creates a new area filter with a CRS.
	  *
	  * @param crs Coordinate reference system of the area coordinates.
	  * @param x1 One x coordinate of the area coordinate range.
	  * @param y1 One y coordinate of the area coordinate range.
	  * @param x2 Other x coordinate of the area coordinate range.
	  * @param y2 Other y coordinate of the area coordinate range.
	  */

	public AreaFilter(String crs,double x1,double y1,double x2,double y2)
	{
		setArea(crs,x1,y1,x2,y2);
	}

	/** Creates a new area filter without a CRS.
	  *
	  * @param bounds Area to check (inclusive bounds).
	  */

	public AreaFilter(SpatialBounds bounds)
	{
		// The bounds go through setArea, so bounds with zero width or height throw.
		setArea(bounds.getMinX(),bounds.getMinY(),bounds.getMaxX(),bounds.getMaxY());
	}

	/** Creates a new area filter with a CRS.
	  *
	  * @param crs Coordinate reference system of the area bounds.
	  * @param bounds Area to check (inclusive bounds).
	  */

	public AreaFilter(String crs,SpatialBounds bounds)
	{
		setArea(crs,bounds.getMinX(),bounds.getMinY(),bounds.getMaxX(),bounds.getMaxY());
	}

	/** Creates an area filter with the given properties.
	  *
	  * @param initializer Data object initializer supplying the property
	  *                    values for this filter object.
	  * @see #getPropertyDefinitions()
	  */

	public AreaFilter(I_DataObjectInitializer initializer) throws Exception
	{
		// Both corners must exist before the initializer runs, because the property setters update
		// them in place; any coordinate not supplied stays 0.0.
		minCoordinate=new Coord2dDouble(0.0,0.0);
		maxCoordinate=new Coord2dDouble(0.0,0.0);
		initializer.setPropertyValues(this);
	}

	/**
	 * No per-group preparation is needed; the filter depends only on its area and CRS.
	 */
	public final void initialize(DataSetGroup datasets)
	{
	}

	public final void close()
	{
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Interface methods">

	private String crs;
	private Coord2dDouble minCoordinate;
	private Coord2dDouble maxCoordinate;

	/** Sets the range of the area to process.
	  *
	  * @param x1 One x coordinate of the area coordinate range.
	  * @param y1 One y coordinate of the area coordinate range.
	  * @param x2 Other x coordinate of the area coordinate range.
	  * @param y2 Other y coordinate of the area coordinate range.
	  */

	public final void setArea(double x1,double y1,double x2,double y2)
	{
		// Passing null clears any CRS set earlier.
		setArea(null,x1,y1,x2,y2);
	}

	/** Sets the range of the area to process.
	  *
	  * @param crs Coordinate reference system of the area coordinates.
	  * @param x1 One x coordinate of the area coordinate range.
	  * @param y1 One y coordinate of the area coordinate range.
	  * @param x2 Other x coordinate of the area coordinate range.
	  * @param y2 Other y coordinate of the area coordinate range.
	  */

	public final void setArea(String crs,double x1,double y1,double x2,double y2)
	{
		// The CRS and both corners are replaced before the range checks, so a call that throws
		// leaves the new values in place.
		this.crs=crs;

		// Ensure positive area size, otherwise it cannot intersect anything

		minCoordinate=new Coord2dDouble(Math.min(x1,x2),Math.min(y1,y2));
		// Corners are normalised, so argument order does not matter: setArea(10,5,0,0) stores min
		// (0,0) and max (10,5).
		maxCoordinate=new Coord2dDouble(Math.max(x1,x2),Math.max(y1,y2));
		// Equal coordinates are rejected too, so an area of zero width or height throws a
		// RuntimeException.
		if(maxCoordinate.getX()<=minCoordinate.getX())
		{
			throw new RuntimeException("AreaFilter : Invalid x range: "+minCoordinate.getX()+" to "+maxCoordinate.getX());
		}
		else if(maxCoordinate.getY()<=minCoordinate.getY())
		{
			throw new RuntimeException("AreaFilter : Invalid y range: "+minCoordinate.getY()+" to "+maxCoordinate.getY());
		}
	}

	/** Returns the minimum x coordinate of the area to process.
	  *
	  * @return Minimum x coordinate
	  */

	public final double getMinX()
	{
		return minCoordinate.getX();
	}

	/** Returns the minimum y coordinate of the area to process.
	  *
	  * @return Minimum y coordinate
	  */

	public final double getMinY()
	{
		return minCoordinate.getY();
	}

	/** Returns the maximum x coordinate of the area to process.
	  *
	  * @return Maximum x coordinate
	  */

	public final double getMaxX()
	{
		return maxCoordinate.getX();
	}

	/** Returns the maximum y coordinate of the area to process.
	  *
	  * @return Maximum y coordinate
	  */

	public final double getMaxY()
	{
		return maxCoordinate.getY();
	}

	public final SpatialBounds getBounds()
	{
		// A new bounds object is built from the current corners on each call.
		return SpatialBounds.fromCoordinates(minCoordinate,maxCoordinate);
	}

	/** Returns <code>null</code> for any dataset. */

	public final Boolean filterDataSet(DataSet dataSet)
	{
		// This filter never decides at dataset or model level; every object goes through
		// filterObject.
		return null;
	}

	/** Returns <code>null</code> for any model. */

	public final Boolean filterModel(DataSet dataSet,ModelDefinition modelDefinition)
	{
		return null;
	}

	/** Returns <code>true</code> if the object's spatial object is overlapping
	  * the area represented by this filter.
	  */

	public final Boolean filterObject(DataSet dataSet,ModelDefinition modelDefinition,SpatialInformationObject object)
	{
		boolean result;
		SpatialObject spatialObject;

		// Check if the given object has a spatial object

		spatialObject=object.getSpatialObject();
		// Objects without a spatial object are always rejected.
		if(spatialObject==null) return Boolean.FALSE;

		// If 2D bounds does not overlap filter area, return false. No objects can
		// overlap there!

		if(!spatialObject.getBounds().hasOverlapMinMax2D(minCoordinate,maxCoordinate))
			return Boolean.FALSE;

		// Check for overlap in 2D

		result=spatialObject.hasOverlap(SpatialBounds.fromCoordinates(minCoordinate,maxCoordinate));
		return result ? Boolean.TRUE:Boolean.FALSE;
	}

	/** Returns <code>true</code> because the filter requires spatial object
	  * bounds to filter the objects.
	  */

	public final boolean isSpatialObjectUsed(DataSet dataSet,ModelDefinition modelDefinition)
	{
		// True for every dataset and model, so spatial objects must be loaded for every object
		// this filter checks.
		return true;
	}

	/** Does not add any attributes, because the filter does not use any
	  * attribute values.
	  */

	public final void addUsedAttributes(DataSet dataSet,ModelDefinition modelDefinition,AttributeNameList list)
	{
	}

	/** Updates the given <code>SpatialBounds</code> object with the spatial
	  * bounds required by this spatial filter, to optimize the filter's
	  * processing methods.
	  *
	  * @param bounds Spatial bounds object to update
	  * @exception Exception if the spatial filter creates
	  *            invalid bounds.
	  */

	public final void addSpatialBounds(SpatialBounds bounds) throws Exception
	{
		// Adding both corners makes the bounds cover the whole filter area.
		bounds.addCoordinate(minCoordinate);
		bounds.addCoordinate(maxCoordinate);
	}

	/** Returns the coordinate reference system of the spatial filter. */

	public final String getSpatialCRS() throws Exception
	{
		// Null when the area was set without a CRS.
		return crs;
	}

	// </editor-fold>
}
