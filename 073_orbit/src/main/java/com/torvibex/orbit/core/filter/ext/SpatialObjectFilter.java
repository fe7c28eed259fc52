package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.SpatialFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This filter tells if a spatial object is intersecting an other spatial object.
 */
public final class SpatialObjectFilter implements ObjectFilter , SpatialFilter
{
	/**
	 * Definition of the filtered coordinate system property.
	 */
	private static final DataPropertyDefinition crsDefinition = new DataPropertyDefinition( "CRS" , "c" , "9" , false );

	/**
	 * Definition of the filtered spatial object property.
	 */
	private static final DataPropertyDefinition spatialObjectDefinition = new DataPropertyDefinition( "SpatialObject" , "o" , SpatialObject.class.getName() , false );

	/**
	 * Property definitions.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] { crsDefinition , spatialObjectDefinition };

	/**
	 * Filtered coordinate system of the spatial object.
	 */
	private String crs;

	/**
	 * Tested spatial object.
	 */
	private SpatialObject spatialObject;

	/**
	 * Minimal location of the spatial object.
	 */
	private transient Coord2dDouble minBound;

	/**
	 * Maximal location of the spatial object.
	 */
	private transient Coord2dDouble maxBound;

	/**
	 * Creates a spatial object filter.
	 * @param spatialObject Spatial object.
	 * @exception IllegalArgumentException The specified spatial object is null.
	 */
	public SpatialObjectFilter( final SpatialObject spatialObject )
	{
		// A null CRS turns off reprojection in filterObject, so objects are compared in their own
		// coordinates.
		this( null , spatialObject );
	}

	/**
	 * Creates a spatial object filter.
	 * @param crs Coordinate system of the spatial object.
	 * @param spatialObject Spatial object.
	 * @exception IllegalArgumentException The specified spatial object is null.
	 */
	public SpatialObjectFilter( final String crs , final SpatialObject spatialObject )
	{
		// initialize and addSpatialBounds dereference the spatial object without checking it.
		if( spatialObject == null )
		{
			throw new IllegalArgumentException( "SpatialObjectFilter : Spatial object cannot be null" );
		}
		this.crs = crs;
		this.spatialObject = spatialObject;
	}

	/**
	 * Constructor for auto-generated tools.
	 * @param initializer Properties holder.
	 * @exception Exception Error while initializing properties.
	 */
	public SpatialObjectFilter( final I_DataObjectInitializer initializer ) throws Exception
	{
		// Fields are filled through setPropertyValue, which accepts any value, null included, for
		// both properties.
		initializer.setPropertyValues( this );
	}

	/**
	 * Get definitions of properties of an object.
	 * @return Definition of the properties.
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList( 0 , propertyDefinitions , null , null );
	}

	/**
	 * Get the value of a property.
	 * @param propertyDefinition Definition of a property.
	 * @param propertyValueSetter Used to set the value of the property.
	 * @exception PropertyNotFoundException A property definition is not correct.
	 */
	public final void getPropertyValue( final DataPropertyDefinition propertyDefinition , final I_PropertyValueSetter propertyValueSetter ) throws PropertyNotFoundException
	{
		// Definitions are matched by reference, so only the static instances from
		// getPropertyDefinitions are recognised, not equal copies.
		if( propertyDefinition == crsDefinition )
		{
			propertyValueSetter.setString( crs );
		}
		else if( propertyDefinition == spatialObjectDefinition )
		{
			propertyValueSetter.setObject( spatialObject );
		}
		else
		{
			throw new PropertyNotFoundException( propertyDefinition );
		}
	}

	/**
	 * Modify the value of a property.
	 * @param propertyDefinition Definition of the property.
	 * @param propertyValueGetter Used to get the value of the property.
	 * @exception PropertyNotFoundException A property is not correct.
	 * @exception InvalidPropertyValueException Invalid property value.
	 */
	public final void setPropertyValue( final DataPropertyDefinition propertyDefinition , final I_PropertyValueGetter propertyValueGetter ) throws PropertyNotFoundException , InvalidPropertyValueException
	{
		if( propertyDefinition == crsDefinition )
		{
			crs = propertyValueGetter.getString();
		}
		else if( propertyDefinition == spatialObjectDefinition )
		{
			// A value that is not a SpatialObject fails here with a ClassCastException.
			spatialObject = ( SpatialObject )propertyValueGetter.getObject();
		}
		else
		{
			throw new PropertyNotFoundException( propertyDefinition );
		}
	}

	/**
	 * Get the filtered coordinate system.
	 * @return Coordinate system.
	 */
	public final String getCRS()
	{
		return crs;
	}

	/**
	 * Get the tested spatial object.
	 * @return Tested spatial object.
	 */
	public final SpatialObject getSpatialObject()
	{
		return spatialObject;
	}

	// javadoc in the interface
	public final void initialize( final DataSetGroup dataSetGroup )
	{
		final SpatialBounds bounds;
		// Bounds are required before any filtering starts; an object without valid bounds stops
		// initialisation with an unchecked exception.
		if( ( bounds = spatialObject.getBounds() ).isInvalid() )
		{
			throw new RuntimeException( "SpatialObjectFilter : Cannot filter with a spatial object that has no bounds : " + spatialObject );
		}
		// Cached per initialize call; the transient fields are not serialised.
		minBound = bounds.getMin2D();
		maxBound = bounds.getMax2D();
	}

	// javadoc in the interface
	public final void close()
	{
	}

	// javadoc in the interface
	public final Boolean filterDataSet( final DataSet dataSet )
	{
		// Gives no answer at data set level, so each object is decided in filterObject.
		return null;
	}

