/*
 * Decodes one stored information object from an ItemInput: a long object id, then the attribute
 * sets, then the geometry. Each part is either built or skipped, and skipping must consume exactly
 * the bytes that reading would, so the stream stays aligned for whatever is read next. readObject
 * drives the work. It maps each stored definition id to a model index with findAttributeSetIndex,
 * uses that index to pick a row of setFlags, and hands the geometry to readSpatialObject or
 * skipSpatialObject according to the model's spatial object type. An optional bounds test can
 * discard an object after its geometry has been read.
 */
package com.torvibex.orbitx.driver.ovf;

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

import java.util.ArrayList;
import java.util.List;

/**
 * ObjectReader4 reads objects written using OVF version 4 specification.
 * === Spatial object (either a path or a point) ===
 * - Data: the spatial object type of the model definition determines the read method
 * <p/>
 * - SpatialPoint
 * - Point count : Integer (-1 indicates a null point)
 *      - Point 0 X Y : Double Double (Optionally Z Double, and other double)
 *      - Point 1 X Y : Double Double (Optionally Z Double, and other double)
 * <p/>
 * - SpatialLines
 * - Path Winding rule : Byte (-1 indicates security bytes following)
 * - Segment count : Integer
 *      - Segment 1 Type : Byte
 *          - Coordinate 0 X Y : Double Double (Optionally Z Double, and other double)
 *          - Coordinate 1 ...
 *      - Segment 2 ...
 */
final class ObjectReader4 {

    /**
     * Private constructor.
     */
    private ObjectReader4() {
    }

    /**
     * Skip an attribute of a given 'type'.
     *
     * @param dataStream input item stream
     * @param type expected attribute type
     * @throws Exception
     */
    private static void skipAttribute(ItemInput dataStream, int type) throws Exception {
        // The leading byte is the stored type marker. Only zero is tested here; a non-zero marker
        // is not compared with the expected type, so the definition's type alone decides how many
        // bytes are skipped.
        byte marker = dataStream.readByte();

        // A zero marker means null value.
        if (marker == 0) {
            return;
        }

        // Type codes match readObject: 1 (boolean) and 2 (byte) both take one byte, then 3 short,
        // 4 int, 5 long, 6 float, 7 double and 8 string.
        switch (type) {
            case 1:
                dataStream.skipByte();
                break;
            case 2:
                dataStream.skipByte();
                break;
            case 3:
                dataStream.skipShort();
                break;
            case 4:
                dataStream.skipInt();
                break;
            case 5:
                dataStream.skipLong();
                break;
            case 6:
                dataStream.skipFloat();
                break;
            case 7:
                dataStream.skipDouble();
                break;
            case 8:
                dataStream.skipString();
                break;
            default:
                // An unknown type cannot be sized, so the stream position would be lost; failing
                // here stops later reads from running misaligned.
                throw new IllegalArgumentException("ObjectReader4 : Cannot skip attribute of type " + marker);
        }
    }

    /**
     * Get the index of an attribute set with a given id.
     *
     * @param modelDefinition model definition
     * @param id id to find
     * @return index of attribute set
     * @throws Exception
     */
    private static int findAttributeSetIndex(ModelDefinition modelDefinition, long id) throws Exception {
        // A linear scan in definition order. The returned position indexes both getAttributeSet
        // and the rows of readObject's setFlags.
        for (int index = 0; index < modelDefinition.getAttributeSetCount(); index++) {
            AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(index);
            if (Numbers.compareLong(attributeSetDefinition.getId(), id) == 0) {
                return index;
            }
        }
        // A stored id with no matching definition is fatal, because the number and types of the
        // attributes to consume come only from the definition.
        throw new RuntimeException("ObjectReader4 : Attribute set definition " + id + " not found");
    }


