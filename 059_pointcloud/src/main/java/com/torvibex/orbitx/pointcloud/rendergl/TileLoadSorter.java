package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.viewclip.TileSpatialIndex;

import java.util.Comparator;

/**
 * Sort tiles for loading: higher levels first, then by their angle
 * from the top of the view.
 */
public final class TileLoadSorter implements Comparator<TileIndex>
   {
   private TileSpatialIndex spatialIndex;  // spatial index with all tiles
   private Transform3D      transform;     // transformation to view coordinates
   private ViewProjection   projection;    // current view

   /**
    * Create the tile load sorter.
    * 
    * @param spatialIndex            All the loaded tiles.
    * @param transform               Transformation from tile to view.
    * @param projection              Current view projection.
    */
   public TileLoadSorter(final TileSpatialIndex spatialIndex,
                         final Transform3D transform,
                         final ViewProjection projection)
     {
     this.spatialIndex = spatialIndex;
     this.transform = transform;
     this.projection = projection;
     }

   /**
    * Get a reference point in the tile for view conversion. This is in
    * view coordinates. Only the X shift is applied to the grid index.
    * 
    * @param tileIndex            Index of the tile.
    * @param x                    X shift from the current tile.
    * @param y                    Y shift from the current tile (not applied).
    * @param z                    Z shift from the current tile (not applied).
    * @return the 3D reference point in the view, if available.
    */
   private OPoint3D getViewCenter(final TileIndex tileIndex, int x, int y, int z)
     {
     Grid3D grid;
     OPoint3D point;

     grid = spatialIndex.getLevel(tileIndex.getLevel()).getTileGrid();
     // Only X is shifted; y and z are accepted but ignored. The same point object is converted in
     // place by each later step.
     point = grid.getTileCenterPoint(tileIndex.getGridIndex().x + x,
                                      tileIndex.getGridIndex().y,
                                      tileIndex.getGridIndex().z);
     // Without a transform, tile grid coordinates go straight to the projection as world
     // coordinates.
     if (transform != null)
       transform.transform(point, point);
     projection.worldToView(point, point);
     return point;
     }

   /**
    * Get a measure of interest for the tile.
    * 
    * @param tileIndex               Index of the tile.
    * @return The 'interest' angle from the top of view.
    */
   private double getViewAngle(final TileIndex tileIndex)
     {
     // A null tile, or one without a view centre, gets angle 0 instead of failing the sort.
     if (tileIndex == null) return 0.;
     OPoint3D p1, p2;
     double angle, widthAngle;
     
     if ((p1 = getViewCenter(tileIndex, 0, 0, 0)) == null) return 0.;
     angle = OPoint3D.getAngle(p1, OPoint3D.UNIT_Z);
     p2 = getViewCenter(tileIndex, 1, 0, 0);
     // Apparent angular width of one grid step along X, seen from the view origin. For example,
     // centres 10 apart at distance 100 give 2*atan2(10,100), about 0.2 rad. Subtracting it
     // favours tiles that look larger.
     widthAngle = 2.0 * Math.atan2(p2.getDistance(p1), p1.getLength());

     return angle - widthAngle;
     }
   
   @Override
   public final int compare(final TileIndex t1,
                            final TileIndex t2)
     {
     int delta;
     double a1, a2;
     
     delta = t1.getLevel() - t2.getLevel();
     // A higher level sorts first: a positive delta (t1 deeper) is returned negated, so t1 comes
     // before t2.
     if (delta != 0) return -delta;
     
     a1 = getViewAngle(t1);
     a2 = getViewAngle(t2);
     // Within one level, the smaller 'interest' angle comes first. Equal angles, including two
     // unavailable ones at 0, compare as equal.
     if (a1 > a2) return 1;
     if (a1 < a2) return -1;
     
     return 0;
     }
   }
