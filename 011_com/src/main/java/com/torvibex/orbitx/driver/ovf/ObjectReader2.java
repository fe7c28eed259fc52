/*
 * Decodes one spatial information object from an item stream in a fixed order: object id,
 * attribute sets, reference sets, layout objects, then one geometry. readSpatialInformationObject
 * drives the private readers in that order, and each reader consumes its part of the stream in
 * sequence, so the call order must match the stored layout. Element counts go through readCount,
 * which rejects negative values. Attribute sets come from the model definition, and so does the
 * kind of geometry read; none of it is read from the stream.
 */
package com.torvibex.orbitx.driver.ovf;

import java.util.ArrayList;
import java.util.List;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.layout.LayoutObject;
import com.torvibex.orbit.core.object.reference.Reference;
import com.torvibex.orbit.core.object.reference.ReferenceSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.tool.itemio.ItemInput;

/**
 * Read OVF objects (attributes, references, layout objects, and a single
 * geometry).
 */
final class ObjectReader2 {

    /**
     * Read an element count
     */
    private static int readCount(ItemInput in) throws Exception {
        // A count of zero is accepted and leaves the caller's loop empty; a negative count such as
        // -1 raises IllegalArgumentException before anything is allocated.
        final int count = in.readInt();
        if (count < 0) {
            throw new IllegalArgumentException("ObjectReader2 : Invalid element count " + count);
        }
        return count;
    }

    /**
     * Read the reference sets
     */
    private static ReferenceSet[] readReferenceSets(ItemInput in) throws Exception {
        final int refSetCount = readCount(in);
        List<ReferenceSet> out = new ArrayList<ReferenceSet>();
        for (int i = 0; i < refSetCount; i++) {
            // The leading byte of each set is consumed so the following count is read at the right
            // position; each set is then built with a type byte of 0.
            in.readByte();
            final int refCount = readCount(in);
            List<Reference> references = new ArrayList<Reference>();
            for (int j = 0; j < refCount; j++) {
                // Each reference consumes a string, then a short and an int, both widened to long;
                // a stored short of -1 becomes -1L by sign extension.
                in.readString();
                long val1 = in.readShort();
                long val2 = in.readInt();
                references.add(new Reference(val1, val2));
            }
            out.add(new ReferenceSet((byte) 0, references.toArray(new Reference[references.size()])));
        }
        return out.toArray(new ReferenceSet[out.size()]);
    }

    /**
     * Read layout objects
     */
    private static LayoutObject[] readLayoutObjects(ItemInput in) throws Exception {
        final int layoutCount = readCount(in);
        List<LayoutObject> out = new ArrayList<LayoutObject>();
        for (int i = 0; i < layoutCount; i++) {
            short pos = in.readShort();
            LayoutObject object = new LayoutObject(pos);
            // This count is read directly rather than through readCount, so a negative value makes
            // the inner loop run zero times instead of throwing.
            int attributes = in.readInt();
            for (int j = 0; j < attributes; j++) {
                String type = in.readString();
                byte attType = in.readByte();
                Object value = null;
                // Type codes are 1 boolean, 2 byte, 3 short, 4 int, 5 long, 6 float, 7 double and
                // 8 string; any other code reads nothing further and adds the attribute with a
                // null value.
                if (attType == 4) {
                    value = new Integer(in.readInt());
                } else if (attType == 7) {
                    value = new Double(in.readDouble());
                } else if (attType == 8) {
                    value = in.readString();
                } else if (attType == 1) {
                    byte b = in.readByte();
                    // Any nonzero byte maps to TRUE, so 0x01 and 0x7F both read as TRUE.
                    value = (b == 0 ? Boolean.FALSE : Boolean.TRUE);
                } else if (attType == 2) {
                    value = new Byte(in.readByte());
                } else if (attType == 3) {
                    value = new Short(in.readShort());
                } else if (attType == 5) {
                    value = new Long(in.readLong());
                } else if (attType == 6) {
                    value = new Float(in.readFloat());
                }
                object.add(type, value);
            }
            out.add(object);
        }
        return out.toArray(new LayoutObject[out.size()]);
    }

    /**
     * Read the specified coordinate
     */
    private static Coordinate readCoordinate(ItemInput in, boolean zDimension, boolean mDimension) throws Exception {
        // Z and M are read only when their flag is set, in the order x, y, z, m; with z false and
        // m true, three doubles are consumed and a Coord2dDoubleM is built from x, y and m.
        double x = in.readDouble();
        double y = in.readDouble();
        double z = (zDimension ? in.readDouble() : 0);
        double m = (mDimension ? in.readDouble() : 0);
        if (zDimension && mDimension) {
            return new Coord3dDoubleM(x, y, z, m);
        } else if (zDimension) {
            return new Coord3dDouble(x, y, z);
        } else if (mDimension) {
            return new Coord2dDoubleM(x, y, m);
        } else {
            return new Coord2dDouble(x, y);
        }
    }