	// javadoc in the interface
	public final Boolean filterModel( final DataSet dataSet , final ModelDefinition model )
	{
		return null;
	}

	/**
	 * Return true if the specified point overlaps the specified spatial object.
	 */
	private static Boolean pointOverlaps( final SpatialPoint spatialPoint , final SpatialObject spatialObject )
	{
		// One bounds instance is reused; clear() makes each test use a box of a single coordinate.
		final SpatialBounds bounds = new SpatialBounds();
		final int count = spatialPoint.getCoordinateCount();
		for( int index = 0 ; index < count ; index++ )
		{
			final Coordinate coordinate = spatialPoint.getCoordinate( index );
			bounds.clear();
			bounds.addXY( coordinate.getX() , coordinate.getY() );
			// Any one coordinate inside the object is enough to report an overlap.
			if( spatialObject.hasOverlap( bounds ) )
			{
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Return true if the specified image overlaps the specified spatial object.
	 */
	private static Boolean imageOverlaps( final SpatialImage spatialImage , final SpatialObject spatialObject )
	{
		final boolean overlap;
		// An image is tested only by its bounding box, not by its pixel content.
		if( overlap = spatialObject.hasOverlap( spatialImage.getBounds() ) )
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Return true if objects overlap.
	 * @param spatialObject1 1st object.
	 * @param spatialObject2 2nd object.
	 * @return Result.
	 */
	public static Boolean check( final SpatialObject spatialObject1 , final SpatialObject spatialObject2 )
	{
		// A missing object on either side is reported as no overlap rather than an error.
		if( spatialObject1 == null )
		{
			return Boolean.FALSE;
		}
		if( spatialObject2 == null )
		{
			return Boolean.FALSE;
		}
		final SpatialBounds spatialBounds1;
		// Objects with invalid bounds never overlap anything.
		if( ( spatialBounds1 = spatialObject1.getBounds() ).isInvalid() )
		{
			return Boolean.FALSE;
		}
		final SpatialBounds spatialBounds2;
		if( ( spatialBounds2 = spatialObject2.getBounds() ).isInvalid() )
		{
			return Boolean.FALSE;
		}
		// performs faster test
		if( !spatialBounds2.hasOverlap2D( spatialBounds1 ) )
		{
			// The bounding box test rejects most pairs cheaply, before the path test runs.
			return Boolean.FALSE;
		}
		// specific test for point
		if( spatialObject1 instanceof SpatialPoint )
		{
			// Points are tested before images, so a point against an image is decided by the
			// image's own hasOverlap.
			return pointOverlaps( ( SpatialPoint )spatialObject1 , spatialObject2 );
		}
		if( spatialObject2 instanceof SpatialPoint )
		{
			return pointOverlaps( ( SpatialPoint )spatialObject2 , spatialObject1 );
		}
		// specific test for image
		if( spatialObject1 instanceof SpatialImage )
		{
			return imageOverlaps( ( SpatialImage )spatialObject1 , spatialObject2 );
		}
		if( spatialObject2 instanceof SpatialImage )
		{
			return imageOverlaps( ( SpatialImage )spatialObject2 , spatialObject1 );
		}
		// transform spatial object in area, and checks if area overlap
		final SPath path1 = spatialObject1.getPath();
		// Both objects reach this point as general shapes, and their paths are compared as areas.
		final SPath path2 = spatialObject2.getPath();
		// do not area-check not closed path
		final boolean areaCheck1 = path1.isClosed();
		final boolean areaCheck2 = path2.isClosed();
		final boolean overlap;
		if( overlap = Areas.check( path1 , areaCheck1 , path2 , areaCheck2 ) )
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	// javadoc in the interface
	public final Boolean filterObject( final DataSet dataSet , final ModelDefinition model , final SpatialInformationObject object ) throws Exception
	{
		final SpatialObject objectSpatialObject;
		// Objects without geometry are rejected.
		if( ( objectSpatialObject = object.getSpatialObject() ) == null )
		{
			return Boolean.FALSE;
		}
		SpatialObject spatialObject2 = objectSpatialObject;
		// if definition of filter CRS is known
		final String crs1 = crs;
		// The data set's geometry is reprojected into the filter's CRS only when both CRS names
		// are known and differ, ignoring case. Otherwise the coordinates are compared as they are.
		if( crs1 != null )
		{
			final String crs2;
			if( ( crs2 = dataSet.getDataSetDescription().getCRS() ) != null )
			{
				// if coordinate systems are different
				if( !crs2.equalsIgnoreCase( crs1 ) )
				{
					// Only the local reference is replaced; the filter's own object is never
					// transformed.
					spatialObject2 = spatialObject2.transformCRS( crs2 , crs1 );
				}
			}
		}
		return check( spatialObject , spatialObject2 );
	}

	// javadoc in the interface
	public final boolean isSpatialObjectUsed( final DataSet dataSet , final ModelDefinition model )
	{
		// Always true, because filterObject reads object.getSpatialObject().
		return true;
	}

	// javadoc in the interface
	public final void addUsedAttributes( final DataSet dataSet , final ModelDefinition model , final AttributeNameList usedAttributes )
	{
	}

	// javadoc in the interface
	public final void addSpatialBounds( final SpatialBounds spatialBounds ) throws Exception
	{
		// Adds the untransformed bounds, expressed in the CRS returned by getSpatialCRS, which may
		// be null.
		spatialBounds.add( spatialObject.getBounds() );
	}

	// javadoc in the interface
	public final String getSpatialCRS() throws Exception
	{
		return crs;
	}
}
