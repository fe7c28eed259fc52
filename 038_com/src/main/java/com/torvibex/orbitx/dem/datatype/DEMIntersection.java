package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

/** Helper class to compute intersections between a line and a buffered DEM */
final class DEMIntersection
{
   /**
    * Index 0 is the most detailed level and the last index the coarsest. Cell (x, y) on one level
    * covers cells 2x..2x+1 and 2y..2y+1 on the next finer level.
    */
   private DEMBuffered[] multiResolution;
   private double scale;                                                   // TODO use scale
   private OBounds3D bounds;
   /**
    * Scratch buffers reused by every call and every level, so an instance serves one intersect at
    * a time.
    */
   private double[] range;
   /**
    * One parts buffer per level, so recursing into level - 1 never overwrites the parts the caller
    * is still iterating.
    */
   private IntersectionParts[] parts;

   /**
    * Construct with given DEM levels
    *
    * @param multiResolution other lower lods too, not just the level 0
    * @param scale           height sampling scale (currently fixed to 1.0)
    */
   DEMIntersection(DEMBuffered[] multiResolution, double scale)
   {
      this.multiResolution = multiResolution;
      this.scale = 1.0;
      this.bounds = new OBounds3D();
      this.range = new double[2];                                          // intersection range parts
      this.parts = new IntersectionParts[this.multiResolution.length];
      for (int i = 0; i < this.parts.length; i++)
      {
         this.parts[i] = new IntersectionParts();
      }
   }

   /**
    * Clip the line with the given bounds and returns the intersection parts.
    *
    * @param line      line to be clipped to bounds
    * @param bounds    box to clip the line too
    * @param range     resulting intersection parts (0 if no intersections)
    * @return true if the line intersects the bounds
    */
   private static boolean clipToBounds(OLine3D line, OBounds3D bounds, double[] range)
   {
      // Seeds the interval from the line start to a practically unbounded end before every clip,
      // so no earlier cell's result carries over.
      range[0] = 0.0;
      range[1] = 1E100;
      return bounds.getIntersectionTo(line, range);
   }

   /**
    * Test all lods to find the intersection point. The cells are tested
    * in order of closeness along the ray. Each test further narrows the search.
    *
    * @param level   0 is most detailed, higher numbers are coarser
    * @param levelX  raster X for given level
    * @param levelY  raster Y for given level
    * @param line    line to find intersection of
    * @param world   resulting world coordinate if intersecting
    * @return true if point found
    */
   private boolean findIntersection(int level, int levelX, int levelY, OLine3D line, OPoint3D world)
   {
      // The caller passes the top-left child of a coarser cell, and the 2x2 block tested below is
      // that cell's children. For example, coarse cell (3, 1) gives (6, 2), (7, 2), (7, 3) and (6,
      // 3).
      DEMBuffered detail = this.multiResolution[level];                    // more details for DEM at this level
      IntersectionParts parts = this.parts[level];
      // This level's buffer is reused on every visit to the level, so it is emptied first.
      parts.count = 0;

      // collect parts (up to 4) for each valid cell

      if (detail.isInsideRaster(levelX, levelY) && detail.computeCellBounds(level, levelX, levelY, this.bounds, this.scale))
      {
         // Clips against the box that computeCellBounds just wrote into this.bounds, so the two
         // calls must stay in this order.
         if (clipToBounds(line, this.bounds, this.range))
         {
            parts.add(this.range[0], this.range[1], levelX, levelY);
         }
      }
      if (detail.isInsideRaster(levelX + 1, levelY) && detail.computeCellBounds(level, levelX + 1, levelY, this.bounds, this.scale))
      {
         if (clipToBounds(line, this.bounds, this.range))
         {
            parts.add(this.range[0], this.range[1], levelX + 1, levelY);
         }
      }
      if (detail.isInsideRaster(levelX + 1, levelY + 1) && detail.computeCellBounds(level, levelX + 1, levelY + 1, this.bounds, this.scale))
      {
         if (clipToBounds(line, this.bounds, this.range))
         {
            parts.add(this.range[0], this.range[1], levelX + 1, levelY + 1);
         }
      }
      if (detail.isInsideRaster(levelX, levelY + 1) && detail.computeCellBounds(level, levelX, levelY + 1, this.bounds, this.scale))
      {
         if (clipToBounds(line, this.bounds, this.range))
         {
            parts.add(this.range[0], this.range[1], levelX, levelY + 1);
         }
      }

      // if missed no intersection

      if (parts.count == 0)
      {
         return false;
      }

      // sort by start intersection along the line

      parts.sort();

      // for all parts in order

      for (int i = 0; i < parts.count; i++)
      {
         // Parts are taken nearest-start first, so the first hit returned is the nearest along the
         // line. A later part is only tried when the finer search under an earlier one finds
         // nothing.
         int orderedIndex = parts.order[i];
         // TODO clip to cell limits to keep it within a cell?
         if (level == 0)
         {
            // At the finest level, the entry parameter of the cell box is taken as the hit point.
            line.getPointTo(parts.values[orderedIndex], world);
            return true;                                                   // no more levels, got it
         }

         // Doubling the raster index gives the top-left child cell on the finer level.
         if (findIntersection(level - 1, parts.rasterX[orderedIndex] * 2, parts.rasterY[orderedIndex] * 2, line, world))
         {
            return true;
         }
      }
      return false;
   }

   // -------------------------------------------------------------------------------------------------------------------
   // <editor-fold defaultstate="collapsed" desc="Public and Protected Methods">

   /**
    * Find intersection between line and DEM
    *
    * @param line        line by 2 points
    * @param world       the resulting world 3D point  (only if return is true)
    * @return true if line intersects
    */
   final boolean intersect(OLine3D line, OPoint3D world)
   {
      // Starts from cells (0, 0)..(1, 1) of the coarsest level, so only terrain reachable from
      // that block is searched.
      return findIntersection(this.multiResolution.length - 1, 0, 0, line, world);
   }

   // </editor-fold>
}