    /**
     * Create spatial path object (line, area).
     */
    private static SpatialPath readSpatialPath(ItemInput in, boolean zDimension, boolean mDimension, int spatialGeometry) throws Exception {
        // Buffer shared by all segments, sized for up to three coordinates; each segment
        // overwrites only as many slots as its type needs.
        final Coordinate[] coordinates = new Coordinate[3];
        final SPath s = new SPath(ObjectReader1.getCoordinateModel(zDimension, mDimension));

        // The segment count is not checked, so a negative value yields an empty path.
        final int segments = in.readInt();
        // With neither Z nor M, two doubles per coordinate are read directly, which consumes the
        // same bytes as readCoordinate with both flags false.
        if (zDimension || mDimension) {
            for (int i = 0; i < segments; i++) {
                final byte type = in.readByte();
                final int length = SegmentUtil.getTypeCoordinateCount(type);
                for (int j = 0; j < length; j++) { 	// load the coordinates of the segment one by one
                    coordinates[j] = readCoordinate(in, zDimension, mDimension);
                }
                s.addSegment(SegmentUtil.createSegment(type, coordinates, 0));
            }
        } else {
            for (int i = 0; i < segments; i++) {
                final byte type = in.readByte();
                final int length = SegmentUtil.getTypeCoordinateCount(type);
                for (int j = 0; j < length; j++) { 	// load the coordinates of the segment one by one
                    coordinates[j] = new Coord2dDouble(in.readDouble(), in.readDouble());
                }
                s.addSegment(SegmentUtil.createSegment(type, coordinates, 0));
            }
        }
        // A geometry code of 2 builds an area; every other code builds a line from the same path.
        if (spatialGeometry == 2) {
            return new SpatialArea(s);
        } else {
            return new SpatialLine(s);
        }
    }

    /**
     * Read a single spatial object
     */
    private static SpatialObject readSpatialObject(ItemInput in, ModelDefinition d, ReferenceSet[] refSets, boolean zDimension, boolean mDimension) throws Exception {
        // The geometry kind comes from the model definition, not the stream, so the definition
        // must describe how this object was written or the reads drift out of position.
        final int type = d.getSpatialObjectType();
        if (type == SpatialPoint.TYPE) {
            // A point object stores its coordinate count first; a count of zero yields a point
            // with an empty coordinate array.
            final int coordinateCount = readCount(in);
            final List<Coordinate> c = new ArrayList<Coordinate>();
            for (int j = 0; j < coordinateCount; j++) {
                final Coordinate coord = readCoordinate(in, zDimension, mDimension);
                c.add(coord);
            }
            return new SpatialPoint(ObjectReader1.getCoordinateModel(zDimension, mDimension), c.toArray(new Coordinate[c.size()]));
        } else if (type == SpatialLine.TYPE || type == SpatialArea.TYPE) {
            return readSpatialPath(in, zDimension, mDimension, d.getSpatialGeometry());
        } else if (type == 4) {
            // only a single byte is stored for this type; no object is built
            in.readByte();
            return null;
        } else {
            // Any other object type cannot be skipped because its byte length is unknown, so
            // reading stops here.
            throw new RuntimeException("ObjectReader2 : Cannot read spatial objects of type " + type);
        }
    }

    /**
     * Read a SpatialInformationObject from an OVF file.
     */
    static SpatialInformationObject readSpatialInformationObject(ItemInput in, ModelDefinition d, boolean zDimension, boolean mDimension) throws Exception {

        //Read the object id
        final int id = in.readInt();

        //Read the attribute sets
        final int attributeSetCount = readCount(in);
        // One entry is added per stored set, including null for sets whose definition is unknown,
        // so the array keeps the stream's order.
        final List<AttributeSet> a = new ArrayList<AttributeSet>();
        Object value;
        for (int i = 0; i < attributeSetCount; i++) {
            short defId = in.readShort();
            int attRowId = in.readInt();
            // A negative index means the model has no set with this id; its values are still read
            // below.
            int position = d.indexOfAttributeSetId(defId);
            {
                final AttributeSetDefinition k = (position < 0 ? null : d.getAttributeSet(position));
                int attributeCount = readCount(in);
                List<Object> values = new ArrayList<Object>();
                for (int j = 0; j < attributeCount; j++) {
                    // Masking to 0..255 makes a stored byte 0xFF read as 255 rather than -1, so
                    // unknown codes always appear as positive numbers in the error.
                    int attributeType = in.readByte() & 0xFF;
                    if (attributeType == 0x00) {
                        value = null;
                    } else if (attributeType == 1) {
                        // Booleans are read with read() and, as elsewhere, any nonzero value maps
                        // to TRUE.
                        value = (in.read() == 0 ? Boolean.FALSE : Boolean.TRUE);
                    } else if (attributeType == 2) {
                        value = new Byte(in.readByte());
                    } else if (attributeType == 3) {
                        value = new Short(in.readShort());
                    } else if (attributeType == 4) {
                        value = new Integer(in.readInt());
                    } else if (attributeType == 5) {
                        value = new Long(in.readLong());
                    } else if (attributeType == 6) {
                        value = new Float(in.readFloat());
                    } else if (attributeType == 7) {
                        value = new Double(in.readDouble());
                    } else if (attributeType == 8) {
                        value = in.readString();
                    } else {
                        // Unlike the layout reader, an unknown attribute type here aborts, since
                        // its width cannot be known.
                        throw new IllegalArgumentException("ObjectReader2 : Cannot create attribute of type " + attributeType);
                    }
                    values.add(value);
                }
                // The values were consumed before this check so the stream stays aligned even when
                // the set is dropped.
                if (k == null) {
                    a.add(null);
                    continue;
                }
                // The set starts with an empty array sized to the stored value count and is filled
                // through setObject with the definition, position by position.
                AttributeSet s = new AttributeSet(k.getId(), attRowId, new Object[values.size()]);
                for (int j = 0; j < values.size(); j++) {
                    s.setObject(k, j, values.get(j));
                }
                a.add(s);
            }
        }

        //Read the reference sets
        final ReferenceSet[] refSets = readReferenceSets(in);

        //Read the layout objects
        readLayoutObjects(in);

        //Read the spatial objects
        final SpatialObject spatialObject = readSpatialObject(in, d, refSets, zDimension, mDimension);

        //Return the SpatialInformationObject
        return new SpatialInformationObject(id, spatialObject, a.toArray(new AttributeSet[a.size()]));
    }
}
