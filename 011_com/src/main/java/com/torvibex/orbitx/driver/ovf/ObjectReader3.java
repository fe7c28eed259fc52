package com.torvibex.orbitx.driver.ovf;

import java.util.ArrayList;
import java.util.List;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;

/**
 * Read OVF objects (attributes and a single geometry).
 */
final class ObjectReader3 {

    /**
     * Read an element count
     */
    private static int readCount(ItemInput in) throws Exception {
        // Any negative count is rejected so no loop or array is sized from it. Zero gives an empty
        // result.
        final int count = in.readInt();
        if (count < 0) {
            throw new IllegalArgumentException("ObjectReader3 : Invalid element count " + count);
        }
        return count;
    }

    /**
     * Skip an attribute
     */
    private static void skipAttribute(ItemInput in, int type) throws Exception {
        // A leading marker of 0 means a null value with no payload. Otherwise the payload size is
        // taken from the definition's type passed in.
        final byte attType = in.readByte();
        if (attType == 0) {
            return;
        }
        switch (type) {
            case 2:
                in.skipByte();
                break;
            case 7:
                in.skipDouble();
                break;
            case 6:
                in.skipFloat();
                break;
            case 4:
                in.skipInt();
                break;
            case 5:
                in.skipLong();
                break;
            case 3:
                in.skipShort();
                break;
            case 8:
                in.skipString();
                break;
            // A boolean is stored as a single byte.
            case 1:
                in.skipByte();
                break;
            default:
                throw new IllegalArgumentException("ObjectReader3 : Cannot skip attribute of type " + attType);
        }
    }

    /**
     * Returns the index of the specified $attributeSetId in $d.
     *
     * @throws RuntimeException If the specified attributeSetId is not defined
     * in $d.
     */
    private static int indexOfAttributeSet(ModelDefinition d, long attributeSetId) throws Exception {
        // This is a linear scan over the definitions. Unlike a plain index lookup, an unknown id
        // throws instead of returning a negative index.
        for (int i = 0; i < d.getAttributeSetCount(); i++) {
            if (Numbers.equalsLong(d.getAttributeSet(i).getId(), attributeSetId)) {
                return i;
            }
        }
        throw new RuntimeException("ObjectReader3 : Attribute set definition " + attributeSetId + " not found");
    }

    /**
     * Skip the attribute sets.
     */
    private static void skipAttributeSets(ItemInput in, ModelDefinition d) throws Exception {
        // This count is not checked. A negative value skips nothing.
        final int attributeSetCount = in.readInt();
        for (int i = 0; i < attributeSetCount; i++) {
            // An unknown definition id throws in indexOfAttributeSet, so a set is never skipped
            // without its definition.
            AttributeSetDefinition dSet = d.getAttributeSet(indexOfAttributeSet(d, Numbers.intToLong(in.readShort())));
            in.skipInt();
            // The stored value count is read and ignored. The number of values skipped comes from
            // dSet.size(), which the loading path requires to match that count.
            in.readInt();
            int length = dSet.size();
            for (int j = 0; j < length; j++) {
                skipAttribute(in, dSet.get(j).getType());
            }
        }
    }

    /**
     * Skip the reference sets
     */
    private static void skipReferenceSets(ItemInput in) throws Exception {
        // Layout per set is one byte, then a count, then a short and an int for each reference.
        final int refSetLength = in.readInt();
        for (int i = 0; i < refSetLength; i++) {
            in.skipByte();
            final int refLength = in.readInt();
            for (int j = 0; j < refLength; j++) {
                in.skipShort();
                in.skipInt();
            }
        }
    }

    /**
     * Skip the layout objects
     */
    private static void skipLayoutObjects(ItemInput in) throws Exception {
        final int layoutLength = in.readInt();
        for (int i = 0; i < layoutLength; i++) {
            in.skipShort();
            final int attributes = in.readInt();
            for (int j = 0; j < attributes; j++) {
                in.skipString();
                // These type codes match those of attribute values: 1 boolean, 2 byte, 3 short, 4
                // int, 5 long, 6 float, 7 double, 8 string.
                final byte attType = in.readByte();
                if (attType == 1) {
                    in.skipByte();
                } else if (attType == 2) {
                    in.skipByte();
                } else if (attType == 3) {
                    in.skipShort();
                } else if (attType == 4) {
                    in.skipInt();
                } else if (attType == 5) {
                    in.skipLong();
                } else if (attType == 6) {
                    in.skipFloat();
                } else if (attType == 7) {
                    in.skipDouble();
                } else if (attType == 8) {
                    in.skipString();
                }
            }
        }
    }

