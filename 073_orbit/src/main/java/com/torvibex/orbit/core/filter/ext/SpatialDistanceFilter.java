/*
 * Keeps objects that lie closer than a given distance to the centroid of a reference spatial
 * object. initialize takes the reference object's 2D bounds, which addSpatialBounds then enlarges
 * by the distance into a search rectangle, so initialize must run before addSpatialBounds.
 * filterObject can transform each object from the data set CRS into the filter CRS. It then passes
 * the reference centroid, the distance and the object to the static check, which measures against
 * point coordinates, image bound corners or the object's path, depending on the object's type.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.SpatialFilter;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class SpatialDistanceFilter
	implements ObjectFilter, SpatialFilter
{
	private static final DataPropertyDefinition crsDefinition =
		new DataPropertyDefinition("CRS", "c", "9", false);
	
	private static final DataPropertyDefinition spatialObjectDefinition =
		new DataPropertyDefinition("SpatialObject", "o", SpatialObject.class.getName(), false);
	
	private static final DataPropertyDefinition distanceDefinition =
		new DataPropertyDefinition("Distance", "d", "7", false);
	
	private static final DataPropertyDefinition propertyDefinitions[] =
	{
		crsDefinition, spatialObjectDefinition, distanceDefinition
	};
	
	/**
	 * May be null, in which case objects are compared in their data set's own coordinates.
	 */
	private String crs;
	private SpatialObject spatialObject;
	private double distance;
	
	/**
	 * Derived from spatialObject in initialize and not one of the stored properties.
	 */
	private transient Coord2dDouble min;
	private transient Coord2dDouble max;
	
	public SpatialDistanceFilter(SpatialObject spatialObject, double distance)
	{
		this(null, spatialObject, distance);
	}
	
	/**
	 * A null object or a negative distance is rejected here, while a distance of 0 passes.
	 */
	public SpatialDistanceFilter(String crs, SpatialObject spatialObject, double distance)
	{
		if(spatialObject == null)
		{
			throw new IllegalArgumentException("SpatialDistanceFilter : Coordinate object cannot be null");
		}
		if(distance < 0)
		{
			throw new IllegalArgumentException("SpatialDistanceFilter : Distance must be positive.");
		}
		this.crs = crs;
		this.spatialObject = spatialObject;
		this.distance = distance;
	}
	
	public SpatialDistanceFilter(I_DataObjectInitializer dataObjectInitializer)
		throws Exception
	{
		dataObjectInitializer.setPropertyValues(this);
	}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter propertyValueSetter)
		throws PropertyNotFoundException
	{
		if(dataPropertyDefinition == crsDefinition)
		{
			propertyValueSetter.setString(crs);
		}
		else
		if(dataPropertyDefinition == spatialObjectDefinition)
		{
			propertyValueSetter.setObject(spatialObject);
		}
		else
		if(dataPropertyDefinition == distanceDefinition)
		{
			propertyValueSetter.setDouble(distance);
		}
		else
		{
			throw new PropertyNotFoundException(dataPropertyDefinition);
		}
	}

	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter propertyValueGetter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(dataPropertyDefinition == crsDefinition)
		{
			crs = propertyValueGetter.getString();
		}
		else
		if(dataPropertyDefinition == spatialObjectDefinition)
		{
			spatialObject = (SpatialObject)propertyValueGetter.getObject();
		}
		else
		if(dataPropertyDefinition == distanceDefinition)
		{
			distance = propertyValueGetter.getDouble();
		}
		else
		{
			throw new PropertyNotFoundException(dataPropertyDefinition);
		}
	}
	
	public final String getCRS()
	{
		return crs;
	}
	
	public final SpatialObject getSpatialObject()
	{
		return spatialObject;
	}
	
	public final double getDistance()
	{
		return distance;
	}
	
	@Override
	public final void initialize(DataSetGroup dataSetGroup)
	{
		// Uses the whole reference object's bounds rather than its centroid, so addSpatialBounds
		// covers the full object widened by the distance.
		SpatialBounds bounds = spatialObject.getBounds();
		
		if(bounds.isInvalid())
		{
			throw new RuntimeException("SpatialDistanceFilter : Cannot filter with a spatial object that has no bounds : "+spatialObject);
		}
		
		min = bounds.getMin2D();
		max = bounds.getMax2D();
	}

	@Override
	public final void close()
	{
	}

	@Override
	public final Boolean filterDataSet(DataSet dataSet)
	{
		return null;
	}

	@Override
	public final Boolean filterModel(DataSet dataSet, ModelDefinition modelDefinition)
	{
		return null;
	}
	
	/**
	 * Returns TRUE when the coordinate is strictly closer than distance to spatialObject in 2D. A
	 * null coordinate, a null object or invalid bounds give FALSE, and because of the strict
	 * comparison a distance of 0 never matches.
	 */
	public static Boolean check(Coordinate coordinate, double distance, SpatialObject spatialObject)
	{
		if(coordinate == null)
		{
			return Boolean.FALSE;
		}
		
		if(spatialObject == null)
		{
			return Boolean.FALSE;
		}
		
		SpatialBounds bounds = spatialObject.getBounds();
		
		if(bounds.isInvalid())
		{
			return Boolean.FALSE;
		}
	
		// For a multi-point object, one coordinate in range is enough. For example, with points
		// (0,0) and (10,0) and distance 3, coordinate (9,1) is accepted because it lies about 1.41
		// from (10,0).
		if(spatialObject instanceof SpatialPoint)
		{
			SpatialPoint point = (SpatialPoint)spatialObject;
			
			int coordinateCount = point.getCoordinateCount();
			
			for(int i = 0; i < coordinateCount; i++)
			{
				if(CoordinateUtils.distance2D(point.getCoordinate(i), coordinate) < distance)
				{
					return Boolean.TRUE;
				}
			}
			
			return Boolean.FALSE;
		}
		else
		if(spatialObject instanceof SpatialImage)
		{
			SpatialImage image = (SpatialImage)spatialObject;
			
			SpatialBounds imageBounds = image.getBounds();
			
			// Images are checked against the corners of their bounds
			for(Coordinate insideCoordinate : imageBounds.getPath2D().listCoordinates())
			{
				if(CoordinateUtils.distance2D(insideCoordinate, coordinate) < distance)
				{
					return Boolean.TRUE;
				}
			}
			
			return Boolean.FALSE;
		}
		else
		{
			// Every other type is measured to its path through Lines.getPointDistanceToPath, with
			// the coordinate converted to an OPoint2D first.
			SPath path = spatialObject.getPath();
			
			double dist = Lines.getPointDistanceToPath(OPoint2D.fromCoordinate(coordinate, true), path);
			
			if(dist < distance)
			{
				return Boolean.TRUE;
			}
			else
			{
				return Boolean.FALSE;
			}
		}
	}
	
	@Override
	public final Boolean filterObject(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject)
		throws Exception
	{
		SpatialObject spatialObject = spatialInformationObject.getSpatialObject();
		
		if(spatialObject == null)
		{
			return Boolean.FALSE;
		}
		
		// The object is moved into the filter CRS only when both CRS names are known and differ
		// ignoring case; with a null data set CRS it is compared as stored.
		if(crs != null)
		{
			String dataSetCRS = dataSet.getDataSetDescription().getCRS();
			
			if(dataSetCRS != null && !dataSetCRS.equalsIgnoreCase(crs))
			{
				spatialObject = spatialObject.transformCRS(dataSetCRS, crs);
			}
		}
		
		// Distance is measured from the reference object's centroid to the data object's geometry,
		// not between the two shapes.
		Coord2dDouble coordinate = this.spatialObject.getCentroid();
		
		return check(coordinate, distance, spatialObject);
	}

	@Override
	public final boolean isSpatialObjectUsed(DataSet dataSet, ModelDefinition modelDefinition)
	{
		return true;
	}

	@Override
	public final void addUsedAttributes(DataSet dataSet, ModelDefinition modelDefinition, AttributeNameList attributeNameList)
	{
	}

	@Override
	public final void addSpatialBounds(SpatialBounds spatialBounds)
		throws Exception
	{
		// For example, reference bounds from (10,20) to (30,40) with distance 5 add (5,15) and
		// (35,45). min and max stay null until initialize has run.
		spatialBounds.addCoordinate(new Coord2dDouble(min.getX() - distance, min.getY() - distance));
		spatialBounds.addCoordinate(new Coord2dDouble(max.getX() + distance, max.getY() + distance));
	}

	@Override
	public final String getSpatialCRS()
		throws Exception
	{
		// The same CRS that filterObject transforms objects into, so the bounds above are
		// expressed in it.
		return crs;
	}
}
