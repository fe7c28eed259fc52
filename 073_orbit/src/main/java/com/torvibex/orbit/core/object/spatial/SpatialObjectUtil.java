/*
 * Converts between spatial type codes and their names. The two directions are not inverses:
 * several names parse to the line code, and the legacy code 2 is described as "PATH" but is never
 * produced by parsing.
 */
package com.torvibex.orbit.core.object.spatial;

import com.torvibex.tool.Strings;

public class SpatialObjectUtil
{
   public static final String TYPE_POINT = "POINT";
   public static final String TYPE_PATH = "PATH";
   public static final String TYPE_LINE = "LINE";
   public static final String TYPE_POLYLINE = "POLYLINE";
   public static final String TYPE_AREA = "AREA";
   public static final String TYPE_IMAGE = "IMAGE";
   
   /**
    * Unknown codes give a text value instead of an exception, e.g. 9 gives "UNKNOWN:9".
    */
   public static String describeType(int _type)
   {
      // Code 2 is the legacy path type.
      if(_type == SpatialPoint.TYPE)
         return TYPE_POINT;
      else if(_type == SpatialPath.LEGACY_TYPE)
         return TYPE_PATH;
      else if(_type == SpatialLine.TYPE)
         return TYPE_LINE;
      else if(_type == SpatialArea.TYPE)
         return TYPE_AREA;
      else if(_type == SpatialImage.TYPE)
         return TYPE_IMAGE;
      else
         return "UNKNOWN:" + _type;
   }
   
   public static int parseType(String _describedType)
   {
      // Matching ignores case, so "polyline", "Path" and "LINE" all return 5; any unmatched name
      // throws IllegalArgumentException.
      if(Strings.equalsIgnoreCase(_describedType,TYPE_POINT))
         return SpatialPoint.TYPE;
      else if(Strings.equalsIgnoreCase(_describedType,TYPE_POLYLINE))
         return SpatialLine.TYPE;
      else if(Strings.equalsIgnoreCase(_describedType,TYPE_PATH))
         return SpatialLine.TYPE;
      else if(Strings.equalsIgnoreCase(_describedType,TYPE_LINE))
         return SpatialLine.TYPE;
      else if(Strings.equalsIgnoreCase(_describedType,TYPE_AREA))
         return SpatialArea.TYPE;
      else if(Strings.equalsIgnoreCase(_describedType,TYPE_IMAGE))
         return SpatialImage.TYPE;
      else
         throw new IllegalArgumentException(
            "SpatialObject : Illegal spatial component type '" +
               _describedType + "'");
   }
}