    /**
     * Read the specified coordinate.
     */
    private static Coordinate readCoordinate(ItemInput in, CoordinateModel model, boolean zDimension, boolean mDimension) throws Exception {
        final double x = in.readDouble();
        final double y = in.readDouble();
        // Values are always read in the order x, y, z, m. z and m are present only when their flag
        // is set.
        final double z = (zDimension ? in.readDouble() : 0);
        final double m = (mDimension ? in.readDouble() : 0);
        // The coordinate class comes from the definition's model. z and m are set only when the
        // stream holds them.
        final Coordinate c = model.createXY(x, y);
        c.setX(x);
        c.setY(y);
        if (zDimension) {
            c.setZ(z);
        }
        if (mDimension) {
            c.setM(m);
        }
        return c;
    }

    /**
     * Skip the specified coordinate
     */
    private static void skipCoordinate(ItemInput in, boolean zDimension, boolean mDimension) throws Exception {
        // This must use the same number of doubles as readCoordinate: 2, 3 with z or m, and 4 with
        // both. Otherwise the next object is read out of step.
        in.skipDouble();
        in.skipDouble();
        if (zDimension) {
            in.skipDouble();
        }
        if (mDimension) {
            in.skipDouble();
        }
    }

    /**
     * Create a SpatialPath object (line, area)
     */
    private static SpatialPath readSpatialPath(ItemInput in, CoordinateModel model, boolean zDimension, boolean mDimension, int spatialGeometry) throws Exception {
        final SPath s = new SPath(model);
        // One buffer is reused for every segment. Only the first getTypeCoordinateCount(type)
        // slots are refilled, and there is room for at most three.
        final Coordinate[] coordinates = new Coordinate[3];
        int segments = in.readInt();
        for (int i = 0; i < segments; i++) {
            final byte type = in.readByte();
            int length = SegmentUtil.getTypeCoordinateCount(type);
            for (int j = 0; j < length; j++) { 	// load the coordinates of the segment one by one
                coordinates[j] = readCoordinate(in, model, zDimension, mDimension);
            }
            // A segment that cannot be built is logged and left out of the path. Its coordinates
            // are already read, so the stream stays in step and reading goes on.
            try {
                s.addSegment(SegmentUtil.createSegment(type, coordinates, 0));
            } catch (Exception e) {
                Message.printError("ObjectReader3", e, "Error while adding segment to path");
            }
        }
        // A geometry code of 2 gives an area. Any other value gives a line.
        if (spatialGeometry == 2) {
            return new SpatialArea(s);
        } else {
            return new SpatialLine(s);
        }
    }

    /**
     * Read a SpatialObject
     */
    private static SpatialObject readSpatialObject(ItemInput in, ModelDefinition d, boolean zDimension, boolean mDimension) throws Exception {
        final int type = d.getSpatialObjectType();
        // Type 1 holds a counted list of point coordinates, all built with the definition's model.
        if (type == SpatialPoint.TYPE) {
            final CoordinateModel model = d.getCoordinateModel();
            final int coordinateCount = readCount(in);
            final List<Coordinate> c = new ArrayList<Coordinate>();
            for (int j = 0; j < coordinateCount; j++) {
                final Coordinate coord = readCoordinate(in, model, zDimension, mDimension);
                c.add(coord);
            }
            return new SpatialPoint(model, c.toArray(new Coordinate[c.size()]));
        } else if (type == SpatialLine.TYPE || type == SpatialArea.TYPE) {
            return readSpatialPath(in, d.getCoordinateModel(), zDimension, mDimension, d.getSpatialGeometry());
        } else if (type == 4) {
            d.getCoordinateModel();
            // only a single byte is stored for this type; no object is built
            in.readByte();
            return null;
        } else {
            throw new RuntimeException("ObjectReader3 : Cannot read spatial objects of type " + type);
        }
    }

    /**
     * Skip a spatial object
     */
    private static void skipSpatialObject(ItemInput in, ModelDefinition d, boolean zDimension, boolean mDimension) throws Exception {
        final int type = d.getSpatialObjectType();
        if (type == SpatialPoint.TYPE) {
            d.getCoordinateModel();
            // This count is not checked. A negative value skips nothing.
            final int coordinates = in.readInt();
            for (int j = 0; j < coordinates; j++) {
                skipCoordinate(in, zDimension, mDimension);
            }
        } else if (type == SpatialLine.TYPE || type == SpatialArea.TYPE) {
            d.getCoordinateModel();
            // This must mirror readSpatialPath exactly: a count, then per segment a type byte and
            // that type's coordinates.
            final int segments = in.readInt();
            for (int i = 0; i < segments; i++) {
                final byte segmentType = in.readByte();
                int length = SegmentUtil.getTypeCoordinateCount(segmentType);
                for (int j = 0; j < length; j++) { 	// segment: skip the coordinates one by one
                    skipCoordinate(in, zDimension, mDimension);
                }
            }
        } else if (type == 4) {
            d.getCoordinateModel();
            in.skipByte();
        } else {
            throw new RuntimeException("ObjectReader3 : Cannot read spatial objects of type " + type);
        }
    }