    /**
     * Skip attribute sets.
     *
     * @param dataStream item stream
     * @param modelDefinition model definition used to find the set definitions
     * @throws Exception
     */
    private static void skipAttributeSets(ItemInput dataStream, ModelDefinition modelDefinition) throws Exception {
        AttributeSetDefinition setDefinition;
        int setCount, setIndex, index, attributeCount;

        // A negative count makes the loop run zero times here, whereas readObject rejects it.
        setCount = dataStream.readInt();
        for (setIndex = 0; setIndex < setCount; setIndex++) {
            // The first long of each stored set is its definition id.
            index = findAttributeSetIndex(modelDefinition, dataStream.readLong());
            setDefinition = modelDefinition.getAttributeSet(index);
            // Skip the set id and the stored attribute count
            dataStream.skipLong();
            // The stored attribute count is read and discarded. The definition's size drives the
            // loop below, so the two are assumed equal, as readObject checks.
            dataStream.readInt();

            attributeCount = setDefinition.size();
            for (int i = 0; i < attributeCount; i++) {
                // Each value is skipped according to its definition type, not its stored marker.
                skipAttribute(dataStream, setDefinition.get(i).getType());
            }
        }
    }

    /**
     * Read a coordinate.
     *
     * @param dataStream item stream
     * @param model coordinate mdoel
     * @param inZ true if coordinates have altitude
     * @param inM true if coordinates have measure
     * @return coordinate
     * @throws Exception
     */
    private static Coordinate readCoordinate(ItemInput dataStream, CoordinateModel model, boolean inZ, boolean inM) throws Exception {
        // Order is X, Y, then Z only when inZ, then M only when inM. With inZ true and inM false,
        // three doubles (24 bytes) are consumed. skipCoordinate must follow the same order.
        double x = dataStream.readDouble();
        double y = dataStream.readDouble();
        double z = inZ ? dataStream.readDouble() : 0;
        double m = inM ? dataStream.readDouble() : 0;
        // The coordinate is built from X and Y alone, and Z and M are set only when present, so a
        // 2D coordinate never receives the placeholder zeros.
        Coordinate toReturn = model.createXY(x,y);
        if(inZ) {
            toReturn.setZ(z);
        }

        if(inM) {
            toReturn.setM(m);
        }
        return toReturn;
    }

    /**
     * Skip coordinate : Just skip X, Y, Z and M.
     * @param dataStream item stream
     * @param inZ true if coordinates have altitude
     * @param inM true if coordinates have measure
     * @throws Exception
     */
    private static void skipCoordinate(ItemInput dataStream, boolean inZ, boolean inM) throws Exception {
        // Consumes the same two to four doubles as readCoordinate; with both flags true that is
        // four doubles, or 32 bytes.
        dataStream.skipDouble();
        dataStream.skipDouble();
        if(inZ){
            dataStream.skipDouble();
        }
        if(inM){
            dataStream.skipDouble();
        }
    }

