package com.torvibex.orbit.tool.height;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * A height model provides access to the elevation (height) of points and also calculates the
 * intersections of rays with the model. The methods does not have to support any coordinates,
 * but only locations where the model defines a height value. 
 *
 */
public interface HeightModel {

  /**
   * Returns <code>true</code> if the elevation model has a height
   * for the specified coordinates.
   */
  boolean hasHeight(double x, double y);


  /**
  * Returns the height for the specified coordinates.
  * 
  * @throws RuntimeException If no height exists for the point
  */
	double getHeight(double x, double y);

 
  /**
  * Returns the intersection of the specified ray with the model.
  * 
  * @param start The start position of the ray
  * @param end The end position of the ray
  * @return The intersection of the ray with the model, <code>null</code> if
  * no intersections exists.
  */
	Coord3dDouble getRayIntersection2(Coord3dDouble start, Coord3dDouble end);


  /**
  * Returns the intersection of the specified ray with the model.
  * 
  * @param sourceCrs System of the ray
  * @param ray The ray to intersect
  * @return The intersection of the ray with the model, <code>null</code> if
  * no intersections exists.
  */
	OPoint3D getRayIntersection(String sourceCrs, OLine3D ray);

}
