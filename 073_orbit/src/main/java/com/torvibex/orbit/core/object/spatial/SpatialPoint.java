package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ListCoordinateIterator;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.memory.MemoryUse;

/** Structure holding one or more points.
 *
 */
public final class SpatialPoint extends SpatialObject
{
/** Type code for this object. */
    public static final int TYPE = 1;
    
    /**
     * Get and set methods match definitions by identity, so callers must pass these instances from
     * getPropertyDefinitions, not equal copies.
     */
    private static final DataPropertyDefinition modelProperty = 
        new DataPropertyDefinition("Model", "m", CoordinateModel.class.getName(), false);
        
    private static final DataPropertyDefinition coordinateProperty = 
        new DataPropertyDefinition("Coordinate", "c", Coordinate.class.getName(), true);
    
    private static final DataPropertyDefinition[] propertyDefinitions = {modelProperty, coordinateProperty};
    
    private CoordinateModel coordinateModel;
    private Coordinate[] coordinates;
    
/** Creates a point.
 *  @param coordinateModel coordinate model
 *  @param coordinates array of coordinates
 *  @exception IllegalArgumentException if coordinateModel is null
 */
    public SpatialPoint(CoordinateModel coordinateModel, Coordinate[] coordinates)
    {
        if (coordinateModel == null) throw new IllegalArgumentException("SpatialPoint : Coordinate model is null");
        
        this.coordinateModel = coordinateModel;
        this.coordinates = coordinates;
    }

/** Creates a point from one coordinate.
 *  @param coordinateModel coordinate model
 *  @param coordinate coordinate
 *  @exception IllegalArgumentException if coordinate is null 
 *  @return point object
 */
    public static SpatialPoint create(CoordinateModel coordinateModel, Coordinate coordinate)
    {
        if (coordinate == null) throw new IllegalArgumentException("SpatialPoint : The point coordinate is null");
        
        return (new SpatialPoint(coordinateModel, new Coordinate[] {coordinate})); 
    }
    
/** Initializes a new data object. 
 *  @param initializer Initializes properties with the agreed arguments. 
 *  @return the new data object.
 */ 
    public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
    {
        // Starts with the 2D model and no coordinate array. Until the initializer sets the
        // Coordinate property, any method that reads coordinates.length throws
        // NullPointerException.
        return (initializer.setPropertyValues(new SpatialPoint(CoordinateModel.CM_2D, null)));
    }

/** Returns the list of definitions for the object properties. 
 *  @return list of properties meta-data.
 */
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        return (new DataPropertyDefinitionList(0, propertyDefinitions, null, null));
    }

/** Returns the value of one of the properties. 
 *  @param propertyDef property definition
 *  @param setter value setter
 *  @exception PropertyNotFoundException if prop is not found
 */
    public final void getPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        // Identity comparison; see the definitions above.
        if (propertyDef==modelProperty)
        {
            setter.setObject(coordinateModel);
            return;
        }
        if (propertyDef==coordinateProperty)
        {
            setter.setObjects(coordinates);
            return;
        }
        throw new PropertyNotFoundException(propertyDef);
    }
    
/** Sets the value of one of the properties. 
 *  @param getter property value getter
 *  @param propertyDef property definition
 *  @exception PropertyNotFoundException if name is not found
 *  @exception InvalidPropertyValueException if value is invalid or can't be converted to a valid value
 */
    public final void setPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueGetter getter) 
        throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (propertyDef==modelProperty)
        {
            coordinateModel = (CoordinateModel)getter.getObject();
            return;
        }

        if (propertyDef==coordinateProperty)
        {
            // The array is sized from getCount(). Unlike setCoordinates, this path does not reject
            // an empty array or null entries.
            coordinates = Types.getTypedArray(getter.getObjects(), new Coordinate[getter.getCount()]);
            clearBounds();
            return;
        }

        throw new PropertyNotFoundException(propertyDef);
    }

/** Returns the number of coordinates in this object. Equivalent to getPartCount().
 *  @return number of coordinates
 */
    public final int getCoordinateCount()
    {
        // Each coordinate is one part, so this always equals getPartCount().
        return (coordinates.length);
    }
    
/** Returns the coordinate from the array.
 *  @param index index of the coordinate (0-based)
 *  @return coordinate
 */
    public final Coordinate getCoordinate(int index)
    {
        return (coordinates[index]);
    }
    
/** Sets the coordinate at specified index.
 *  @param index index of the coordinate (0-based)
 *  @param coordinate new coordinate
 *  @exception IllegalArgumentException if coordinate is null
 */
    public final void setCoordinate(int index, Coordinate coordinate)
    {
        if (coordinate == null) throw new IllegalArgumentException("SpatialPoint : The new point coordinate is null");
        
        coordinates[index] = coordinate;
        clearBounds();
    }

