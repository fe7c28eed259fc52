/*
 * Base for spatial objects whose geometry is an SPath; coordinates, model, bounds, part count and
 * transforms are all passed to the path. Cached bounds are cleared whenever the path is replaced
 * or transformed, so the next getBounds recalculates them. The path is exposed as the single data
 * property.
 */
package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.memory.MemoryUse;

/**
 * A spatial object backed by an SPath.
 */
public abstract class SpatialPath extends SpatialObject
{
   /**
    * Code 2, described as "PATH"; SpatialLine overrides getType to return 5.
    */
   public static final int LEGACY_TYPE = 2;
   
   private static final DataPropertyDefinition pathProperty = new DataPropertyDefinition("Path","p",
      SPath.class.getName(),false);
      
   private static final DataPropertyDefinition[] propertyDefinitions =
      { pathProperty };
   
   /**
    * Subclasses that assign this field directly must also call clearBounds, or getBounds keeps
    * returning the old bounds.
    */
   protected SPath path;
   
   protected SpatialPath(SPath _p)
   {
      path = _p;
   }
   
   public DataPropertyDefinitionList getPropertyDefinitions()
   {
      return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
   }
   
   public void getPropertyValue(DataPropertyDefinition _def, I_PropertyValueSetter _setter)
   throws PropertyNotFoundException
   {
      // Matched by reference against this class's own definition.
      if(_def == pathProperty)
         _setter.setObject(path);
      else
         throw new PropertyNotFoundException(_def);
   }
   
   public void setPropertyValue(DataPropertyDefinition _def, I_PropertyValueGetter _getter)
   throws PropertyNotFoundException, InvalidPropertyValueException
   {
      if(_def == pathProperty)
      {
         path = (SPath)_getter.getObject();
         // Cached bounds belong to the previous path, so they are dropped here.
         clearBounds();
      }
      else
         throw new PropertyNotFoundException(_def);
   }
   
   public SPath getPath()
   {
      return path;
   }
   
   public void setPath(SPath _p)
   {
      // Null is rejected here, while the constructor and setPropertyValue accept it.
      if(_p == null)
         throw new RuntimeException("SpatialPath : The path is null");
      path = _p;
      clearBounds();
   }
   
   public int getType()
   {
      return LEGACY_TYPE;
   }
   
   public String getTypeDescription()
   {
      return SpatialObjectUtil.TYPE_PATH;
   }
   
   /**
    * This and the delegating methods below, except getByteSize, dereference path and need it to be
    * set.
    */
   public CoordinateModel getCoordinateModel()
   {
      return path.getCoordinateModel();
   }
   
   public void changeCoordinateModel(CoordinateModel _newModel)
   {
      path.changeCoordinateModel(_newModel);
   }
   
   public Coordinate[] listCoordinates()
   {
      return path.listCoordinates();
   }
   
   public CoordinateIterator getCoordinateIterator()
   {
      return path.getCoordinateIterator();
   }
   
   protected SpatialBounds calculateBounds()
   {
      // The path adds its extent to a fresh SpatialBounds, which is returned.
      return path.addBounds(new SpatialBounds());
   }
   
   public int getPartCount()
   {
      return path.getPartCount();
   }
   
   public long getByteSize()
   {
      // Size is the object itself plus one reference, plus the path's own size when there is a
      // path.
      long l = MemoryUse.getObjectSize(); //The object size
      l = Numbers.addLong(l,MemoryUse.getPointerSize()); //The path reference
      if(path != null)
         l = Numbers.addLong(l,path.getByteSize()); //The path
      return l;
   }
   
   public boolean same(SpatialObject _o)
   {
      if(!(_o instanceof SpatialPath))
         return false;
      SpatialPath o = (SpatialPath)_o;
      // Two null paths count as the same; one null path does not.
      if(path == null)
      {
         if(o.path == null)
            return true;   
         return false;
      }
      else if(o.path == null)
         return false;
      return path.same(o.path);
   }
   
   public void transform(CoordinateTransform _transform, boolean _inverse)
   {
      // A null transform does nothing; otherwise the path is changed in place and the bounds are
      // cleared.
      if(_transform == null)
         return;
      path.transform(_transform,_inverse);
      clearBounds();
   }
   
   public String toString()
   {
      return "[SpatialPath:" + path + "]";
   }
}