    /***
     * Read path
     * @param dataStream item stream
     * @return Path
     */
    private static SpatialPath readSpatialPath(ItemInput dataStream, CoordinateModel coordinateModel, boolean inZ, boolean inM, int geometryType) throws Exception {
        // read() yields an unsigned value from 0 to 255, so a stored byte of -1 arrives here as
        // 255.
        int windingRule = dataStream.read();

        //empty object
        if (windingRule == 255) {
            //Reading security bytes
            int a = dataStream.read();
            // A null path is four 0xFF bytes: the winding byte plus these three.
            int b = dataStream.read();
            int c = dataStream.read();

            //If a != 255 || b != 255 || c != 255 -> error
            if(a != 255 || b != 255 || c != 255) {
                // Any other trio means the stream is not positioned on a valid path.
                throw new RuntimeException("ObjectReader4 : Expected -1 null path marker");
            }
            else {
                // The caller gets a null geometry; readObject drops it when bounds are given.
                return null;
            }
        }

        // The winding rule is set on the new path before any segment is added.
        SPath path = new SPath(coordinateModel);
        // One three-slot buffer is reused for every segment. Each pass overwrites only the first
        // coordCount slots, which createSegment then receives with offset 0.
        Coordinate[] coordinates = new Coordinate[3];

        //Initialise a empty path
        path.setWindingRule(windingRule);

        //Reading the number of segements
        int segmentCount = dataStream.readInt();

        for(int i=0; i<segmentCount; i++) {
            //Read the segment type
            byte segType = dataStream.readByte();
            // Coordinates are read before the segment is built, so the stream stays aligned even
            // if building the segment fails.
            int coordCount = SegmentUtil.getTypeCoordinateCount(segType);

            for(int j=0; j<coordCount; j++) {
                coordinates[j] = readCoordinate(dataStream, coordinateModel, inZ, inM);
            }

            //Add a new segment
            try {
                path.addSegment(SegmentUtil.createSegment(segType, coordinates, 0));
            } catch (Exception ex) {
                // A segment that cannot be added is logged and dropped, and reading goes on, since
                // its coordinates were already consumed.
                Message.printError("ObjectReader4", ex,"Error while adding segment to path");
            }
        }
        // Geometry type 2 builds an area, any other a line
        if(geometryType == 2) {
            // geometryType comes from the model's getSpatialGeometry. An area and a line wrap the
            // same kind of path, so they differ only in this wrapper.
            return new SpatialArea(path);
        }
        return new SpatialLine(path);
    }

    /***
     * Read spatial object : Create SpatialPoint or SpatialArea / SpatialLines
     * @param dataStream item stream
     * @param modelDefinition model definition
     * @param inZ true if coordinates have altitude
     * @param inM true if coordinates have measure
     * @return spatial object
     * @throws Exception
     */
    private static SpatialObject readSpatialObject(ItemInput dataStream, ModelDefinition modelDefinition, boolean inZ, boolean inM) throws Exception {
        // The layout is chosen by the model's declared type, not by any tag in the stream, so
        // writer and reader must use the same model.
        int type = modelDefinition.getSpatialObjectType();

        switch (type) {
            case SpatialPoint.TYPE:
                CoordinateModel coordinateModel = modelDefinition.getCoordinateModel();
                Coordinate[] ordinates;

                //Read number of points
                int nbOrdinates = dataStream.readInt();

                //Null point marker
                if(nbOrdinates == -1) return null;

                // Only -1 has a meaning. Any other negative count is rejected before anything is
                // read.
                if(nbOrdinates < 0) {
                    throw new IllegalArgumentException("ObjectReader4 : Invalid point count " + nbOrdinates);
                }

                List<Coordinate> ordinateList = new ArrayList<Coordinate>();
                for(int i=0; i < nbOrdinates; i++) {
                    ordinateList.add(readCoordinate(dataStream, coordinateModel, inZ, inM));
                }
                ordinates = ordinateList.toArray(new Coordinate[ordinateList.size()]);
                // The point keeps all coordinates in stream order; a count of zero yields a point
                // with an empty array.
                return new SpatialPoint(coordinateModel, ordinates);
            case SpatialLine.TYPE:
            case SpatialArea.TYPE:
                // Lines and areas share one layout, so both cases go to readSpatialPath, which
                // picks the wrapper.
                return readSpatialPath(dataStream, modelDefinition.getCoordinateModel(), inZ, inM, modelDefinition.getSpatialGeometry());
            default:
                throw new RuntimeException("ObjectReader4 : Cannot read spatial objects of type " + type);
        }
    }

