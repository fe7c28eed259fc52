package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.filter.ext.SpatialObjectFilter;
import com.torvibex.orbit.core.object.spatial.box.SpatialBoxObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Base of all spatial objects. Bounds are computed lazily by the subclass and cached here.
 */
public abstract class SpatialObject implements SpatialBoxObject,I_DataObject
{
   private static final DataPropertyDefinition[] noPropertyDefinitions =
      new DataPropertyDefinition[0];
      
   /** The bounds of the spatial object */
   private SpatialBounds bounds;
   
   public DataPropertyDefinitionList getPropertyDefinitions()
   {
      return new DataPropertyDefinitionList(0,noPropertyDefinitions,null,null);
   }
   
   public void getPropertyValue(DataPropertyDefinition _def, I_PropertyValueSetter _setter)
   throws PropertyNotFoundException
   {
      throw new PropertyNotFoundException(_def);
   }
   
   public void setPropertyValue(DataPropertyDefinition _def, I_PropertyValueGetter _getter)
   throws PropertyNotFoundException, InvalidPropertyValueException
   {
      throw new PropertyNotFoundException(_def);
   }
   
   /**
    * Returns the type of this spatial object.
    */
   public abstract int getType();
   
   /**
    * Returns a description of this objects type.
    */
   public abstract String getTypeDescription();
   
   /**
    * Returns the coordinate model of this object.
    */
   public abstract CoordinateModel getCoordinateModel();
   
   /**
    * Changes the coordinate model of this object.
    */
   public abstract void changeCoordinateModel(CoordinateModel _newModel);
   
   /**
    * Returns an array of all coordinates defined in this object.
    */
   public abstract Coordinate[] listCoordinates();
   
   /**
    * Returns an iterator of all coordinates defined in this object.
    */
   public abstract CoordinateIterator getCoordinateIterator();
     
   /**
    * Clears the bounds cache information.
    */
   public final void clearBounds()
   {
      bounds = null;
   }
   
   /**
    * If bounds have not been precalculated they are calculated in this method.
    */
   protected abstract SpatialBounds calculateBounds();
   
   /**
    * Returns the bounds of a spatial object, calculating and caching
    * them if needed.
    */
   public final SpatialBounds getBounds()
   {
      // The value is computed once and reused until clearBounds. If calculateBounds returns null,
      // it is computed again on every call.
      if(bounds == null)
         bounds = calculateBounds();
      return bounds;
   }
   
   public SpatialBounds getBoundingBox()
   {  
      return getBounds();
   }
   
   /**
    * This tests bounding boxes only, which is coarser than hasOverlap on the actual geometry.
    */
   public boolean hasBoundingBoxOverlap(SpatialBounds _bounds)
   {     
      SpatialBounds bounds = getBounds();
      return bounds.hasOverlap2D(_bounds);
   }
   
   /**
    * Does a given bounds object overlap this object.
    */
   public abstract boolean hasOverlap(SpatialBounds _bounds);
   
   /**
    * Returns the centre of the bounds, or null if the bounds are
    * missing or invalid.
    */
   public Coord2dDouble getCentroid()
   {
      SpatialBounds b = getBounds();
      // A missing or invalid bounds gives a null centroid rather than an exception.
      if(b == null || b.isInvalid())
         return null;
      return new Coord2dDouble(b.getCenterX(),b.getCenterY());
   }
   
   /**
    * Returns centroids of all contained parts.
    */
   public Coord2dDouble[] getCentroids()
   {
      Coord2dDouble c = getCentroid();
      // With no centroid the result is null, not an empty array.
      if(c == null)
         return null;
      return new Coord2dDouble[]{c};
   }
   
   /**
    * Returns the number of parts in this spatial object.
    */
   public abstract int getPartCount();
   
   /**
    * Returns the SPath of this object, or null if it has none.
    */
   public SPath getPath()
   {
      return null;
   }
   
   /**
    * Sets the path (if possible) for this object.
    */
   public void setPath(SPath _p)
   {
   }
   
   /**
    * Is the data of this component well formed.
    */
   public boolean isWellFormed()
   {
      return true;
   }
   
   /**
    * Returns the memory use of this spatial object.
    */
   public abstract long getByteSize();
   
   /**
    * Are two SpatialObject objects the same.
    * This is a value-based comparison and not a pointer-based
    * comparison. i.e. new objects are compared
    * by their contained value.
    */
   public abstract boolean same(SpatialObject _o);
   
   /**
    * Returns true if two SpatialObject objects are the same.
    */
   public static boolean sameObjects(SpatialObject _a, SpatialObject _b)
   {
      // Two nulls count as the same. A null and a non-null object never do.
      if(_a == null)
      {
         if(_b == null)
            return true;
         return false;
      }
      else if(_b == null)
         return false;
      else
         return _a.same(_b);
   }
   
   /**
    * Copies this object to another.
    */
   public abstract SpatialObject copy();
   
   /**
    * Transforms this object with the coordinate system transform provided.
    */
   public abstract void transform(CoordinateTransform _transform, boolean _inverse);
   
   /**
    * Returns a copy transformed between two coordinate reference systems,
    * or this object itself if the source and target are equal.
    */
   public SpatialObject transformCRS(String _sourceCRS, String _targetCRS)
   {
      // The names are compared ignoring case. When they match, this object itself is returned
      // rather than a copy, so callers must not assume the result is a new object.
      if(Strings.equalsIgnoreCase(_targetCRS,_sourceCRS))
         return this;
      // Only the copy is transformed, and the original keeps its coordinates.
      SpatialObject obj = copy();
      CoordinateTransform trs = new CRSTransform(_sourceCRS,_targetCRS);
      obj.transform(trs,false);
      return obj;
   }
   
   /**
    * Clips to a particular spatial bounds.
    */
   public abstract SpatialObject clip(SpatialBounds _bounds);
   
   /**
    * Checks if two objects overlap.
    */
   public boolean hasObjectOverlap(SpatialObject _obj)
   {
      return SpatialObjectFilter.check(this,_obj);
   }
}
