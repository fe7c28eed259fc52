/*
 * Holds one or more coordinate parts in a shared reference system and turns them into bounds, Well
 * Known Text or a deep copy. getBounds feeds every point of every part into one Bounds.
 * asPolylineWKT writes one part as a LineString and several as a MultiLineString. asPolygonWKT
 * writes each part as a ring and closes rings that are open. Both WKT methods pick 2D or 3D output
 * from the first point of the first part alone.
 */
package dalratra.mapping3d.sdk.viewer;

import com.torvibex.tool.Strings;

/**
 * Represents a coordinate path (possibly a multipart multiline or multipolygon)
 * 
 */
public class CoordinatePath
{
  
  public static final String TYPE = "CP";
  
  //The unique code of the geographical coordinate reference system (e.g. EPSG code)
  public String crs = null;
  
  //The line parts that make up the coordinate path
  public AList<CoordinatePart> parts = new AList<CoordinatePart>(CoordinatePart.TYPE);
  
  //Get the bounds of the coordinate path
  public Bounds getBounds()
  {
    // The Bounds takes this path's crs, not the crs of each part or point.
    Bounds bounds = new Bounds(crs);
    for(int i = 0; i < parts.size(); i++)
    {
      final CoordinatePart part = parts.get(i);
      for(int j = 0; j < part.points.size(); j++)
      {
        bounds.addCoordinate(part.points.get(j));
      }
    }
    return bounds;
  }
  
  public String toString()
  {
    return "[CoordinatePath:crs=" + crs + ",partCount=" + Strings.toStringInt(parts.size()) + "]";    
  }
  
  public String asPolylineWKT()
  {
    // Only a single part is written as a plain LineString. Two or more parts switch to
    // MultiLineString.
    if(parts.size() == 1)
    {
      //LineString
      final StringBuilder wkt = new StringBuilder();      
      wkt.append("LineString ");
      //determine if it's a 3d path
      boolean is3D = parts.get(0).points.get(0).is3D;
      // Every point is written with or without z according to this one flag. A 2D point in a 3D
      // path is therefore written with its stored z, which is 0 when it came from fromXY.
      if(is3D) wkt.append("Z ");
      wkt.append("(");
      final CoordinatePart part = parts.get(0);
      for(int j = 0; j < part.points.size(); j++)
      {
        if(j > 0) wkt.append(",");
        final Coordinate point = part.points.get(j);
        if(is3D) wkt.append(Strings.toStringDouble(point.x) + " " + Strings.toStringDouble(point.y) + " " + Strings.toStringDouble(point.z));
        else wkt.append(Strings.toStringDouble(point.x) + " " + Strings.toStringDouble(point.y));
      }      
      wkt.append(")");
      return wkt.toString();      
    }
    else if(parts.size() > 1)
    {
      //MultiLineString
      final StringBuilder wkt = new StringBuilder();      
      wkt.append("MultiLineString ");
      //determine if it's a 3d path
      boolean is3D = parts.get(0).points.get(0).is3D;
      if(is3D) wkt.append("Z ");
      wkt.append("(");
      // Each part becomes its own parenthesised point list, and the lists are joined by commas.
      for(int i = 0; i < parts.size(); i++)
      {
        if(i > 0) wkt.append(",");
        wkt.append("(");
        final CoordinatePart part = parts.get(i);
        for(int j = 0; j < part.points.size(); j++)
        {
          if(j > 0) wkt.append(",");
          final Coordinate point = part.points.get(j);
          if(is3D) wkt.append(Strings.toStringDouble(point.x) + " " + Strings.toStringDouble(point.y) + " " + Strings.toStringDouble(point.z));
          else wkt.append(Strings.toStringDouble(point.x) + " " + Strings.toStringDouble(point.y));
        }
        wkt.append(")");
      }
      wkt.append(")");
      return wkt.toString();      
    }
    // With no parts the text is MultiLineString Empty, even though a single part would have
    // produced a LineString.
    return "MultiLineString Empty";
  }

  public String asPolygonWKT()
  {
    if(parts.size() > 0)
    {
      //Polygon
      final StringBuilder wkt = new StringBuilder();      
      wkt.append("Polygon ");
      //determine if it's a 3d path
      boolean is3D = parts.get(0).points.get(0).is3D;
      if(is3D) wkt.append("Z ");
      wkt.append("(");
      // Parts are written in list order as rings. By WKT convention the first ring is read as the
      // outer boundary and later rings as holes.
      for(int i = 0; i < parts.size(); i++)
      {
        if(i > 0) wkt.append(",");
        wkt.append("(");
        final CoordinatePart part = parts.get(i);
        final Coordinate firstPoint = part.points.get(0);
        for(int j = 0; j < part.points.size(); j++)
        {
          if(j > 0) wkt.append(",");
          final Coordinate point = part.points.get(j);
          if(is3D) wkt.append(Strings.toStringDouble(point.x) + " " + Strings.toStringDouble(point.y) + " " + Strings.toStringDouble(point.z));         
          else wkt.append(Strings.toStringDouble(point.x) + " " + Strings.toStringDouble(point.y));
          
          //if it's the last point and it's not equal to the first point, append the first point to close the ring
          if(j == part.points.size() - 1 && !Strings.equals(point.asWKT(), firstPoint.asWKT()))
          {
            // The ring is closed by comparing the last and first points as WKT text. A square
            // given as four corners is written with five points, with the first corner repeated at
            // the end. Five points that already end on the first corner stay five.
            wkt.append(",");
            if(is3D) wkt.append(Strings.toStringDouble(firstPoint.x) + " " + Strings.toStringDouble(firstPoint.y) + " " + Strings.toStringDouble(firstPoint.z));
            else wkt.append(Strings.toStringDouble(firstPoint.x) + " " + Strings.toStringDouble(firstPoint.y));
          }
        }
        wkt.append(")");
      }
      wkt.append(")");
      return wkt.toString();      
    }
    // With no parts the result is Polygon Empty.
    return "Polygon Empty";    
  }

  public CoordinatePath copy()
  {
    // Each part is copied through CoordinatePart.copy, which also copies each Coordinate, so edits
    // to the copy leave this path unchanged.
    CoordinatePath copy = new CoordinatePath();
    copy.crs = this.crs;
    for(int i = 0; i < parts.size(); i++)
    {
      copy.parts.add(parts.get(i).copy());
    }
    return copy;    
  }  
  

}
