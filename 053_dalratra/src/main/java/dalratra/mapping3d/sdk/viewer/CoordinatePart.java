package dalratra.mapping3d.sdk.viewer;

import com.torvibex.tool.Strings;

/**
 * Represents a part of a CoordinatePath, defined by multiple consecutive coordinates
 * 
 */
public class CoordinatePart
{
  
  /**
   * Type tag passed to AList for lists of parts.
   */
  public static final String TYPE = "CL";
  
  //The unique code of the geographical coordinate reference system (e.g. EPSG code)
  public String crs = null;
  
  //The consecutive coordinates that make up the line part
  public AList<Coordinate> points = new AList<Coordinate>(Coordinate.TYPE);

  //Get the bounds of the line part
  public Bounds getBounds()
  {
    // The bounds take the part's crs, not the crs of each point.
    Bounds bounds = new Bounds(crs);
    for(int i = 0; i < points.size(); i++)
    {
      bounds.addCoordinate(points.get(i));
    }
    return bounds;
  }
  
  public static CoordinatePart createLine(Coordinate start, Coordinate end)
  {
    CoordinatePart part = new CoordinatePart();
    // crs comes from start only, so start must be non-null; end's crs is not checked.
    part.crs = start.crs;
    part.points.add(start);
    part.points.add(end);
    return part;
  }
  
  //Return a copy of the line part
  public CoordinatePart copy()
  {
    CoordinatePart copy = new CoordinatePart();
    copy.crs = this.crs;
    for(int i = 0; i < points.size(); i++)
    {
      // Deep copy: each point is copied, so editing the copy leaves this part unchanged.
      copy.points.add(points.get(i).copy());
    }
    return copy;
  }  

  public String toString()
  {
    return "[CoordinatePart:crs=" + crs + ",pointCount=" + Strings.toString(points.size()) + "]";    
  }  
  
}