    /**
     * This class has only static helpers and no instances.
     */
    private ObjectReader3() {
    }

    /**
     * Read the SpatialInformationObject from an OVF file
     */
    static SpatialInformationObject readSpatialInformationObject(SpatialBounds spatialBounds, ItemInput in, ModelDefinition d, boolean mustReadBounds, boolean zDimension, boolean mDimension, boolean mustLoadAttributes, boolean[][] attributesInclude) throws Exception {

        //Read the object ID
        final int id = in.readInt();

        //Read the attribute sets if mustLoadAttributes is set, otherwise skip them.
        AttributeSet[] a = null;
        // When attributes are not loaded, a stays null, so the returned object carries a null
        // attribute array.
        if (mustLoadAttributes) {
            final int attributeSetCount = readCount(in);
            List<AttributeSet> attrs = new ArrayList<AttributeSet>();
            for (int i = 0; i < attributeSetCount; i++) {
                int attrDefinitionModelIndex = indexOfAttributeSet(d, Numbers.intToLong(in.readShort()));
                AttributeSetDefinition attrModelDefinition = d.getAttributeSet(attrDefinitionModelIndex);
                // attributesInclude is indexed first by definition position and then by attribute
                // index. Its row needs at least defSize entries.
                boolean[] include = attributesInclude[attrDefinitionModelIndex];
                final long attrId = Numbers.intToLong(in.readInt());
                final int defSize = in.readInt();
                // The stored size must equal the definition size, so that include[j] and each
                // definition type line up with the j-th stored value.
                if (defSize != attrModelDefinition.size()) {
                    throw new IllegalArgumentException("ObjectReader3 : Attribute row size " + defSize + " does not match definition size " + attrModelDefinition.size());
                }
                //Loop on the attributes of this set
                Object[] array = new Object[defSize];
                Object value;
                for (int j = 0; j < array.length; j++) {
                    // An excluded attribute is still read past through skipAttribute, and its
                    // array slot stays null.
                    if (include[j]) {
                        int dType = attrModelDefinition.get(j).getType();
                        // Code 0 means null whatever the definition type. Any other code must
                        // equal the definition's type.
                        int aType = in.readByte();
                        if (aType == 0x00) {
                            value = null;
                        } else {
                            if (aType != dType) {
                                throw new RuntimeException("ObjectReader3 : Attribute value type " + aType + "' does not match definition type " + dType);
                            }
                            if (aType == 1) {
                                byte b = in.readByte();
                                value = (b == 0 ? Boolean.FALSE : Boolean.TRUE);
                            } else if (aType == 2) {
                                value = new Byte(in.readByte());
                            } else if (aType == 3) {
                                value = new Short(in.readShort());
                            } else if (aType == 4) {
                                value = new Integer(in.readInt());
                            } else if (aType == 5) {
                                value = new Long(in.readLong());
                            } else if (aType == 6) {
                                value = new Float(in.readFloat());
                            } else if (aType == 7) {
                                value = new Double(in.readDouble());
                            } else if (aType == 8) {
                                value = in.readString();
                            } else {
                                throw new IllegalArgumentException("ObjectReader3 : Cannot create attribute of type " + aType);
                            }
                        }
                        array[j] = value;
                    } else {
                        //The attribute must not be loaded so we skip it.
                        skipAttribute(in, attrModelDefinition.get(j).getType());
                    }
                }
                // The array always has defSize slots. Excluded values and null values are both
                // null.
                attrs.add(new AttributeSet(attrModelDefinition.getId(), attrId, array));
            }
            a = attrs.toArray(new AttributeSet[attrs.size()]);
        } else {
            //Skip all the attributes; the SpatialInformationObject gets none
            skipAttributeSets(in, d);
        }

        //Skip the reference sets
        skipReferenceSets(in);

        //Skip the layout objects
        skipLayoutObjects(in);

        //Read the spatial objects
        SpatialObject spatialObject = null;
        // When mustReadBounds is false, the geometry is only skipped, spatialObject stays null,
        // and no bounds filter is applied.
        if (mustReadBounds) {
            spatialObject = readSpatialObject(in, d, zDimension, mDimension);
            //If spatialBounds!=null, objects that don't overlap spatialBounds are dropped.
            if (spatialBounds != null && !spatialObject.hasOverlap(spatialBounds)) {
                return null;
            }
        } else {
            skipSpatialObject(in, d, zDimension, mDimension);
        }

        //Return the SpatialInformationObject
        long lid = Numbers.intToLong(id);
        return new SpatialInformationObject(lid, spatialObject, a);
    }
}
