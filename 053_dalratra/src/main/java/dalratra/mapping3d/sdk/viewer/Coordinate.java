package dalratra.mapping3d.sdk.viewer;

import com.torvibex.tool.Strings;

/**
 * Represents a geographical coordinate defined by a coordinate reference system code and x, y and z values
 * 
 */
public class Coordinate
{
  
  /**
   * Type tag passed to AList, fixing a list to Coordinate members.
   */
  public static final String TYPE = "C";
  
  //The unique code of the geographical coordinate reference system (e.g. EPSG code)
  public String crs;

  //The x value       
  public double x;
  
  //The y value
  public double y;
  
  //The z value, or 0 if the point doesn't have elevation information
  public double z;

  //If true, the z value is part of the coordinate
  public boolean is3D;

  public Coordinate(String crs, double x, double y, double z, boolean is3D)
  {
    this.crs = crs;
    this.x = x;
    this.y = y;
    this.z = z;
    this.is3D = is3D;    
  }  
  
  /**
   * For a 2D point, z is set to 0 and is3D to false, so asWKT leaves z out.
   */
  public static Coordinate fromXY(String crs, double x, double y)
  {    
	return new Coordinate(crs, x, y, 0, false);
  }
  
  public static Coordinate fromXYZ(String crs, double x, double y, double z)
  {
	return new Coordinate(crs, x, y, z, true);
  }
  
  //Return the coordinate expressed in Well Known Text  
  public String asWKT()
  {
    // Only is3D decides the form: a point with x=1, y=2, z=5 and is3D false prints only x and y.
    if(is3D) return "Point Z (" + Strings.toString(x) + " " + Strings.toString(y) + " " + Strings.toString(z) + ")";
    else return "Point (" + Strings.toString(x) + " " + Strings.toString(y) + ")";
  }

  //Create a string of coordinates separated by commas
  public static String join(AList<Coordinate> list)
  {
    // Null and empty lists both give an empty string.
    if(list == null) return "";
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < list.size(); i++)
    {
      if(i > 0) sb.append(",");
      // Appends toString(), not WKT. Each item holds commas itself, so the result cannot be split
      // back on commas.
      sb.append(list.get(i));
    }
    return sb.toString();
  }
  
  //Return a copy of the coordinate
  public Coordinate copy()
  {
    // All fields are primitives or a String, so the copy shares nothing mutable.
    return new Coordinate(crs, x, y, z, is3D);
  }

  public String toString()
  {
	if(is3D) return "[Coordinate:crs=" + crs + ",x=" + x + ",y=" + y + ",z=" + z + "]"; 
	else return "[Coordinate:crs=" + crs + ",x=" + x + ",y=" + y + "]"; 
  }
  
}
