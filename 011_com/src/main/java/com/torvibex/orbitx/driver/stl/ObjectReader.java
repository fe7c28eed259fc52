/*
 * Decodes one 50-byte binary STL triangle record from a stream into a spatial object. Three
 * little-endian floats of the facet normal are read and dropped, and nine floats give the three
 * vertices, widened to double. The trailing two-byte field is then dropped, and the vertices
 * become a single-part path wrapped in an area. ModelReader calls it once per record and relies on
 * it consuming exactly 50 bytes, so the next call starts on a record boundary.
 */
package com.torvibex.orbitx.driver.stl;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.tool.stream.EndianReader;

import java.io.InputStream;

final class ObjectReader {

  /**
   * This single attribute set is the one ModelReader's model definition is built from.
   */
  static AttributeSetDefinition attributeSetDefinition = AttributeSetDefinition.create2(
      AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
      "Attributes",
      null,
      new AttributeDefinition[]{
          new AttributeDefinition("Attribute", null, 4, null)
      });

  /**
   * Four segment type codes for three coordinates; the whole array goes to
   * SegmentUtil.createSegments together with the coordinate count 3.
   */
  private static byte[] segmentTypes = new byte[]{1, 2, 2, 7};

  private ObjectReader() {
  }

  /**
   * _id becomes the object identifier; ModelReader passes the record index, starting at 0.
   */
  static SpatialInformationObject readObject(long _id, InputStream _inputStream, boolean _readAttributes) throws Exception {
    // Skip normal (3 floats)
    EndianReader.LITTLE.readStreamFloat(_inputStream);
    EndianReader.LITTLE.readStreamFloat(_inputStream);
    EndianReader.LITTLE.readStreamFloat(_inputStream);
    // Read vertices
    double x1 = (double) EndianReader.LITTLE.readStreamFloat(_inputStream);
    double y1 = (double) EndianReader.LITTLE.readStreamFloat(_inputStream);
    double z1 = (double) EndianReader.LITTLE.readStreamFloat(_inputStream);
    double x2 = (double) EndianReader.LITTLE.readStreamFloat(_inputStream);
    double y2 = (double) EndianReader.LITTLE.readStreamFloat(_inputStream);
    double z2 = (double) EndianReader.LITTLE.readStreamFloat(_inputStream);
    double x3 = (double) EndianReader.LITTLE.readStreamFloat(_inputStream);
    double y3 = (double) EndianReader.LITTLE.readStreamFloat(_inputStream);
    double z3 = (double) EndianReader.LITTLE.readStreamFloat(_inputStream);
    // Skip the short
    EndianReader.LITTLE.readStreamShort(_inputStream);
    // Create spatial object
    Coordinate[] coordinates = new Coordinate[]{
        new Coord3dDouble(x1, y1, z1),
        new Coord3dDouble(x2, y2, z2),
        new Coord3dDouble(x3, y3, z3)};
    SPath spath = SPath.fromPart(SPart.fromSegments(CoordinateModel.CM_3D, SegmentUtil.createSegments(segmentTypes, segmentTypes.length, coordinates, 3)));
    SpatialArea spatialArea = new SpatialArea(spath);
    return new SpatialInformationObject(_id, spatialArea, null);
  }
}
