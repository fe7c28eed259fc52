/*
 * Decodes the object records of an OVT file in the layout ObjectWriter produces, one record part
 * per call. readSpatialObject reads the geometry after each spatial-section identifier,
 * readAttributeSets reads the sets after each attribute-section identifier, and readBounds reads
 * stored bounds. Each method consumes exactly the bytes of its part even when the caller asks for
 * nothing, so the input stays aligned on the next record. Format errors, such as a type tag or
 * attribute count that disagrees with the model definition, throw rather than being skipped.
 */
package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;

/**
 * Helper class to read the objects of an OVT file, in the layout ObjectWriter writes. The
 * identifier in front of each record is read by BlockReader.
 */
final class ObjectReader {

	/**
	 * Reads bounds written as six doubles (min x, y, z, then max x, y, z). Bounds that were not
	 * valid are written with a minimum above the maximum and come back as empty bounds.
	 */
	static SpatialBounds readBounds(ItemInput input) throws Exception {
		double minX = input.readDouble();
		double minY = input.readDouble();
		double minZ = input.readDouble();
		double maxX = input.readDouble();
		double maxY = input.readDouble();
		double maxZ = input.readDouble();
		// Only the x range is tested: an invalid box stored with minX 1 and maxX 0 returns empty
		// bounds, while y and z are not checked.
		if (minX > maxX) return new SpatialBounds();
		return SpatialBounds.fromXYZ(minX, minY, minZ, maxX, maxY, maxZ);
	}

	/** Reads a coordinate, or skips it when model is null. */
	private static Coordinate readCoordinate(ItemInput input, CoordinateModel model,
			boolean hasZ, boolean hasM) throws Exception {
		if (model == null) {
			// Each component is an 8-byte double, so a coordinate with z and no m skips 24 bytes.
			input.skipBytes(8 * (2 + (hasZ ? 1 : 0) + (hasM ? 1 : 0)));
			return null;
		}
		// Java evaluates arguments left to right, so x is read before y, in the order ObjectWriter
		// wrote them.
		Coordinate coordinate = model.createXY(input.readDouble(), input.readDouble());
		if (hasZ) coordinate.setZ(input.readDouble());
		if (hasM) coordinate.setM(input.readDouble());
		return coordinate;
	}

	/**
	 * Reads the geometry of an object, or skips it (returning null) when readSpatial is false.
	 * A missing geometry is also returned as null.
	 */
	static SpatialObject readSpatialObject(ItemInput input, ModelDefinition modelDefinition,
			boolean readSpatial, boolean hasZ, boolean hasM) throws Exception {
		CoordinateModel model = readSpatial ? modelDefinition.getCoordinateModel() : null;
		int type = modelDefinition.getSpatialObjectType();
		if (type == SpatialPoint.TYPE) {
			int count = input.readInt();
			// -1 is the null geometry that ObjectWriter writes; any other negative count is
			// treated as corrupt.
			if (count == -1) return null;
			if (count < 0)
				throw new IllegalArgumentException("ObjectReader : Invalid point count " + count);
			Coordinate[] coordinates = new Coordinate[count];
			for (int i = 0; i < count; i++)
				coordinates[i] = readCoordinate(input, model, hasZ, hasM);
			return readSpatial ? new SpatialPoint(model, coordinates) : null;
		}
		// Lines and areas are stored in models of the path type
		int windingRule = input.read();
		// A null geometry is the int -1, whose four bytes are all 255. That is why 255 never
		// stands for a winding rule here and why all three remaining bytes must match.
		if (windingRule == 255) {
			if (input.read() != 255 || input.read() != 255 || input.read() != 255)
				throw new RuntimeException("ObjectReader : Expected -1 null path marker");
			return null;
		}
		SPath path = readSpatial ? new SPath(model) : null;
		if (path != null) path.setWindingRule(windingRule);
		// One array is reused for every segment, so no segment type may need more than three
		// coordinates.
		Coordinate[] coordinates = new Coordinate[3];
		int segmentCount = input.readInt();
		for (int i = 0; i < segmentCount; i++) {
			byte segmentType = input.readByte();
			int coordinateCount = SegmentUtil.getTypeCoordinateCount(segmentType);
			for (int j = 0; j < coordinateCount; j++)
				coordinates[j] = readCoordinate(input, model, hasZ, hasM);
			// Coordinates are consumed even when skipping, to keep the input on the next segment.
			if (path == null) continue;
			try {
				path.addSegment(SegmentUtil.createSegment(segmentType, coordinates, 0));
			}
			catch (Exception exc) {
				// A segment that cannot be added is logged and left out, and the rest of the path
				// is still read.
				Message.printError("ObjectReader", exc, "Error while adding segment to path");
			}
		}
		if (path == null) return null;
		// Geometry 2 (or a model of the area type) gives an area, any other a line
		if (type == SpatialArea.TYPE || modelDefinition.getSpatialGeometry() == 2)
			return new SpatialArea(path);
		return new SpatialLine(path);
	}

