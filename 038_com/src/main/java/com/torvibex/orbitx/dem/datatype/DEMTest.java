/*
 * Two hand-run checks of DEM ray intersection. main1 builds a small flat in-memory DEM and
 * intersects a line with it through DEMIntersection. main reads a DEM file and asks it for the
 * intersection of a short line whose ends are given in raster coordinates.
 */
package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.start.Start;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class DEMTest
{
   public static void main1(String[] args) throws Exception
   {
      double[] data = new double[8 * 5];
      for (int i = 0; i < data.length; i++)
      {
         data[i] = 5.0;
      }
      Double minimum = 0.0;
      Double maximum = 5.0;
      String crs = "31370";
      AffineTransform geoTransform = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, 5.0);
      // An 8 by 5 raster holds 40 samples, all at height 5. The geo transform flips the row axis,
      // so raster y maps to world y of 5 - y.
      DEMBuffered dem = new DEMBuffered(data, 8, 5, minimum, maximum, 0.0, 5.0, -9999.0f, 0.0, crs, geoTransform);
      // The levels must be attached before DEMIntersection is built, because it starts its search
      // at the last, coarsest level of this array.
      dem.setMultiResolution(dem.createMultiResolutionLevels());

      DEMIntersection demi = new DEMIntersection(dem.getMultiResolution(), 1.0);
      OLine3D world = new OLine3D(new OPoint3D(-1.0, 0.0, 10.0, false), new OPoint3D(4.0, 6.0, 0.0, false), false);
      OPoint3D pi = OPoint3D.create();
      boolean hit = demi.intersect(world, pi);

      System.out.println("Intersection? " + hit);
      System.out.println(" > " + pi);
   }

   public static void main(String[] args) throws Exception
   {
      Start.init(args);
      String dempath = "P:/Obliques/Sample/20130607/Processed/_referencedata/sample/dtm/dtm.raster.dem";
      DEM dem = DEMUtil.readFile(dempath, null, false);

      Point2D.Double pstart2D = new Point2D.Double(114.8086881822328, 246.96310690061364);
      // Converts the raster position to world coordinates in place, so the line and the DEM use
      // one coordinate system.
      dem.getGeoTransform().transform(pstart2D, pstart2D);
      OPoint3D pstart3D = new OPoint3D(pstart2D.getX(), pstart2D.getY(), 1737.5018773976713, false);
      Point2D.Double pend2D = new Point2D.Double(114.83063247909377, 246.94010252937733);
      dem.getGeoTransform().transform(pend2D, pend2D);
      OPoint3D pend3D = new OPoint3D(pend2D.getX(), pend2D.getY(), 1736.6234417304984, false);

      OLine3D world = new OLine3D(pstart3D, pend3D, false);
      OPoint3D pi = dem.getRayIntersection(dem.getCRS(), world);
      System.out.println(" > " + pi);
   }
}
