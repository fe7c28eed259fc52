package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM;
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

import java.util.ArrayList;
import java.util.List;

/**
 * ObjectReader1 reads spatial information objects from an OVF input.
 *
 */
final class ObjectReader1 {
    /** A 2d coordinate model */
    private static final CoordinateModel coordinate2d = CoordinateModel.CM_2D;
    /** A 2dM coordinate model */
    private static final CoordinateModel coordinate2dM = CoordinateModel.CM_2DM;
    /** A 3d coordinate model */
    private static final CoordinateModel coordinate3d = CoordinateModel.CM_3D;
    /** A 3dM coordinate model */
    private static final CoordinateModel coordinate3dM = CoordinateModel.CM_3DM;

    /**
     * Return the coordinate model for coordinates having the given
     * characteristics.
     *
     * @param hasZ true When coordinates has altitude
     * @param hasM true When coordinates has measure
     * @return the coordinate model
     */
    static CoordinateModel getCoordinateModel(boolean hasZ, boolean hasM) {
        if (hasZ && hasM) {
            return coordinate3dM;
        } else if (hasZ) {
            return coordinate3d;
        } else if (hasM) {
            return coordinate2dM;
        } else {
            return coordinate2d;
        }
    }

    /**
     * Read an element count.
     *
     * @param input The input chain
     * @return The count
     * @throws Exception On error
     */
    private static int readCount(ItemInput input) throws Exception {
        int count;

        count = input.readInt();
        if (count < 0) {
            throw new RuntimeException("ObjectReader1 : Invalid count "
                + count);
        }

        return count;
    }

    /**
     * Read a (nullable) UTF string
     *
     * @param input The input chain
     * @return The string
     * @throws Exception On error
     */
    private static String readNullableString(ItemInput input)
            throws Exception {
        if (input.readByte() == 0) {
            return null;
        } else {
            return input.readStringUTF();
        }
    }

    /**
     * Read reference sets.
     *
     * @param input The input chain
     * @return The reference sets read
     * @throws Exception On error
     */
    private static ReferenceSet[] readReferenceSets(ItemInput input)
            throws Exception {
        List<ReferenceSet> referenceSets;
        int i;
        List<Reference> references;
        int j;
        int setCount;
        int referenceCount;

        setCount = readCount(input);
        referenceSets = new ArrayList<ReferenceSet>();
        // For each set, the type byte is read and dropped, and every set is rebuilt with type 0.
        for (i = 0; i < setCount; i++) {
            input.readByte(); // Skip the set type
            referenceCount = readCount(input);
            references = new ArrayList<Reference>();
            for (j = 0; j < referenceCount; j++) {
                // The optional string is read only to advance the input. The short and int are
                // then read left to right, as Java evaluates the arguments in that order.
                readNullableString(input); // Skip an optional string
                references.add(new Reference(input.readShort(),
                    input.readInt()));
            }
            referenceSets.add(new ReferenceSet((byte) 0,
                references.toArray(new Reference[references.size()])));
        }

        return referenceSets.toArray(new ReferenceSet[referenceSets.size()]);
    }

    /**
     * Read layout objects.
     *
     * @param input The input chain
     * @return The layout objects read
     * @throws Exception On error
     */
    private static LayoutObject[] readLayoutObjects(ItemInput input)
            throws Exception {
        List<LayoutObject> layoutObjects;
        int i;
        LayoutObject layoutObject;
        int j;
        int count;
        String name;
        Object value;
        byte valueType;
        int layoutCount;

        layoutCount = readCount(input);
        layoutObjects = new ArrayList<LayoutObject>();
        // Type codes are 1 boolean byte, 2 byte, 3 short, 4 int, 5 long, 6 float, 7 double and 8
        // nullable string. Any other code reads no payload and stores null instead of throwing.
        for (i = 0; i < layoutCount; i++) {
            layoutObject = new LayoutObject(input.readShort());

            // The property count is not checked, so a negative value adds no properties.
            count = input.readInt();
            for (j = 0; j < count; j++) {
                name = readNullableString(input);
                value = null;
                valueType = input.readByte();
                if (valueType == 4) {
                    value = new Integer(input.readInt());
                } else if (valueType == 7) {
                    value = new Double(input.readDouble());
                } else if (valueType == 8) {
                    value = readNullableString(input);
                } else if (valueType == 1) {
                    if (input.readByte() == 0) {
                        value = Boolean.FALSE;
                    } else {
                        value = Boolean.TRUE;
                    }
                } else if (valueType == 2) {
                    value = new Byte(input.readByte());
                } else if (valueType == 3) {
                    value = new Short(input.readShort());
                } else if (valueType == 5) {
                    value = new Long(input.readLong());
                } else if (valueType == 6) {
                    value = new Float(input.readFloat());
                }
                layoutObject.add(name, value);
            }

            layoutObjects.add(layoutObject);
        }

        return layoutObjects.toArray(new LayoutObject[layoutObjects.size()]);
    }

