/*
 * Contract for coordinate mappings that are also data objects: each maps forward and inverse,
 * either into a caller-given output that is returned or into a new Coord3dDouble, and reports
 * whether it is linear.
 */
package com.torvibex.orbit.core.coordinate.transform;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.dataobject.I_DataObject;

public interface CoordinateTransform extends I_DataObject
{
boolean isLinear() ;
Coordinate transformTo(Coordinate from,Coordinate to) throws TransformException ;
Coord3dDouble transform(Coordinate from) throws TransformException ;
Coordinate inverseTransformTo(Coordinate from,Coordinate to) throws TransformException ;
Coord3dDouble inverseTransform(Coordinate from) throws TransformException ;
}
