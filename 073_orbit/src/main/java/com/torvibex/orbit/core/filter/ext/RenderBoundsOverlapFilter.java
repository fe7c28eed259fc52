/*
 * Accepts objects that overlap a rendered view of a rectangle and, when an area path is set, also
 * touch that area. The rectangle comes either from explicit min and max corners or from the bounds
 * of the area path. For each data set and model pair, findOverlap lazily builds a RenderOverlap
 * from the CRS, the inverse scale and the rectangle, and keeps it in a list shared by all calls
 * between initialize and close. filterObject asks that overlap first, then refines the answer
 * against the area with a point-in-area or a bounds-overlap test.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderOverlap;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

public final class RenderBoundsOverlapFilter
	implements ObjectFilter
{
	private static final DataPropertyDefinition crsDefinition =
		new DataPropertyDefinition("CRS", "cs", "9", false);
	
	private static final DataPropertyDefinition inverseScaleDefinition =
		new DataPropertyDefinition("InverseScale", "s", "7", false);
	
	private static final DataPropertyDefinition minDefinition =
		new DataPropertyDefinition("Min", "n", Coord2dDouble.class.getName(), false);
	
	private static final DataPropertyDefinition maxDefinition =
		new DataPropertyDefinition("Max", "x", Coord2dDouble.class.getName(), false);
	
	private static final DataPropertyDefinition areaDefinition =
		new DataPropertyDefinition("Area", "a", SPath.class.getName(), false);
	
	private static final DataPropertyDefinition propertyDefinitions[] =
	{
		crsDefinition, inverseScaleDefinition, minDefinition, maxDefinition, areaDefinition
	};
	
	/**
	 * The two constructors that take arguments require an inverse scale above zero and non-null
	 * corners or area. The initializer constructor sets these values only through
	 * setPropertyValue.
	 */
	private String crs;
	private double inverseScale;
	private Coord2dDouble min;
	private Coord2dDouble max;
	private SPath area;
	/**
	 * Holds one RenderOverlap per data set and model, created on demand; it is null before
	 * initialize and emptied by close.
	 */
	private ArrayList<RenderOverlap> overlaps;
	
	public RenderBoundsOverlapFilter(String crs, double inverseScale, Coord2dDouble min, Coord2dDouble max)
	{
		if(inverseScale <= 0)
		{
			throw new IllegalArgumentException("RenderBoundsOverlapFilter : Invalid inverse scale "+inverseScale);
		}
		if(min == null)
		{
			throw new IllegalArgumentException("RenderBoundsOverlapFilter : Minimum of area is null");
		}
		if(max == null)
		{
			throw new IllegalArgumentException("RenderBoundsOverlapFilter : Maximum of area is null");
		}
		
		this.crs = crs;
		this.inverseScale = inverseScale;
		this.min = min;
		this.max = max;
	}
	
	public RenderBoundsOverlapFilter(String crs, double inverseScale, SPath area)
	{
		if(inverseScale <= 0)
		{
			throw new IllegalArgumentException("RenderBoundsOverlapFilter : Invalid inverse scale "+inverseScale);
		}
		if(area == null)
		{
			throw new IllegalArgumentException("RenderBoundsOverlapFilter : Area is null");
		}
		
		this.crs = crs;
		this.inverseScale = inverseScale;
		this.area = area;
		
		// The area's bounds give the rectangle for the rendered view, so bounds that are not valid
		// are rejected.
		SpatialBounds bounds = area.addBounds(new SpatialBounds());
		
		if(!bounds.isValid())
		{
			throw new IllegalArgumentException("RenderBoundsOverlapFilter : Area "+area+" has no bounds");
		}
		
		this.min = bounds.getMin2D();
		this.max = bounds.getMax2D();
	}
	
	public RenderBoundsOverlapFilter(I_DataObjectInitializer dataObjectInitializer)
		throws Exception
	{
		// Unlike the area constructor, this one does not derive min and max from the area; each of
		// the five values is set on its own.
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
		if(dataPropertyDefinition == inverseScaleDefinition)
		{
			propertyValueSetter.setDouble(inverseScale);
		}
		else
		if(dataPropertyDefinition == minDefinition)
		{
			propertyValueSetter.setObject(min);
		}
		else
		if(dataPropertyDefinition == maxDefinition)
		{
			propertyValueSetter.setObject(max);
		}
		else
		if(dataPropertyDefinition == areaDefinition)
		{
			propertyValueSetter.setObject(area);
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
		if(dataPropertyDefinition == inverseScaleDefinition)
		{
			inverseScale = propertyValueGetter.getDouble();
		}
		else
		if(dataPropertyDefinition == minDefinition)
		{
			min = (Coord2dDouble)propertyValueGetter.getObject();
		}
		else
		if(dataPropertyDefinition == maxDefinition)
		{
			max = (Coord2dDouble)propertyValueGetter.getObject();
		}
		else
		if(dataPropertyDefinition == areaDefinition)
		{
			area = (SPath)propertyValueGetter.getObject();
		}
		else
		{
			throw new PropertyNotFoundException(dataPropertyDefinition);
		}
	}
	
	@Override
	public final void initialize(DataSetGroup dataSetGroup)
	{
		// A fresh list on each initialize, so overlaps cached in an earlier run are dropped.
		overlaps = new ArrayList<RenderOverlap>();
	}
	
	@Override
	public final void close()
	{
		overlaps.clear();
	}

	@Override
	public final Boolean filterDataSet(DataSet dataSet)
	{
		// Gives no TRUE or FALSE here or for models; the decision is made per object in
		// filterObject.
		return null;
	}

	@Override
	public final Boolean filterModel(DataSet dataSet, ModelDefinition modelDefinition)
	{
		return null;
	}

	// Returns the cached overlap for the model, creating it on first use
	private RenderOverlap findOverlap(DataSet dataSet, ModelDefinition modelDefinition)
		throws Exception
	{
		// Locking the shared list makes lookup and insertion one atomic step, so concurrent calls
		// for the same model share one RenderOverlap instead of adding two.
		synchronized(overlaps)
		{
			// A linear scan matched by isModel; the lock keeps the list to at most one entry per
			// data set and model pair.
			for(RenderOverlap overlap : overlaps)
			{
				if(overlap.isModel(dataSet, modelDefinition))
				{
					return overlap;
				}
			}
			
			RenderOverlap overlap = new RenderOverlap(null, RenderOverlap.createView(crs, inverseScale,
				SpatialBounds.fromCoordinates(min, max)), null, dataSet, modelDefinition, null);
			
			overlaps.add(overlap);
			
			return overlap;
		}
	}
	
	@Override
	public final Boolean filterObject(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject)
		throws Exception
	{
		RenderOverlap overlap = findOverlap(dataSet, modelDefinition);
		
		// The render overlap test comes first; an object outside it is rejected without touching
		// the area.
		if(!overlap.hasOverlap(spatialInformationObject))
		{
			return Boolean.FALSE;
		}
		
		// Without an area, the rectangle test alone decides.
		if(area == null)
		{
			return Boolean.TRUE;
		}
		else
		{
			SpatialBounds spatialBounds = spatialInformationObject.getSpatialObjectBounds();
			
			// Zero width and height mean the object is a single point: bounds from (3,4) to (3,4)
			// become OPoint2D(3,4), tested with pointInside. Anything larger is tested by its
			// bounding box, not its exact shape.
			if(spatialBounds.getSizeX() == 0 && spatialBounds.getSizeY() == 0)
			{
				OPoint2D point = new OPoint2D(spatialBounds.getMinX(), spatialBounds.getMinY(), false);
				
				if(Areas.pointInside(point, area, true))
				{
					return Boolean.TRUE;
				}
			}
			else
			{
				OBounds2D objectBounds = OBounds2D.fromBounds(spatialBounds);
				
				if(Areas.overlap(area, objectBounds, true))
				{
					return Boolean.TRUE;
				}
			}
		}
		
		// Reached when the point lies outside the area or the box does not overlap it.
		return Boolean.FALSE;
	}

	@Override
	public final boolean isSpatialObjectUsed(DataSet dataSet, ModelDefinition modelDefinition)
	{
		// The spatial object is always needed, both for the render overlap and for the area test.
		return true;
	}

	@Override
	public final void addUsedAttributes(DataSet dataSet, ModelDefinition modelDefinition, AttributeNameList attributeNameList)
	{
	}
}