    /***
     * Skip a spatial object.
     * @param dataStream Item stream
     * @param modelDefinition model definition
     * @param inZ true if coordinates have altitude
     * @param inM true if coordinates have measure
     */
    private static void skipSpatialObject(ItemInput dataStream, ModelDefinition modelDefinition, boolean inZ, boolean inM) throws Exception {
        // Mirrors readSpatialObject byte for byte but builds nothing.
        int type = modelDefinition.getSpatialObjectType();

        switch (type) {
            case SpatialPoint.TYPE:
                CoordinateModel coordinateModel = modelDefinition.getCoordinateModel();

                //Read number of points
                int nbOrdinates = dataStream.readInt();

                // A null-point count of -1 makes this loop run zero times, which fits a null point
                // having no coordinates.
                for(int i=0; i < nbOrdinates; i++) {
                    skipCoordinate(dataStream, inZ, inM);
                }
                break;
            case SpatialLine.TYPE:
            case SpatialArea.TYPE:
                coordinateModel = modelDefinition.getCoordinateModel();

                //Read winding rule.
                int windingRule = dataStream.read();

                //A winding rule of 255 marks a null path.
                if(windingRule == 255) {
                    //Reading security bytes : skip it
                    dataStream.skipByte();
                    // The three marker bytes after 255 are consumed but not checked, unlike in
                    // readSpatialPath.
                    dataStream.skipByte();
                    dataStream.skipByte();
                    return;
                }
                else {
                    //Reading the number of segments
                    int segmentCount = dataStream.readInt();

                    // Each segment is a type byte followed by the number of coordinates that
                    // SegmentUtil gives for that type, as in readSpatialPath.
                    for(int i=0; i<segmentCount; i++) {
                        //Read the segment type
                        byte segType = dataStream.readByte();
                        int coordCount = SegmentUtil.getTypeCoordinateCount(segType);

                        for(int j=0; j<coordCount; j++) {
                            skipCoordinate(dataStream, inZ, inM);
                        }
                    }
                }
                // The switch ends with the stream just past the geometry, which is the end of this
                // object's data.
                break;
            default:
                throw new RuntimeException("ObjectReader4 : Cannot read spatial objects of type " + type);
        }
    }

