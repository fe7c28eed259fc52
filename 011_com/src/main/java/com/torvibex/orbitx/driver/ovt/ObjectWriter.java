/*
 * Encodes one object at a time as a spatial record and an attribute record, in the layout
 * ObjectReader decodes. writeObject builds both records in caller-supplied buffers through
 * writeIdentifier, writeSpatialObject and writeAttributeSets. Only then does it copy them to the
 * two section outputs, so the buffers are reused across objects and the sections always receive
 * whole records. The version passed in chooses the width of identifiers and set ids, and it must
 * match the version later given to ObjectReader.
 */
package com.torvibex.orbitx.driver.ovt;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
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
import com.torvibex.tool.itemio.ByteArrayOutput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.mutable.Mutable;

/**
 * Helper class to write the objects of an OVT file.
 * <p>Each object has a record in the spatial section (identifier, then geometry) and one in the
 * attribute section (identifier, then attribute sets). Identifiers are longs from version 2 and
 * ints before. The geometry and attribute layouts are those of OVF version 4: a missing geometry
 * is written as the int -1, paths start with their winding rule byte, and each attribute value is
 * a type tag (0 for null) followed by its value.</p>
 */
final class ObjectWriter {

	/** Writes an identifier in the width of the version. */
	private static void writeIdentifier(int version, ItemOutput output, long id) throws Exception {
		// Before version 2 the cast keeps only the low 32 bits of the identifier.
		if (version >= 2) output.writeLong(id);
		else output.writeInt((int) id);
	}

	/** Writes x and y, then z and m when the model has them (a missing m is written as 0). */
	private static void writeCoordinate(ItemOutput output, Coordinate coordinate,
			boolean hasZ, boolean hasM) throws Exception {
		output.writeDouble(coordinate.getX());
		output.writeDouble(coordinate.getY());
		// ObjectReader expects exactly these components in this order, so hasZ and hasM must match
		// the flags used when reading.
		if (hasZ) output.writeDouble(coordinate.getZ());
		if (hasM) {
			Number m = coordinate.getComponent("m");
			output.writeDouble(m == null ? 0 : m.doubleValue());
		}
	}

	/** Writes the geometry of an object. */
	private static void writeSpatialObject(ItemOutput output, ModelDefinition modelDefinition,
			SpatialObject spatialObject, boolean hasZ, boolean hasM) throws Exception {
		// The geometry must suit the model: a point model takes only SpatialPoint and any other
		// model only SpatialPath; anything else reaches the exception below.
		if (spatialObject == null) {
			// Read back as a point count of -1, or as the path marker 255 and three bytes 255
			output.writeInt(-1);
		}
		else if (modelDefinition.getSpatialObjectType() == SpatialPoint.TYPE &&
				spatialObject instanceof SpatialPoint) {
			SpatialPoint point = (SpatialPoint) spatialObject;
			int coordinateCount = point.getCoordinateCount();
			output.writeInt(coordinateCount);
			for (int i = 0; i < coordinateCount; i++)
				writeCoordinate(output, point.getCoordinate(i), hasZ, hasM);
		}
		else if (modelDefinition.getSpatialObjectType() != SpatialPoint.TYPE &&
				spatialObject instanceof SpatialPath) {
			SPath path = ((SpatialPath) spatialObject).getPath();
			int windingRule = path.getWindingRule();
			// 255 is refused because ObjectReader takes a first byte of 255 as the null geometry
			// marker.
			if (windingRule == 255)
				throw new RuntimeException("ObjectWriter : Invalid winding rule value: " + windingRule);
			output.writeByte((byte) windingRule);
			int segmentCount = path.getSegmentCount();
			// The count is written first, and the iterator is then advanced exactly that many
			// times.
			output.writeInt(segmentCount);
			SegmentIterator iterator = path.getSegmentIterator();
			for (int i = 0; i < segmentCount; i++) {
				Segment segment = iterator.next();
				// ObjectReader takes the coordinate count from the type alone, so
				// getCoordinateCount must agree with SegmentUtil.getTypeCoordinateCount for that
				// type.
				output.writeByte((byte) segment.getType());
				for (int j = 0; j < segment.getCoordinateCount(); j++)
					writeCoordinate(output, segment.getCoordinate(j), hasZ, hasM);
			}
		}
		else {
			throw new RuntimeException("ObjectWriter : Model " + modelDefinition.getId() +
					" (type " + modelDefinition.getSpatialObjectType() +
					") cannot store spatial objects of type " + spatialObject.getClass().getName());
		}
	}

