/*
 * Initializes the tool framework, reads a DEM file from a fixed path limited to a bounding box
 * tagged with a coordinate system code, then intersects one short 3D line with the elevation data
 * and prints the hit point.
 */
package com.torvibex.orbitx.dem.stream;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.start.Start;

/**
 * Test / tool application
 */
public final class DEMTest
{
  // --------------------------------- METHODS ------------------------------
      
  /**
   * Main routine
   */
  public static void main(String[] args) throws Exception
  {
    String path,cs;
    DEMFile fi;
    SpatialBounds rng;
    CRSSpatialBounds crng;
    OPoint3D pA,pB;
    OLine3D line;

    Start.init(args);
    System.out.println("DEM TEST");

    cs="32636";
    rng=SpatialBounds.fromXYZ(
        692417.4158788526,3642866.311002219,-24.801772512036678,
        696835.4034319741,3647873.282999674,51.900001525878906
      );
    crng=new CRSSpatialBounds(cs,rng);

    path="D:/Issues/2019.09.10.dem.intersection.hang/dtm.dem";
    // The reader's result is cast to DEMFile, so a reader returning any other type fails here with
    // a ClassCastException.
    fi=(DEMFile)DEMReader.readFile(path,crng);

    // Both endpoints sit near height 2119, well above the box's maximum z of about 51.9, and the
    // two points differ by well under a unit in every axis.
    pA=new OPoint3D(694632.329257914,3643543.1767192,2119.93340124376,false);
    pB=new OPoint3D(694632.3631624749,3643543.8449536036,2119.189489095861,false);
    line=new OLine3D(pA,pB,false);
    {
      OPoint3D ipF;
      System.out.println("FAST?");
      // The line is passed in the file's own coordinate system, so no reprojection of the
      // endpoints is needed.
      ipF=fi.getRayIntersectionPoint(fi.getCRS(),line,false);
      System.out.println(" intersectionFast> "+ipF);
    }
  }
}
