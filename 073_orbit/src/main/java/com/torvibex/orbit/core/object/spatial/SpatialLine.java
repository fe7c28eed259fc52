/*
 * Line form of SpatialPath that works on the path itself rather than its bounds. Its centroid is
 * the point halfway along the path, overlap tests the path against the box, and clipping cuts the
 * path with ClipPath.
 */
package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.clip.ClipPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.line.PointOnLine;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;

/**
 * A line object backed by an SPath.
 */
public final class SpatialLine extends SpatialPath
{
   /**
    * Line type code; parseType maps "LINE", "POLYLINE" and "PATH" all to 5.
    */
   public static final int TYPE = 5;
   
   public SpatialLine(SPath _p)
   {
      super(_p);
   }
      
   public static I_DataObject newDataObject(I_DataObjectInitializer init)
   {
      // The path stays null until the initializer sets the Path property.
      SpatialLine obj = new SpatialLine(null);
      return init.setPropertyValues(obj);
   }
   
   public final int getType()
   {
      return TYPE;
   }
   
   public final String getTypeDescription()
   {
      return SpatialObjectUtil.TYPE_LINE;
   }
   
   public final Coord2dDouble getCentroid()
   {
      // Midpoint along the path, falling back to the centre of the bounds
      OPoint2D pos = PointOnLine.getPointOnPath(getPath(),0.5);
      if(pos != null)
         return new Coord2dDouble(pos.getX(),pos.getY());
      return super.getCentroid();
   }
   
   public final boolean hasOverlap(SpatialBounds _bounds)
   {
      if(_bounds.isInvalid())
         return false;
      
      // Tests the line segments against the box, so a line whose bounding box overlaps but whose
      // segments miss is rejected.
      return Areas.isLinePathIntersectingBox(getPath(),OBounds2D.fromBounds(_bounds),true);
   }
   
   public final boolean isWellFormed()
   {
      return getPath().isWellFormed(false);
   }
   
   public final boolean same(SpatialObject _o)
   {  
      // Only another SpatialLine can match; two null paths count as the same, and a single null
      // does not.
      if(!(_o instanceof SpatialLine))
         return false;
      SpatialPath o = (SpatialLine)_o;
      if(getPath() == null)
      {
         if(o.getPath() == null)
            return true;   
         return false;
      }
      else if(o.getPath() == null)
         return false;
      return getPath().same(o.getPath());
   }
   
   public final SpatialObject copy()
   {
      // Needs a non-null path; the copy wraps the path returned by copy(true).
      SPath l_p = getPath().copy(true);
      return new SpatialLine(l_p);
   }
   
   public final SpatialObject clip(SpatialBounds _bounds)
   {
      if(_bounds == null)
         return null;
      if(_bounds.isInvalid())
         return null;
      SPath p = getPath();
      // The clipper receives both the line's own bounds and the clip rectangle; a null result
      // means nothing is left, and null is returned.
      p = ClipPath.clipLine(p, getBounds().getRectangle(), _bounds.getRectangle(),false);
      if(p == null)
         return null;
      
      return new SpatialLine(p);
   }
   
   public final String toString()
   {
      return "[SpatialLine:" + getPath() + "]";
   }
}