	/** Writes the attribute sets of an object, for the stored set definitions only. */
	private static void writeAttributeSets(int version, ItemOutput output,
			ModelDefinition modelDefinition, AttributeSetDefinition[] setDefinitions,
			SpatialInformationObject object) throws Exception {
		// The set count comes first, so a first pass counts the sets
		int setCount = 0;
		// getAttributeSets is called again below and must return the same number of sets, or the
		// written count would not match the records.
		for (int i = 0; i < setDefinitions.length; i++)
			setCount += object.getAttributeSets(null, modelDefinition, setDefinitions[i]).length;
		output.writeInt(setCount);
		for (int i = 0; i < setDefinitions.length; i++) {
			AttributeSetDefinition setDefinition = setDefinitions[i];
			AttributeSet[] sets = object.getAttributeSets(null, modelDefinition, setDefinition);
			for (int j = 0; j < sets.length; j++) {
				if (version >= 2) {
					output.writeLong(sets[j].getSetDefinitionId());
					output.writeLong(sets[j].getSetId());
				}
				else {
					// Version 1 narrows the definition id to a short and the set id to an int.
					output.writeShort((short) sets[j].getSetDefinitionId());
					output.writeInt((int) sets[j].getSetId());
				}
				int attributeCount = setDefinition.size();
				// The count always equals the definition size, which ObjectReader checks against
				// the model.
				output.writeInt(attributeCount);
				for (int k = 0; k < attributeCount; k++) {
					AttributeDefinition definition = setDefinition.get(k);
					Object value = sets[j].getObjectAt(object, setDefinition, definition, k, null);
					// Mutable holders are unwrapped so that their primitive value gets a tag
					// below.
					if (value instanceof Mutable) value = ((Mutable) value).getPrimitiveValue();
					definition.checkTypeCompatibility(value);
					if (value instanceof Boolean) {
						// Each value starts with a one-byte type tag from 1 to 8, the number
						// ObjectReader compares with the definition type; a boolean then follows
						// as a byte 1 or 0.
						output.write(1);
						output.write(((Boolean) value).booleanValue() ? 1 : 0);
					} else if (value instanceof Byte) {
						output.write(2);
						output.writeByte(((Byte) value).byteValue());
					} else if (value instanceof Short) {
						output.write(3);
						output.writeShort(((Short) value).shortValue());
					} else if (value instanceof Integer) {
						output.write(4);
						output.writeInt(((Integer) value).intValue());
					} else if (value instanceof Long) {
						output.write(5);
						output.writeLong(((Long) value).longValue());
					} else if (value instanceof Float) {
						output.write(6);
						output.writeFloat(((Float) value).floatValue());
					} else if (value instanceof Double) {
						output.write(7);
						output.writeDouble(((Double) value).doubleValue());
					} else if (value instanceof String) {
						output.write(8);
						output.writeString((String) value);
					} else {
						// Null, or a value of any other type, is written as tag 0 alone with no
						// value bytes, and is read back as null.
						output.write(0);
					}
				}
			}
		}
	}

	/**
	 * Writes an object to the spatial and attribute sections. Each record is first built in its
	 * buffer, so an object that cannot be written leaves no partial record in the sections.
	 */
	static void writeObject(int version, ItemOutput spatialOutput, ByteArrayOutput spatialBuffer,
			ItemOutput attributeOutput, ByteArrayOutput attributeBuffer,
			ModelDefinition modelDefinition, AttributeSetDefinition[] setDefinitions,
			SpatialInformationObject object, boolean hasZ, boolean hasM) throws Exception {
		// Buffers are rewound for every object, and only the bytes up to the position are copied,
		// so leftovers from a longer previous record are never written.
		spatialBuffer.setPosition(0);
		writeIdentifier(version, spatialBuffer, object.getObjectId());
		writeSpatialObject(spatialBuffer, modelDefinition, object.getSpatialObject(), hasZ, hasM);
		attributeBuffer.setPosition(0);
		writeIdentifier(version, attributeBuffer, object.getObjectId());
		writeAttributeSets(version, attributeBuffer, modelDefinition, setDefinitions, object);
		// Both records are complete before the first copy, so a failure in the attribute record
		// also keeps the spatial record out of its section.
		spatialOutput.writeBytes(spatialBuffer.getBuffer(), 0, spatialBuffer.getPosition());
		attributeOutput.writeBytes(attributeBuffer.getBuffer(), 0, attributeBuffer.getPosition());
	}

	/** Prevent creation. */
	private ObjectWriter() {
	}
}
