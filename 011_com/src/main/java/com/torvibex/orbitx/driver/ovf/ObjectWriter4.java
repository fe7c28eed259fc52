/*
 * Serializes one spatial information object into an ItemOutput record: a long object id, a counted
 * list of attribute sets whose values are each tagged by Java type, and then the geometry.
 * writeObject picks the geometry writer from the model's declared spatial type rather than from
 * the object's class, so an object with no geometry is still written, as a -1 marker. writePoint
 * and writePath emit coordinates through writeCoordinate. The hasZ and hasM flags fix each
 * coordinate's width, so any reader must know them. All methods are static and share no state.
 */
package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialObjectUtil;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.mutable.Mutable;

final class ObjectWriter4 {
  private ObjectWriter4() { }

  /**
   * X and Y are always written, then Z if hasZ and M if hasM. A missing "m" component is written
   * as 0, so every coordinate in one record has the same number of doubles.
   */
  private static void writeCoordinate(ItemOutput output, Coordinate coordinate, boolean hasZ, boolean hasM) throws Exception {
    output.writeDouble(coordinate.getX());
    output.writeDouble(coordinate.getY());
    if (hasZ)
      output.writeDouble(coordinate.getZ());
    if (hasM) {
      Number m = coordinate.getComponent("m");
      output.writeDouble(m == null ? 0 : m.doubleValue());
    }
  }

  private static void writePoint(ItemOutput output, SpatialPoint point, boolean hasZ, boolean hasM) throws Exception {
    // A null point is written as count -1, which sets it apart from a point with no coordinates,
    // whose count is 0.
    if (point == null) {
      output.writeInt(-1);
    } else {
      int coordinateCount = point.getCoordinateCount();
      output.writeInt(coordinateCount);
      for (int i = 0; i < coordinateCount; i++)
        writeCoordinate(output, point.getCoordinate(i), hasZ, hasM);
    }
  }

  private static void writePath(ItemOutput output, SpatialPath path, boolean hasZ, boolean hasM) throws Exception {
    // A null path is written as a single int -1 in place of the winding-rule byte and the segment
    // count.
    if (path == null) {
      output.writeInt(-1);
    } else {
      SPath spath = path.getPath();
      int windingRule = spath.getWindingRule();
      // A winding rule of 255 is rejected before any part of the path is written. Any other value
      // is narrowed to one byte and written ahead of the segment count.
      if (windingRule == 255)
        throw new RuntimeException("ObjectWriter4 : Invalid winding rule value: "+windingRule);
      output.writeByte((byte)windingRule);
      int segmentCount = spath.getSegmentCount();
      output.writeInt(segmentCount);
      SegmentIterator segmentIterator = spath.getSegmentIterator();
      // Each segment is a type byte followed by its coordinates, with no stored coordinate count.
      // The iterator is advanced exactly segmentCount times.
      for (int i = 0; i < segmentCount; i++) {
        Segment segment = segmentIterator.next();
        output.writeByte((byte)segment.getType());
        int coordinateCount = segment.getCoordinateCount();
        for (int j = 0; j < coordinateCount; j++)
          writeCoordinate(output, segment.getCoordinate(j), hasZ, hasM);
      }
    }
  }

  /**
   * Attribute sets are fetched twice per definition, once to total the set count written up front
   * and once to write them. The count is right only if both calls return the same number of sets.
   */
  static void writeObject(ItemOutput output, ModelDefinition modelDefinition, AttributeSetDefinition[] attributeSetDefinitions,
                          SpatialInformationObject info, boolean hasZ, boolean hasM) throws Exception {
    output.writeLong(info.getObjectId());
    int setCount = 0;
    for (int i = 0; i < attributeSetDefinitions.length; i++)
      setCount += info.getAttributeSets(null, modelDefinition, attributeSetDefinitions[i]).length;
    output.writeInt(setCount);
    for (int i = 0; i < attributeSetDefinitions.length; i++) {
      AttributeSetDefinition setDefinition = attributeSetDefinitions[i];
      AttributeSet[] attributeSets = info.getAttributeSets(null, modelDefinition, setDefinition);
      for (int j = 0; j < attributeSets.length; j++) {
        AttributeSet attributeSet = attributeSets[j];
        // Set headers hold the set definition id and the set id as longs, then the attribute count
        // taken from the set definition.
        output.writeLong(attributeSet.getSetDefinitionId());
        output.writeLong(attributeSet.getSetId());
        int attributeCount = setDefinition.size();
        output.writeInt(attributeCount);
        for (int k = 0; k < attributeCount; k++) {
          AttributeDefinition attributeDefinition = setDefinition.get(k);
          Object attrValue = attributeSet.getObjectAt(info, setDefinition, setDefinition.get(k), k, null);
          // Unwrapping Mutable first lets the type check and the tag choice below see the plain
          // value. Anything not matched by the eight tagged types, null included, is written as
          // tag 0 with no payload.
          if (attrValue instanceof Mutable) attrValue = ((Mutable)attrValue).getPrimitiveValue();
          attributeDefinition.checkTypeCompatibility(attrValue);
          if (attrValue instanceof Boolean) {
            output.write(1);
            output.write(((Boolean)attrValue).booleanValue() ? 1 : 0);
          } else if (attrValue instanceof Byte) {
            output.write(2);
            output.writeByte(((Byte)attrValue).byteValue());
          } else if (attrValue instanceof Short) {
            output.write(3);
            output.writeShort(((Short)attrValue).shortValue());
          } else if (attrValue instanceof Integer) {
            output.write(4);
            output.writeInt(((Integer)attrValue).intValue());
          } else if (attrValue instanceof Long) {
            output.write(5);
            output.writeLong(((Long)attrValue).longValue());
          } else if (attrValue instanceof Float) {
            output.write(6);
            output.writeFloat(((Float)attrValue).floatValue());
          } else if (attrValue instanceof Double) {
            output.write(7);
            output.writeDouble(((Double)attrValue).doubleValue());
          } else if (attrValue instanceof String) {
            output.write(8);
            output.writeString((String)attrValue);
          } else
            output.write(0);
        }
      }
    }
    SpatialObject spatialObject = info.getSpatialObject();
    // The type check is skipped for a null spatial object, which is then passed on as null so that
    // the matching writer emits its -1 marker.
    if (spatialObject != null && spatialObject.getType() != modelDefinition.getSpatialObjectType())
      throw new RuntimeException("ObjectWriter4 : Model ("+SpatialObjectUtil.describeType(modelDefinition.getSpatialObjectType())+") contains spatial object of type '"+SpatialObjectUtil.describeType(spatialObject.getType())+"'");
    // spatial object type codes: 1 point, 5 line, 6 area
    if (modelDefinition.getSpatialObjectType() == SpatialPoint.TYPE)
      writePoint(output, (SpatialPoint)spatialObject, hasZ, hasM);
    else if (modelDefinition.getSpatialObjectType() == SpatialLine.TYPE)
      writePath(output, (SpatialLine)spatialObject, hasZ, hasM);
    else if (modelDefinition.getSpatialObjectType() == SpatialArea.TYPE)
      writePath(output, (SpatialArea)spatialObject, hasZ, hasM);
    else
      throw new RuntimeException("ObjectWriter4 : Cannot store spatial objects of type "+spatialObject.getClass().getName());
  }
}