    /**
     * Read a {@link Coordinate} object.
     *
     * @param input The input chain
     * @param hasZ True if coordinates have altitude
     * @param hasM True if coordinates have measure
     * @return the object read
     * @throws Exception On error
     */
    private static Coordinate readCoordinate(ItemInput input, boolean hasZ,
            boolean hasM) throws Exception {
        double x;
        double y;
        double z;
        double m;

        // Order on input is x, y, then z only if hasZ, then m only if hasM. Absent axes read no
        // bytes.
        x = input.readDouble();
        y = input.readDouble();
        z = 0;
        m = 0;
        if (hasZ) {
            z = input.readDouble();
        }
        if (hasM) {
            m = input.readDouble();
        }

        if (hasZ && hasM) {
            return new Coord3dDoubleM(x, y, z, m);
        } else if (hasZ) {
            return new Coord3dDouble(x, y, z);
        } else if (hasM) {
            return new Coord2dDoubleM(x, y, m);
        } else {
            return new Coord2dDouble(x, y);
        }
    }

    /**
     * Read a {@link SpatialPath} object.
     *
     * @param input The input chain
     * @param hasZ True if coordinates have altitude
     * @param hasM True if coordinates have measure
     * @param geometry The spatial geometry
     * @return the object read
     * @throws Exception On error
     */
    private static SpatialPath readSpatialPath(ItemInput input,
            boolean hasZ, boolean hasM, int geometry) throws Exception {
        SPath spath;
        int i;
        int j;
        int segmentCount;
        byte type;
        Coordinate[] coordinates;

        spath = new SPath(getCoordinateModel(hasZ, hasM));

        // Each segment is a type byte followed by as many coordinates as SegmentUtil gives for
        // that type.
        segmentCount = input.readInt();
        for (i = 0; i < segmentCount; i++) {
            type = input.readByte();
            coordinates = new Coordinate[
                SegmentUtil.getTypeCoordinateCount(type)];
            for (j = 0; j < coordinates.length; j++) {
                coordinates[j] = readCoordinate(input, hasZ, hasM);
            }
            spath.addSegment(SegmentUtil.createSegment(type, coordinates, 0));
        }
        // A trailing byte after the segments is read only to keep the input aligned.
        input.readByte();

        // Geometry 2 builds an area; every other geometry value builds a line.
        if (geometry == 2) {
            return new SpatialArea(spath);
        } else {
            return new SpatialLine(spath);
        }
    }