	/** Reads an attribute value of a type, or skips it when read is false. */
	private static Object readValue(ItemInput input, int type, boolean read) throws Exception {
		int tag = input.readByte();
		// A zero tag is a null value
		if (tag == 0) return null;
		// The stored tag must equal the definition type; null (tag 0) is accepted for every type.
		if (tag != type)
			throw new RuntimeException("ObjectReader : Attribute value type " + tag +
					" does not match definition type " + type);
		switch (type) {
			// Fixed-size values are always decoded to move past them; only strings are really
			// skipped when read is false.
			case 1: return (input.readByte() != 0) ? Boolean.TRUE : Boolean.FALSE;
			case 2: return Byte.valueOf(input.readByte());
			case 3: return Short.valueOf(input.readShort());
			case 4: return Integer.valueOf(input.readInt());
			case 5: return Long.valueOf(input.readLong());
			case 6: return Float.valueOf(input.readFloat());
			case 7: return Double.valueOf(input.readDouble());
			case 8:
				if (read) return input.readString();
				input.skipString();
				return null;
			default:
				throw new IllegalArgumentException("ObjectReader : Cannot read attribute of type " + type);
		}
	}

	/**
	 * Reads the attribute sets of an object. When readAttributes is false they are only skipped
	 * and null is returned; otherwise attributes outside the masks (one per set of the model)
	 * are left null.
	 */
	static AttributeSet[] readAttributeSets(int version, ItemInput input,
			ModelDefinition modelDefinition, boolean readAttributes,
			boolean[][] attributeMasks) throws Exception {
		int setCount = input.readInt();
		if (setCount < 0)
			throw new IllegalArgumentException("ObjectReader : Invalid attribute set count " + setCount);
		AttributeSet[] sets = new AttributeSet[setCount];
		for (int i = 0; i < setCount; i++) {
			// Version 1 files store the definition id as a short and the set id as an int; version
			// 2 and later store both as longs, matching ObjectWriter.
			long definitionId = (version >= 2) ? input.readLong() : Numbers.intToLong(input.readShort());
			long setId = (version >= 2) ? input.readLong() : Numbers.intToLong(input.readInt());
			// The set is matched to the model by definition id, so the mask row used below is the
			// definition's position in the model, not the set's position in the record.
			int index = modelDefinition.indexOfAttributeSetId(definitionId);
			if (index < 0)
				throw new RuntimeException("ObjectReader : Attribute set definition " + definitionId + " not found");
			AttributeSetDefinition setDefinition = modelDefinition.getAttributeSet(index);
			int attributeCount = input.readInt();
			// A row length other than the definition size throws, since the values could not be
			// matched to attributes.
			if (attributeCount != setDefinition.size())
				throw new IllegalArgumentException("ObjectReader : Attribute row size " + attributeCount +
						" does not match definition size " + setDefinition.size());
			Object[] values = new Object[attributeCount];
			for (int j = 0; j < attributeCount; j++) {
				// attributeMasks is only read when readAttributes is true, so it may be null
				// otherwise.
				boolean read = readAttributes && attributeMasks[index][j];
				Object value = readValue(input, setDefinition.get(j).getType(), read);
				if (read) values[j] = value;
			}
			sets[i] = new AttributeSet(definitionId, setId, values);
		}
		return readAttributes ? sets : null;
	}

	/** Prevent creation. */
	private ObjectReader() {
	}
}