    /**
     * Read/skip an information object
     * The information object is read and checked to overlap the bounds if the
     * bounds are not null.
     *
     * @param bounds read information object if not null the object bounds are iontersects bounds.
     * @param dataStream item inpu tto read from
     * @param modelDefinition model definition used to read data carried by the item stream
     * @param readObject if true read object geometry.
     * If false geometry is skipped.
     * @param inZ true if the coordinate model has altitude dimension
     * @param inM true if the coordinate model has mesure dimension
     * @param readAttributes True to read attributes if false to skip them
     * @param setFlags choose which attribute set to read and which one to skip
     * @throws Exception
     */
    static SpatialInformationObject readObject(SpatialBounds bounds, ItemInput dataStream,
                                               ModelDefinition modelDefinition,
                                               boolean readObject, boolean inZ, boolean inM,
                                               boolean readAttributes, boolean[][] setFlags)
            throws Exception {
        // The object id is always the first field and is read even when everything else is
        // skipped.
        long objectId = dataStream.readLong();
        AttributeSetDefinition setDefinition;
        // Stays null when attributes are skipped, so the returned object then carries no sets.
        AttributeSet[] attributeSets = null;

        // Read attribute sets
        if (readAttributes) {
            int setCount = dataStream.readInt();
            // A negative set count is rejected here, before any set is read.
            if (setCount < 0) {
                throw new IllegalArgumentException("ObjectReader4 : Invalid attribute set count " + setCount);
            }
            List<AttributeSet> attributeSetList = new ArrayList<AttributeSet>();
            for (int setIndex = 0; setIndex < setCount; setIndex++) {
                // The definition id that opens each set is resolved to a model index.
                int index = findAttributeSetIndex(modelDefinition, dataStream.readLong());
                setDefinition = modelDefinition.getAttributeSet(index);
                // setFlags is indexed by the definition's position in the model, then by attribute
                // position. A true entry reads the value and a false entry skips it, so each row
                // needs at least setDefinition.size() entries.
                boolean[] flags = setFlags[index];

                //Read the set id
                long setId = dataStream.readLong();

                // Read attributes
                int attributeCount = dataStream.readInt();
                // Reading requires the stored count to equal the definition size, because values
                // are interpreted by position against the definition.
                if (attributeCount != setDefinition.size()) {
                    throw new IllegalArgumentException("ObjectReader4 : Attribute row size " + attributeCount +
                            " does not match definition size " + setDefinition.size());
                }

                // Skipped attributes are left null in this array, so they look the same as stored
                // nulls.
                Object[] attributes = new Object[attributeCount];

                for (int attIndex = 0; attIndex < attributeCount; attIndex++) {
                    if (flags[attIndex]) {
                        int type = setDefinition.get(attIndex).getType();
                        byte marker;
                        Object attValue;

                        // A zero marker carries no payload, so nothing more is read for a null.
                        marker = dataStream.readByte();
                        // A zero marker means null value.
                        if (marker == 0) {
                            attValue = null;
                        } else if (marker != type) {
                            // A non-zero marker that differs from the definition type is fatal,
                            // since the payload width would be unknown.
                            throw new RuntimeException("ObjectReader4 : Attribute value type " + marker +
                                    "' does not match definition type " + type);
                        } else {
                            switch (type) {
                                case 1:
                                    // Any non-zero byte decodes as true.
                                    attValue = dataStream.readByte() == 0 ? Boolean.FALSE : Boolean.TRUE;
                                    break;
                                case 2:
                                    // Types 2 to 7 read a payload of the matching primitive width
                                    // and box it.
                                    attValue = new Byte(dataStream.readByte());
                                    break;
                                case 3:
                                    attValue = new Short(dataStream.readShort());
                                    break;
                                case 4:
                                    attValue = new Integer(dataStream.readInt());
                                    break;
                                case 5:
                                    attValue = new Long(dataStream.readLong());
                                    break;
                                case 6:
                                    attValue = new Float(dataStream.readFloat());
                                    break;
                                case 7:
                                    attValue = new Double(dataStream.readDouble());
                                    break;
                                case 8:
                                    // Type 8 reads a string through the ItemInput string format,
                                    // the same one skipString consumes.
                                    attValue = dataStream.readString();
                                    break;
                                default:
                                    throw new IllegalArgumentException("ObjectReader4 : Cannot create attribute of type " + marker);
                            }
                        }
                        attributes[attIndex] = attValue;
                    } else {
                        skipAttribute(dataStream, setDefinition.get(attIndex).getType());
                    }
                }
                // The set is built with the definition's id and the set id read from the stream,
                // in stream order.
                attributeSetList.add(new AttributeSet(setDefinition.getId(), setId, attributes));
            }
            // The array keeps the order in which the sets were stored, not the model's order.
            attributeSets = attributeSetList.toArray(new AttributeSet[attributeSetList.size()]);
        } else {
            // Even when skipping, the whole attribute block must be consumed so that the geometry
            // starts at the right byte.
            skipAttributeSets(dataStream, modelDefinition);
        }

        SpatialObject spatialObject = null;

        if(readObject) {
            spatialObject = readSpatialObject(dataStream, modelDefinition, inZ, inM);
            // The bounds filter applies only when geometry is read, and then a null geometry is
            // also rejected. With bounds null, a null geometry is returned as is.
            if(bounds != null && (spatialObject == null || !spatialObject.hasOverlap(bounds))) {
                return null;
            }
        }
        else {
            // When geometry is skipped, bounds are not consulted and the object comes back with a
            // null spatial object.
            skipSpatialObject(dataStream, modelDefinition, inZ, inM);
        }
        // The object is assembled only after both blocks are consumed, so a caller can read the
        // next object straight away.
        SpatialInformationObject toReturn = new SpatialInformationObject(objectId, spatialObject, attributeSets);
        return toReturn;
    }
}
