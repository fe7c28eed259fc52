package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbitx.dem.stream.DEMReader;

public class DEMUtil
{
   /**
    * Read a DEM file and return the representation of the DEM. The read bounds can be zoomed to register to this bounds.
    *
    * @param filePath      path to DEM file to read
    * @param registerTo    bound to register to
    * @param readAsStream  read as stream
    * @return DEM
    * @throws Exception for file read exceptions
    */
   public static DEM readFile(String filePath, CRSSpatialBounds registerTo, boolean readAsStream) throws Exception
   {
      // true reads through DEMReader, false loads a DEMBuffered. registerTo is passed unchanged
      // either way; the callers shown pass null.
      if (readAsStream)
      {
         return DEMReader.readFile(filePath, registerTo);
      }
      return DEMBuffered.readBufferedFile(filePath, registerTo);
   }
}
