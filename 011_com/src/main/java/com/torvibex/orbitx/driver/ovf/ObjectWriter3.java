/*
 * Serializes one spatial information object into an ItemOutput record: its object id, a counted
 * list of attribute sets with each value tagged by Java type, two zero ints, and then its
 * geometry. writeObject builds the record and finishes by passing the geometry to writePoint or
 * writePath, which emit their coordinates through writeCoordinate. The hasZ and hasM flags fix how
 * many doubles each coordinate takes, so a reader must be given the same flags to parse the
 * geometry. All methods are static and share no state.
 */
package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialObjectUtil;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.mutable.Mutable;

final class ObjectWriter3 {
  private ObjectWriter3() { }

  /**
   * Each coordinate is 2, 3 or 4 doubles wide: X and Y, then Z if hasZ and M if hasM; for example,
   * hasZ=true and hasM=false gives X, Y, Z. A coordinate with no "m" component still writes 0,
   * which keeps that width fixed.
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

  /**
   * Writes the coordinate count as an int and then that many coordinate blocks, so a point with 3
   * coordinates emits 3 followed by three blocks.
   */
  private static void writePoint(ItemOutput output, SpatialPoint point, boolean hasZ, boolean hasM) throws Exception {
    int coordinateCount = point.getCoordinateCount();
    output.writeInt(coordinateCount);
    for (int i = 0; i < coordinateCount; i++)
      writeCoordinate(output, point.getCoordinate(i), hasZ, hasM);
  }

  /**
   * Writes the segment count, then for each segment one type byte followed by its coordinates. No
   * per-segment coordinate count is stored, and the iterator is advanced exactly segmentCount
   * times.
   */
  private static void writePath(ItemOutput output, SpatialPath path, boolean hasZ, boolean hasM) throws Exception {
    SPath spath = path.getPath();
    int segmentCount = spath.getSegmentCount();
    output.writeInt(segmentCount);
    SegmentIterator segmentIterator = spath.getSegmentIterator();
    for (int i = 0; i < segmentCount; i++) {
      Segment segment = segmentIterator.next();
      output.writeByte((byte)segment.getType());
      int coordinateCount = segment.getCoordinateCount();
      for (int j = 0; j < coordinateCount; j++)
        writeCoordinate(output, segment.getCoordinate(j), hasZ, hasM);
    }
  }

  /**
   * Sets are fetched twice per definition, once to total the count written up front and once to
   * write them, so that count matches the sets that follow only if both calls return the same
   * number.
   */
  static void writeObject(ItemOutput output, ModelDefinition modelDefinition, AttributeSetDefinition[] attributeSetDefinitions,
                          SpatialInformationObject info, boolean hasZ, boolean hasM) throws Exception {
    // The cast keeps only the low 32 bits of the object id; set ids below are narrowed the same
    // way, and set definition ids to 16 bits.
    output.writeInt((int)info.getObjectId());
    int setCount = 0;
    for (int i = 0; i < attributeSetDefinitions.length; i++)
      setCount += info.getAttributeSets(null, modelDefinition, attributeSetDefinitions[i]).length;
    output.writeInt(setCount);
    for (int i = 0; i < attributeSetDefinitions.length; i++) {
      AttributeSetDefinition setDefinition = attributeSetDefinitions[i];
      AttributeSet[] attributeSets = info.getAttributeSets(null, modelDefinition, setDefinition);
      for (int j = 0; j < attributeSets.length; j++) {
        AttributeSet attributeSet = attributeSets[j];
        output.writeShort((short)attributeSet.getSetDefinitionId());
        output.writeInt((int)attributeSet.getSetId());
        // The attribute count comes from the set definition, not from the set, so every set of one
        // definition has the same width.
        int attributeCount = setDefinition.size();
        output.writeInt(attributeCount);
        for (int k = 0; k < attributeCount; k++) {
          AttributeDefinition attributeDefinition = setDefinition.get(k);
          Object attrValue = attributeSet.getObjectAt(info, setDefinition, setDefinition.get(k), k, null);
          // Unwrapping Mutable first lets the type check and the tag choice below see the plain
          // value.
          if (attrValue instanceof Mutable) attrValue = ((Mutable)attrValue).getPrimitiveValue();
          attributeDefinition.checkTypeCompatibility(attrValue);
          // Tags 1 to 8 cover Boolean (written as one byte, 1 or 0) through String; any other
          // value, null included, becomes tag 0 with no payload.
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
    // Two zero ints sit between the attributes and the geometry, and a reader must skip them to
    // reach the coordinates.
    output.writeInt(0);
    output.writeInt(0);
    SpatialObject spatialObject = info.getSpatialObject();
    // A geometry type that differs from the model's aborts the record after its attributes have
    // already been written.
    if (spatialObject.getType() != modelDefinition.getSpatialObjectType())
      throw new RuntimeException("ObjectWriter3 : Model ("+SpatialObjectUtil.describeType(modelDefinition.getSpatialObjectType())+") contains spatial object of type '"+SpatialObjectUtil.describeType(spatialObject.getType())+"'");
    if (spatialObject instanceof SpatialPoint)
      writePoint(output, (SpatialPoint)spatialObject, hasZ, hasM);
    else if (spatialObject instanceof SpatialPath)
      writePath(output, (SpatialPath)spatialObject, hasZ, hasM);
    else
      throw new RuntimeException("ObjectWriter3 : Cannot store spatial objects of type "+spatialObject.getClass().getName());
  }
}
