/*
 * Encodes one information object to an ItemOutput. The object id is written as an int, then each
 * attribute set as a short definition id, an int set id, an attribute count and type-tagged
 * values, then two zero ints, then the geometry. writeObject fixes that order and delegates to
 * writeAttributeSet and writeSpatialObject, both of which use writeCoordinate. Every set must have
 * a definition in the model, or writing stops with an exception after earlier bytes were already
 * written. Z and M are written only when their flags are set, so whatever decodes the output must
 * use the same flags.
 */
package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.ItemOutput;

/**
 * ObjectWriter1 writes objects using OVF version 1 specification.
 *
 *  Object id           : Integer
 *  Attribute sets count: Integer
 *      - Definition id : Short
 *      - Set id        : Integer
 *      - Attributes count : Integer
 *          - Type marker : Byte
 *          - Data        : Data type determines the read method
 *  Two zero values     : Integer Integer
 *
 *  Spatial object
 *      - Spatial Data                  : If SpatialPoint:
 *                                              - Point count: Integer
 *                                              - Point 0 X Y : Double Double (Optionnally Z Double, Optionnally other double)
 *                                              - Point 1 X Y : Double Double (Optionnally Z Double, Optionnally other double)
 *                                        Else
 *                                              - Segment count     : Integer
 *                                              - Segment type      : Byte
 *                                              - Coordinate 0 X Y  : Double Double (Optionnally Z Double, Optionnally other double)
 *                                              - Coordinate 1 X Y  : Double Double (Optionnally Z Double, Optionnally other double)
 *                                              - Ending byte       : Byte (0)
 *
 */
final class ObjectWriter1 {


    /**
     * Write an attribute set.
     * The definitionId and reference number are written for this set.
     *
     * @param dataStream item stream
     * @param informationObject informationObject to write
     * @param setDefinition definition of the set to write
     * @param attributeSet attribute set to write
     * @throws Exception
     */
    private static void writeAttributeSet(ItemOutput dataStream,
                                          SpatialInformationObject informationObject,
                                          AttributeSetDefinition setDefinition,
                                          AttributeSet attributeSet) throws Exception {
        // Write definition id and reference
        dataStream.writeShort((short) attributeSet.getSetDefinitionId());
        // Ids are narrowed by cast, keeping only their low bits; for example, a set id of
        // 4294967297 is written as 1.
        dataStream.writeInt((int) attributeSet.getSetId());

        // Write attributes.
        int attributeCount = setDefinition.size();
        // The count comes from the definition, not from the set, and each value is fetched by its
        // definition position.
        dataStream.writeInt(attributeCount);
        for (int attIndex = 0; attIndex < attributeCount; attIndex++) {
            // The value is obtained through getObjectAt with the information object and
            // definition, so it is not necessarily a raw stored field.
            Object attValue = attributeSet.getObjectAt(informationObject, setDefinition, setDefinition.get(attIndex), attIndex, null);
            // Each value is a one-byte type marker from 1 to 8 followed by its payload; a boolean
            // payload is the byte 1 or 0.
            if (attValue instanceof Boolean) {
                dataStream.write(1);
                dataStream.write(((Boolean) attValue).booleanValue() ? 1 : 0);
            } else if (attValue instanceof Byte) {
                dataStream.write(2);
                dataStream.writeByte(((Byte) attValue).byteValue());
            } else if (attValue instanceof Short) {
                dataStream.write(3);
                dataStream.writeShort(((Short) attValue).shortValue());
            } else if (attValue instanceof Integer) {
                dataStream.write(4);
                dataStream.writeInt(((Integer) attValue).intValue());
            } else if (attValue instanceof Long) {
                dataStream.write(5);
                dataStream.writeLong(((Long) attValue).longValue());
            } else if (attValue instanceof Float) {
                dataStream.write(6);
                dataStream.writeFloat(((Float) attValue).floatValue());
            } else if (attValue instanceof Double) {
                dataStream.write(7);
                dataStream.writeDouble(((Double) attValue).doubleValue());
            } else if (attValue instanceof String) {
                dataStream.write(8);
                String str = (String) attValue;
                // A string payload is a presence byte followed by the UTF-encoded text.
                dataStream.writeByte(str == null ? (byte) 0 : (byte) 1);
                if (str != null) {
                    dataStream.writeStringUTF(str);
                }
            } else {
                // A null value, or any type not listed, is written as marker 0 with no payload,
                // which is the null convention readers test for.
                dataStream.write(0);
            }
        }
    }