/** Returns the list of coordinates, by reference. 
 *  @return coordinate array
 */
    public final Coordinate[] getCoordinates()
    {
        // The internal array itself; changes made through it affect this point.
        return (coordinates);
    }

/** Sets the list of coordinates, by reference.
 *  @param coordinates coordinate array
 *  @exception IllegalArgumentException if coordinates is a null array or empty array or contains nulls
 */
    public final void setCoordinates(Coordinate[] coordinates)
    {
        if ((coordinates == null) || (coordinates.length == 0)) throw new IllegalArgumentException("SpatialPoint : Point coordinate list is empty");
        
        for (int index = 0; index < coordinates.length; index++)
        {
            if (coordinates[index] == null) throw new IllegalArgumentException("SpatialPoint : Point coordinate list contains nulls");
        }
        
        // Kept by reference, so later changes to the caller's array show up in this point.
        this.coordinates = coordinates;
        clearBounds();
    }

/** Returns the type code for this object.
 *  @return object type code
 */
    public final int getType()
    {
        return (TYPE);
    }

/** Returns the description of the spatial object. 
 *  @return object description
 */
    public final String getTypeDescription()
    {
        return ("POINT");
    }

/** Returns the coordinate model.
 *  @return coordinate model
 */
    public final CoordinateModel getCoordinateModel()
    {
        return (coordinateModel);
    }
    
/** Changes the coordinate model.
 *  @param coordinateModel new coordinate model
 *  @exception IllegalArgumentException if coordinateModel is null
 */
    public final void changeCoordinateModel(CoordinateModel coordinateModel)
    {
        if (coordinateModel == null) throw new IllegalArgumentException("SpatialPoint : New coordinate model is null");
        
        // Converts first and only then switches the model. If convertList throws, neither field
        // changes, so coordinates and model never disagree.
        this.coordinates = coordinateModel.convertList(coordinates, coordinates.length);
        this.coordinateModel = coordinateModel;
    }

/** Returns a list of coordinates.
 *  @return coordinate list
 */
    public final Coordinate[] listCoordinates()
    {
        return (coordinates);
    }

/** Returns an interface to iterate coordinates.
 *  @return coordinate iterator
 */
    public final CoordinateIterator getCoordinateIterator()
    {
        return (new ListCoordinateIterator(coordinates, 0, coordinates.length));
    }

/** Calculates the bounding box for this object.
 *  @return object bounds
 */
    protected final SpatialBounds calculateBounds()
    {
        SpatialBounds bounds;
        
        bounds = new SpatialBounds();
        for (int index = 0; index < coordinates.length; index++)
        {
            bounds.addCoordinate(coordinates[index]);
        }
        return (bounds);
    }

/** Returns true if a spatial object has some overlap with rectangular bounds.
 *  @param rectBounds rectangular bounds
 *  @return true if there is some overlap
 */
    public final boolean hasOverlap(SpatialBounds rectBounds)
    {
        // Invalid bounds overlap nothing. Otherwise a single coordinate inside, tested in 2D only,
        // is enough.
        if (rectBounds.isInvalid()) return (false);
        
        for (int index = 0; index < coordinates.length; index++)
        {
            if (rectBounds.contains2D(coordinates[index])) return (true);
        }
        return (false);
    }

/** Returns the centroid, ignoring Z,M.
 *  @return centroid, x,y returned as x,y in coord 2d double
 */
    public final Coord2dDouble getCentroid()
    {
        // With one coordinate the centroid is that coordinate's X,Y. With several, the superclass
        // computes it.
        if (coordinates.length == 1)
        {
            return (new Coord2dDouble(coordinates[0].getX(), coordinates[0].getY()));
        }
        return (super.getCentroid());
    }

/** Returns the number of parts or components of this object.
 *  @return number of parts or components
 */
    public final int getPartCount()
    {
        return (coordinates.length);
    }

/** Returns true if array of points are well formed.
 *  @param coordinates array of points to check
 *  @return true if well formed
 */
    public static boolean checkWellFormed(Coordinate[] coordinates)
    {
        // An empty array is never well formed. Two coordinates equal in X,Y make it ill formed
        // even if Z or M differ. The check is pairwise: 100 points need 4950 comparisons.
        if (coordinates.length == 0) return (false);
        for (int index = 0; index < coordinates.length-1; index++)
        {
            for (int index2 = index+1; index2 < coordinates.length; index2++)
            {
                if (coordinates[index2].isEqual2D(coordinates[index])) return (false);
            }
        }
        return (true);
    }

