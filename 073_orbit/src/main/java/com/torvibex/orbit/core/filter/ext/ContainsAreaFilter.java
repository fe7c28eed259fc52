/*
 * Accepts only objects whose closed area geometry fully contains a fixed axis-aligned rectangle
 * held as two corners. The corners are set by the coordinate constructor through setArea, or one
 * coordinate at a time through the property setters. The dataset and model levels give no decision
 * (null), and the test runs per object. A cheap bounds-overlap check comes first, then the model's
 * spatial type and geometry, and last a java.awt.geom.Area built from the object's closed path is
 * asked whether it contains the rectangle.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public final class ContainsAreaFilter implements ObjectFilter
{
	/**
	 * x1 and y1 map to the min corner, x2 and y2 to the max corner.
	 */
	private static final DataPropertyDefinition x1Property = new DataPropertyDefinition("x1", "x1", "7", false);
	private static final DataPropertyDefinition y1Property = new DataPropertyDefinition("y1", "y1", "7", false);
	private static final DataPropertyDefinition x2Property = new DataPropertyDefinition("x2", "x2", "7", false);
	private static final DataPropertyDefinition y2Property = new DataPropertyDefinition("y2", "y2", "7", false);

	private static final DataPropertyDefinition[] propertyDefinitions =
	{
		x1Property, y1Property, x2Property, y2Property
	};

	/**
	 * Constructor
	 * @param minX Min X
	 * @param minY Min Y
	 * @param maxX Max X
	 * @param maxY Max Y
	 */
	public ContainsAreaFilter(double minX, double minY, double maxX, double maxY)
	{
		setArea(minX, minY, maxX, maxY);
	}

	/**
	 * Constructor
	 * @param initializer Initializer
	 */
	public ContainsAreaFilter(I_DataObjectInitializer initializer) throws Exception
	{
		// Both corners start at the origin so the property setters can assign one coordinate at a
		// time; unlike setArea, those setters neither reorder nor range-check the values.
		minCorner = new Coord2dDouble(0.d, 0.d);
		maxCorner = new Coord2dDouble(0.d, 0.d);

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
		if (propertyDefinition == x1Property)
		{
			propertyValue.setDouble(minCorner.getX());
		}
		else if (propertyDefinition == y1Property)
		{
			propertyValue.setDouble(minCorner.getY());
		}
		else if (propertyDefinition == x2Property)
		{
			propertyValue.setDouble(maxCorner.getX());
		}
		else if (propertyDefinition == y2Property)
		{
			propertyValue.setDouble(maxCorner.getY());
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
		if (propertyDefinition == x1Property)
		{
			minCorner.setX(propertyValue.getDouble());
		}
		else if (propertyDefinition == y1Property)
		{
			minCorner.setY(propertyValue.getDouble());
		}
		else if (propertyDefinition == x2Property)
		{
			maxCorner.setX(propertyValue.getDouble());
		}
		else if (propertyDefinition == y2Property)
		{
			maxCorner.setY(propertyValue.getDouble());
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void initialize(DataSetGroup dataSetGroup)
	{
	}

	@Override
	public final void close()
	{
	}
	
	/**
	 * Normalises the corners, so setArea(10, 5, 0, 0) gives min (0, 0) and max (10, 5), then
	 * requires a non-zero width and height: setArea(0, 0, 0, 5) throws for the x range.
	 */
	public final void setArea(double minX, double minY, double maxX, double maxY)
	{
		minCorner = new Coord2dDouble(Math.min(minX, maxX), Math.min(minY, maxY));
		maxCorner = new Coord2dDouble(Math.max(minX, maxX), Math.max(minY, maxY));

		if (maxCorner.getX() <= minCorner.getX())
		{
			throw new RuntimeException("ContainsAreaFilter : Invalid x range: " + minCorner.getX() + " to " + maxCorner.getX());
		}
		if (maxCorner.getY() <= minCorner.getY())
		{
			throw new RuntimeException("ContainsAreaFilter : Invalid y range: " + minCorner.getY() + " to " + maxCorner.getY());
		}
	}
	
	public final double getMinX()
	{
		return minCorner.getX();
	}

	public final double getMinY()
	{
		return minCorner.getY();
	}

	public final double getMaxX()
	{
		return maxCorner.getX();
	}

	public final double getMaxY()
	{
		return maxCorner.getY();
	}

	@Override
	public final Boolean filterDataSet(DataSet dataSet)
	{
		// No decision at dataset level; CombinedObjectFilter treats null as not rejecting.
		return null;
	}

	@Override
	public final Boolean filterModel(DataSet dataSet, ModelDefinition modelDefinition)
	{
		return null;
	}

	@Override
	public final Boolean filterObject(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject)
	{
		// Each check below that fails leaves FALSE; only the final containment test can give TRUE.
		Boolean result = Boolean.FALSE;

		SpatialObject spatialObject = spatialInformationObject.getSpatialObject();

		// An object without a spatial object has nothing that could contain the rectangle, so it
		// is rejected.
		if (spatialObject == null)
		{
			// No spatial object to validate
			result = Boolean.FALSE;
		}
		else
		{
			// Validate according to spatial bounds (minimum and maximum bounds in 2D for the current object)
			if (!spatialObject.getBounds().hasOverlapMinMax2D(minCorner, maxCorner))
			{
				// Bounds that do not even overlap the rectangle cannot contain it, so no path or
				// Area is built for such objects.
				result = Boolean.FALSE;
			}
			else
			{
				// Only Path areas support contains operation
				// Test path element type (6) for being an area geometry (2)
				if (modelDefinition.getSpatialObjectType() != SpatialArea.TYPE)
				{
					result = Boolean.FALSE;
				}
				else
				{
					if (modelDefinition.getSpatialGeometry() != 2)
					{
						result = Boolean.FALSE;
					}
					else
					{
						// Test whether path is closed
						SPath path = spatialObject.getPath();
		
						// A missing or open path is rejected, because containment is only tested
						// on a closed outline.
						if (path == null)
						{
							result = Boolean.FALSE;
						}
						else
						{
							if (!path.isClosed())
							{
								result = Boolean.FALSE;
							}
							else
							{
								// Test whether area contains the rectangle
								Area area = new Area(path);
								// The rectangle is rebuilt as x, y, width and height from the
								// corners: for min (0, 0) and max (10, 5) it is 0, 0, 10, 5.
								// Area.contains is true only when the whole rectangle lies inside
								// the path's interior.
								boolean contains = area.contains(new Rectangle2D.Double(minCorner.getX(), minCorner.getY(), maxCorner.getX()-minCorner.getX(), maxCorner.getY()-minCorner.getY()));
								result = (contains ? Boolean.TRUE : Boolean.FALSE);
							}
						}
					}
				}
			}
		}

		return result;
	}

	@Override
	public final boolean isSpatialObjectUsed(DataSet dataSet, ModelDefinition modelDefinition)
	{
		// Always true, because filterObject reads the object's spatial object and path.
		return true;
	}

	/**
	 * No attribute values are read, so nothing is added.
	 */
	@Override
	public final void addUsedAttributes(DataSet dataSet, ModelDefinition modelDefinition, AttributeNameList attributeNameList)
	{
	}

	private Coord2dDouble minCorner;
	private Coord2dDouble maxCorner;
}