    /**
     * Write one coordinate.
     *
     * @param dataStream item stream
     * @param coordinate coordinate
     * @param writeZ true to write altitude
     * @param writeM true to write measure
     * @throws Exception
     */
    private static void writeCoordinate(ItemOutput dataStream, Coordinate coordinate, boolean writeZ, boolean writeM) throws Exception{
        // X and Y are always written; Z and M only by flag, so each coordinate is 16, 24 or 32
        // bytes.
        double x = coordinate.getX(), y = coordinate.getY(), z , m=0;
        dataStream.writeDouble(x);
        dataStream.writeDouble(y);
        if(writeZ) {
            z = coordinate.getZ();
            dataStream.writeDouble(z);
        }
        if(writeM) {
            // The measure is the coordinate component named "m", which may be any object.
            Object om = coordinate.getComponent("m");
            if(om instanceof Number) {
                //Get the measure.
                m = ((Number) om).doubleValue();
            } else {
                //Convert the measure value to double.
                m = Numbers.getDouble(om+"", 0.0);
            }
            // M is always written when writeM is set, even if the component is missing, so the
            // coordinate width stays fixed.
            dataStream.writeDouble(m);
        }
    }

    /**
     * Write one spatial object (Point or SPath).
     *
     * @param dataStream item stream
     * @param spatialObject object to write
     * @param writeZ true to write altitude
     * @param writeM true to write measure
     * @throws Exception
     */
    private static void writeSpatialObject(ItemOutput dataStream, SpatialObject spatialObject, boolean writeZ, boolean writeM) throws Exception {
        if(spatialObject instanceof SpatialPoint) {
            SpatialPoint pt = (SpatialPoint)spatialObject;
            // A point is its coordinate count followed by that many coordinates.
            int ordinateCount = pt.getCoordinateCount();

            //Writing the ordinate count
            dataStream.writeInt(ordinateCount);

            for(int i=0; i<ordinateCount; i++) {
                writeCoordinate(dataStream, pt.getCoordinate(i), writeZ, writeM);
            }
        }
        else if(spatialObject instanceof SpatialPath) {
            SpatialPath sp = (SpatialPath)spatialObject;
            // Write path segments.
            SPath path = sp.getPath();
            // The segment count is written first, and the loop then takes exactly that many
            // segments from the iterator.
            int segCount = path.getSegmentCount();
            SegmentIterator it = path.getSegmentIterator();
            Segment seg;

            // Write segment count
            dataStream.writeInt(segCount);

            // Write segments
            int in;
            for (int i = 0; i < segCount; i++) {
                // Write segment
                seg = it.next();

                // Type
                dataStream.writeByte((byte) seg.getType());

                // ordinates
                in = seg.getCoordinateCount();

                // The coordinate count comes from each segment itself, and no winding rule is
                // written before the segments.
                for (int j = 0; j < in; j++) {
                    writeCoordinate(dataStream, seg.getCoordinate(j), writeZ, writeM);
                }
            }
            //Write the ending byte
            dataStream.writeByte((byte)0);
        }
        else {
            // Only points and paths have a layout; any other geometry aborts the write.
            throw new RuntimeException("ObjectWriter1 : Cannot store spatial object of type " + spatialObject.getClass().getName());
        }
    }

    /**
     * Write object.
     */
    static void writeObject(ItemOutput dataStream, ModelDefinition modelDefinition,
                            SpatialInformationObject informationObject,
                            boolean writeZ, boolean writeM) throws Exception {
        AttributeSet attributeSet;
        AttributeSetDefinition setDefinition;

        // Write object id
        dataStream.writeInt((int) informationObject.getObjectId());

        // Write an entry for each attribute set in information object, each must have a definition.
        int setCount = informationObject.getAttributeSetCount();
        dataStream.writeInt(setCount);
        for (int setIndex = 0; setIndex < setCount; setIndex++) {
            attributeSet = informationObject.getAttributeSetAt(setIndex);
            // The definition is found by id. The model's order does not matter here, because the
            // sets are written in the information object's order.
            setDefinition = modelDefinition.findAttributeSetId(attributeSet.getSetDefinitionId());
            if (setDefinition != null) {
                writeAttributeSet(dataStream, informationObject, setDefinition, attributeSet);
            } else {
                // Throwing here leaves the stream holding the object id and any earlier sets
                // already written.
                throw new RuntimeException("ObjectWriter1 : Definition of attribute set " + attributeSet + " not found in model " + modelDefinition);
            }
        }

        //Write two zero integers after the attribute sets
        dataStream.writeInt(0);
        // Two zero ints always separate the attribute block from the geometry.
        dataStream.writeInt(0);

        // Write spatial
        writeSpatialObject(dataStream, informationObject.getSpatialObject(), writeZ, writeM);
    }

}