/** Returns true if this spatial point is well formed.
 *  @return true if well formed
 */
    public final boolean isWellFormed()
    {
        return (checkWellFormed(coordinates));
    }

/** Returns an estimation of the size in number of bytes.
 *  @return size in bytes
 */
    public final long getByteSize()
    {
        long result;
        
        // Object header plus two reference fields (model and array), then the array and each
        // coordinate's own size.
        result = MemoryUse.getObjectSize();
        result = Numbers.addLong(result, MemoryUse.getPointerSize());
        result = Numbers.addLong(result, MemoryUse.getPointerSize());

        result = Numbers.addLong(result, MemoryUse.getArraySize(coordinates.length));
        for (int index = 0; index < coordinates.length; index++)
        {
            result = Numbers.addLong(result, coordinates[index].getByteSize());
        }

        return (result);
    }

/** Checks for equality of objects.
 *  @param spatialObject object to compare
 *  @return true if the same
 */
    public final boolean same(SpatialObject spatialObject)
    {
        SpatialPoint point;
        
        if (!(spatialObject instanceof SpatialPoint)) return (false);
        
        point = (SpatialPoint)spatialObject;
        
        // Coordinates are compared in order with full isEqual, so the same points in a different
        // order are not the same.
        if (!point.coordinateModel.same(coordinateModel)) return (false);
        if (point.coordinates.length != coordinates.length) return (false);
        for (int index = 0; index < coordinates.length; index++)
        {
            if (!coordinates[index].isEqual(point.coordinates[index])) return (false);
        }

        return (true);
    }

/** Returns a clone of this spatial object. 
 *  @return the copied object
 */
    public final SpatialObject copy()
    {
        Coordinate[] newCoordinates;
        
        newCoordinates = new Coordinate[coordinates.length];
        for (int index = 0; index < coordinates.length; index++)
        {
            // Each coordinate is copied, but the coordinate model is shared with the copy.
            newCoordinates[index] = coordinates[index].copy();
        }
        return (new SpatialPoint(coordinateModel, newCoordinates));
    }

/** Transforms the coordinates of this spatial object using a transform.
 *  @param transform transform to apply 
 *  @param inverse flag passed on to the coordinate transformation
 */
    public final void transform(CoordinateTransform transform, boolean inverse)
    {
        // A null transform leaves the point and its bounds untouched.
        if (transform == null) return;
        // Coordinates are changed in place, so the cached bounds must be dropped afterwards or
        // stale bounds would be reported.
        CoordinateUtils.transformCoordinates(coordinates, transform, inverse);
        clearBounds();
    }

/** Returns a clipped result by some rectangular bounds.
 *  @param rectBounds rectangular bounds to use as clip
 *  @return clipped point, null if no overlap
 */
    public final SpatialObject clip(SpatialBounds rectBounds)
    {
        int count, newCount;
        Coordinate[] newCoordinates;
        SpatialPoint newPoint;        
        
        // Invalid clip bounds give null, the same as no overlap.
        if (rectBounds.isInvalid()) return (null);

        count = 0;
        // A counting pass comes first so the result array is sized exactly. The second pass must
        // use the same contains2D test or the indices overrun. Kept coordinates are shared, not
        // copied.
        for (int index = 0; index < coordinates.length; index++)
        {
            if (rectBounds.contains2D(coordinates[index])) count++;
        }

        if (count == 0) return (null);
        // When every coordinate is inside, this same object is returned, not a copy, so changes to
        // the result change this point.
        if (count == coordinates.length) return (this);
    
        newCoordinates = new Coordinate[count];

        newCount = 0;
        for (int index = 0; index < coordinates.length; index++)
        {
            if (rectBounds.contains2D(coordinates[index]))
            {
                newCoordinates[newCount++] = coordinates[index];
            }
        }
        newPoint = new SpatialPoint(coordinateModel, newCoordinates);
        
        return (newPoint);
    }
    
/** Returns a description of this object, typically a few key properties.
 *  @return object description
 */
    public final String toString()
    {
        StringBuffer buffer;

        buffer = new StringBuffer();
        buffer.append("[SpatialPoint:count=");
        buffer.append(coordinates.length);
        for (int index = 0; index < coordinates.length; index++)
        {
            // Each entry reads "index:coordinate", for example
            // "[SpatialPoint:count=2,0:...,1:...]".
            buffer.append("," + index + ":" + coordinates[index]);
        }
        buffer.append("]");
        return (buffer.toString());
    }

}