    /**
     * Read a {@link SpatialObject} object.
     *
     * @param input The input chain
     * @param definition The model definition
     * @param referenceSets The reference sets described into the same input
     *     chain as the current information object
     * @param hasZ True if coordinates have altitude
     * @param hasM True if coordinates have measure
     * @return the object read
     * @throws Exception On error
     */
    private static SpatialObject readSpatialObject(ItemInput input,
            ModelDefinition definition, ReferenceSet[] referenceSets,
            boolean hasZ, boolean hasM) throws Exception {
        int i;
        int type;
        List<Coordinate> coordinates;
        int coordinateCount;

        // The layout is chosen by the model's object type, not by anything in the stream: 1 is a
        // counted point list, 5 and 6 are paths, and 4 consumes one byte and yields no spatial
        // object.
        type = definition.getSpatialObjectType();
        if (type == SpatialPoint.TYPE) {
            coordinateCount = readCount(input);
            coordinates = new ArrayList<Coordinate>();
            for (i = 0; i < coordinateCount; i++) {
                coordinates.add(readCoordinate(input, hasZ, hasM));
            }

            return new SpatialPoint(getCoordinateModel(hasZ, hasM),
                coordinates.toArray(new Coordinate[coordinates.size()]));
        } else if ((type == SpatialLine.TYPE)
                || (type == SpatialArea.TYPE)) {
            return readSpatialPath(input, hasZ, hasM,
                definition.getSpatialGeometry());
        } else if (type == 4) {
            input.readByte();

            return null;
        } else {
            throw new RuntimeException("ObjectReader1 : Cannot read spatial "
                + "objects of type " + type);
        }
    }

    /**
     * Read a {@link SpatialInformationObject} object.
     *
     * @param input The input chain
     * @param definition The model definition
     * @param hasZ True if coordinates have altitude
     * @param hasM True if coordinates have measure
     * @return the object read
     * @throws Exception On error
     */
    static SpatialInformationObject readSpatialInformationObject(
            ItemInput input, ModelDefinition definition, boolean hasZ,
            boolean hasM) throws Exception {
        int id;
        List<AttributeSet> attributeSets;
        int i;
        short setDefId;
        int setId;
        List<Object> values;
        int j;
        int setCount;
        int valueCount;
        int valueType;
        Object value;
        int attributeSetIndex;
        ReferenceSet[] referenceSets;
        LayoutObject[] layoutObjects;
        SpatialObject spatialObject;

        id = input.readInt();

        setCount = readCount(input);
        attributeSets = new ArrayList<AttributeSet>();

        for (i = 0; i < setCount; i++) {
            setDefId = input.readShort();
            setId = input.readInt();
            valueCount = readCount(input);
            values = new ArrayList<Object>();

            for (j = 0; j < valueCount; j++) {
                value = null;
                // The mask keeps codes 128 to 255 positive, so they reach the default branch and
                // throw. Code 0 is null with no payload.
                if ((valueType = (input.readByte() & 0xff)) == 0) {
                    value = null;
                } else {
                    switch (valueType) {
                    case 4:
                        value = new Integer(input.readInt());
                        break;
                    case 7:
                        value = new Double(input.readDouble());
                        break;
                    case 8:
                        value = readNullableString(input);
                        break;
                    case 1:
                        if (input.readByte() == 0) {
                            value = Boolean.FALSE;
                        } else {
                            value = Boolean.TRUE;
                        }
                        break;
                    case 2:
                        value = new Byte(input.readByte());
                        break;
                    case 3:
                        value = new Short(input.readShort());
                        break;
                    case 5:
                        value = new Long(input.readLong());
                        break;
                    case 6:
                        value = new Float(input.readFloat());
                        break;
                    default:
                        throw new IllegalArgumentException("ObjectReader1 : "
                            + "Cannot create attribute of type " + valueType);
                    }
                }
                values.add(value);
            }

            // Ensure that the attribute set is defined in the current model
            if ((attributeSetIndex =
                    definition.indexOfAttributeSetId(setDefId)) < 0) {
                throw new RuntimeException("ObjectReader1 : Attribute "
                    + "set definition " + setDefId + " not found in "
                    + "model " + definition);
            }

            attributeSets.add(AttributeSet.create(
                definition.getAttributeSet(attributeSetIndex),
                setId, values.toArray(new Object[values.size()]), true));
        }
        referenceSets = readReferenceSets(input);
        layoutObjects = readLayoutObjects(input);
        spatialObject = readSpatialObject(input, definition, referenceSets,
            hasZ, hasM);

        return new SpatialInformationObject(id, spatialObject,
            attributeSets.toArray(new AttributeSet[attributeSets.size()]));
    }
}
