/*
 * Writes the models of a DXFWriteSession as a DXF group-code stream through DXFOut, in a fixed
 * order: a HEADER, a LAYER table with one layer per model, a BLOCKS section with one block per
 * object, then an ENTITIES section with one INSERT per object. Each block holds the object's
 * geometry and its attribute definitions, and each INSERT references that block and carries the
 * attribute values. The private helpers only emit the group-code pairs for one construct, and
 * writeDocument drives them. Block names, layer names and attribute lists all come from the
 * session by model and object index, so every section must see the same session state.
 */
package com.torvibex.orbitx.driver.dxfwriter;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;

/**
 * Static-only utility; the private constructor blocks instantiation.
 */
final class DXFWriter {
	/**
	 * Opens a section with the 0/SECTION pair followed by group 2 carrying the section name; each
	 * call must be matched by endSection before the next section starts.
	 */
	private static void beginSection(DXFOut out, String name)
			throws Exception {
		out.writeGroupCode(0);
		out.writeString("SECTION");
		out.writeGroupCode(2);
		out.writeString(name);
	}
	
	private static void endSection(DXFOut out)
			throws Exception {
		out.writeGroupCode(0);
		out.writeString("ENDSEC");
	}
	
	/**
	 * Emits one VERTEX entity on the given layer, with X, Y and Z under groups 10, 20 and 30; it
	 * is only used between a POLYLINE header and its SEQEND.
	 */
	private static void writeVertex(
			DXFOut out, String layerName, Coordinate vertex)
			throws Exception {
		out.writeGroupCode(0);
		out.writeString("VERTEX");
		out.writeGroupCode(8);
		out.writeString(layerName);
		out.writeGroupCode(10);
		out.writeDouble(vertex.getX());
		out.writeGroupCode(20);
		out.writeDouble(vertex.getY());
		out.writeGroupCode(30);
		out.writeDouble(vertex.getZ());
	}
	
	/**
	 * Writes a separate POLYLINE/SEQEND sequence for each part of the object's path, because one
	 * polyline holds a single connected vertex run; a path of 3 parts where one part has a single
	 * segment yields two sequences.
	 */
	private static void writePolyline(
			DXFOut out, DXFWriteSession session,
			int modelIndex, SpatialInformationObject object,
			boolean polygon) throws Exception {
		String layerName = session.getLayerName(modelIndex);
		SPath path = object.getSpatialObject().getPath();
		for (int partIndex = 0; partIndex < path.getPartCount(); partIndex++) {
			SPart part = path.getPart(partIndex);
			if (part.getSegmentCount() < 2) { // skip parts with fewer than two segments
				continue;
			}
			// Bit 1 in group 70 marks the polyline closed, so only calls with polygon true produce
			// closed polylines.
			int flags = polygon ? 1 : 0;
			out.writeGroupCode(0);
			out.writeString("POLYLINE");
			out.writeGroupCode(8);
			out.writeString(layerName);
			out.writeGroupCode(66); // vertices follow
			out.writeInt(1);
			out.writeGroupCode(10); // dummy
			out.writeDouble(0.0);
			out.writeGroupCode(20); // dummy
			out.writeDouble(0.0);
			out.writeGroupCode(30); // dummy
			out.writeDouble(0.0);
			out.writeGroupCode(70);
			out.writeInt(flags);
			// The part's start coordinate comes first, then the iterator adds each segment's
			// getPoint1, so a part of 3 segments yields 4 VERTEX entries.
			writeVertex(out, layerName, part.getStartCoordinate());
			LineSegmentIterator lineSegmentIter = LineSegmentIterator
					.fromPart(part, 0.0);
			while (lineSegmentIter.hasNext()) {
				Coordinate lineSegmentVertex = lineSegmentIter.next()
						.getPoint1();
				writeVertex(out, layerName, lineSegmentVertex);
			}
			// SEQEND ends the vertex run announced by group 66 above.
			out.writeGroupCode(0);
			out.writeString("SEQEND");
		}
	}
	
	/**
	 * Writes the whole document in one pass; the caller owns out, and this method neither flushes
	 * nor closes it.
	 */
	static void writeDocument(DXFOut out, DXFWriteSession session)
			throws Exception {
		beginSection(out, "HEADER");
		// The header carries only the $ACADVER variable, with the version string under group 1.
		out.writeGroupCode(9);
		out.writeString("$ACADVER");
		out.writeGroupCode(1);
		out.writeString("AC1009");
		endSection(out);
		
		beginSection(out, "TABLES");
		{
			int modelCount = session.getModels().length;
			out.writeGroupCode(0);
			out.writeString("TABLE");
			out.writeGroupCode(2);
			out.writeString("LAYER");
			// Group 70 of the table gives the entry count, which equals the number of LAYER
			// entries the loop writes, one per model.
			out.writeGroupCode(70);
			out.writeInt(modelCount);
			
			// Layer i belongs to model i, and the block and entity sections look names up by the
			// same index, so each object's entities land on its model's layer; every layer gets
			// flags 0, colour number 7 and the CONTINUOUS linetype.
			for (int modelIndex = 0; modelIndex < modelCount; modelIndex++) {
				String layerName = session.getLayerName(modelIndex);
				String linetype = "CONTINUOUS";
				out.writeGroupCode(0);
				out.writeString("LAYER");
				out.writeGroupCode(2);
				out.writeString(layerName);
				out.writeGroupCode(70);
				out.writeInt(0);
				out.writeGroupCode(62);
				out.writeInt(7);
				out.writeGroupCode(6);
				out.writeString(linetype);
			}
			
			out.writeGroupCode(0);
			out.writeString("ENDTAB");
		}
		endSection(out);
		
		beginSection(out, "BLOCKS");
		{
			Model[] models = session.getModels();
			for (int modelIndex = 0; modelIndex < models.length; modelIndex++) {
				Model model = models[modelIndex];
				int objectCount = model.getObjectCount();
				// A BLOCK is written for every object, including objects without coordinates that
				// the ENTITIES section later skips, so such blocks are defined but never inserted.
				for (int objectIndex = 0; objectIndex < objectCount;
						objectIndex++) {
					// block header
					String layerName = session.getLayerName(modelIndex);
					String blockName = session.getObjectKey(modelIndex,
							objectIndex);
					int attributeCount = session.getAttributeCount(modelIndex);
					final int BLOCK_ATTRIBUTES = 2;
					// Block flag 2 says attribute definitions follow; it is set whenever the model
					// has at least one attribute, since all objects of a model share the model's
					// attribute list.
					int blockFlags = attributeCount > 0 ? BLOCK_ATTRIBUTES : 0;
					out.writeGroupCode(0);
					out.writeString("BLOCK");
					out.writeGroupCode(8);
					out.writeString(layerName);
					out.writeGroupCode(2);
					out.writeString(blockName);
					out.writeGroupCode(70);
					out.writeInt(blockFlags);
					// The base point is the origin, and each INSERT below is also placed at the
					// origin, so geometry written in world coordinates inside the block shows at
					// its true position.
					out.writeGroupCode(10);
					out.writeDouble(0);
					out.writeGroupCode(20);
					out.writeDouble(0);
					out.writeGroupCode(30);
					out.writeDouble(0);
					
					// block contents
					model = session.getModels()[modelIndex];
					ModelDefinition modelDefinition = model.getDefinition();
					int objectType = modelDefinition.getSpatialObjectType();
					int objectGeometry = modelDefinition.getSpatialGeometry();
					SpatialInformationObject object = model.getObject(
							objectIndex);
					// Point objects become one POINT entity per coordinate, so a point object with
					// 3 coordinates gives 3 POINTs; types other than point, line and area write no
					// geometry and leave the block with only its attribute definitions.
					if (objectType == SpatialPoint.TYPE) {
						SpatialPoint point = (SpatialPoint) object
								.getSpatialObject();
						for (int coordinateIndex = 0; coordinateIndex <
								point.getCoordinateCount(); coordinateIndex++) {
							Coordinate coordinate = point.getCoordinate(
									coordinateIndex);
							out.writeGroupCode(0);
							out.writeString("POINT");
							out.writeGroupCode(8);
							out.writeString(session.getLayerName(modelIndex));
							out.writeGroupCode(10);
							out.writeDouble(coordinate.getX());
							out.writeGroupCode(20);
							out.writeDouble(coordinate.getY());
							out.writeGroupCode(30);
							out.writeDouble(coordinate.getZ());
						}
					} else if ((objectType == SpatialArea.TYPE)
							|| (objectType == SpatialLine.TYPE)) {
						// A model whose spatial geometry value is 2 gets closed polylines; any
						// other value gives open ones.
						if (objectGeometry == 2) {
							writePolyline(out, session, modelIndex, object,
									true);
						} else {
							writePolyline(out, session, modelIndex, object,
									false);
						}
					}
					
					// block attributes
					for (int attributeIndex = 0; attributeIndex <
							attributeCount; attributeIndex++) {
						String name = session.getAttributeName(modelIndex,
								attributeIndex);
						String value = "";
						String prompt = "";
						out.writeGroupCode(0);
						out.writeString("ATTDEF");
						out.writeGroupCode(8);
						out.writeString(layerName);
						out.writeGroupCode(10);
						out.writeDouble(0.0);
						out.writeGroupCode(20);
						out.writeDouble(0.0);
						out.writeGroupCode(30);
						out.writeDouble(0.0);
						out.writeGroupCode(40); // text height
						out.writeDouble(1.0);
						out.writeGroupCode(1); // default value
						out.writeString(value);
						out.writeGroupCode(3); // prompt
						out.writeString(prompt);
						out.writeGroupCode(2); // tag
						out.writeString(name);
						out.writeGroupCode(70);
						final int ALIGN_CENTER_MIDDLE = 1;
						out.writeInt(ALIGN_CENTER_MIDDLE);
					}
					out.writeGroupCode(0);
					out.writeString("ENDBLK");
				}
			}
		}
		endSection(out);
		
		beginSection(out, "ENTITIES");
		{
			Model[] models = session.getModels();
			for (int modelIndex = 0; modelIndex < models.length; modelIndex++) {
				Model model = models[modelIndex];
				int objectCount = model.getObjectCount();
				// Objects are visited in the same model/object order as in the block section, so
				// getObjectKey returns the same block name that was written there.
				for (int objectIndex = 0; objectIndex < objectCount;
						objectIndex++) {
					model = session.getModels()[modelIndex];
					SpatialInformationObject object =
							model.getObject(objectIndex);
					String layerName = session.getLayerName(modelIndex);
					String blockName = session.getObjectKey(modelIndex,
							objectIndex);
					int attributeCount = session.getAttributeCount(modelIndex);
					int hasAttributes = (attributeCount > 0) ? 1 : 0;
					Coordinate blockCoordinates[] =
							object.getSpatialObject().listCoordinates();
					if (blockCoordinates.length == 0) { // skip objects without
						// any coordinates
						continue;
					}
					// The first coordinate anchors all attribute texts of the object; for example,
					// a line starting at (10, 20, 0) shows its values there while the INSERT
					// itself stays at the origin.
					Coordinate blockCoordinate = blockCoordinates[0];
					out.writeGroupCode(0);
					out.writeString("INSERT");
					out.writeGroupCode(8);
					out.writeString(layerName);
					out.writeGroupCode(66);
					// Group 66 is 1 only when attributes follow, and the same flag decides below
					// whether SEQEND is written.
					out.writeInt(hasAttributes);
					out.writeGroupCode(2);
					out.writeString(blockName);
					out.writeGroupCode(10);
					out.writeDouble(0);
					out.writeGroupCode(20);
					out.writeDouble(0);
					out.writeGroupCode(30);
					out.writeDouble(0);
					for (int attributeIndex = 0; attributeIndex <
							attributeCount; attributeIndex++) {
						String name = session.getAttributeName(modelIndex,
								attributeIndex);
						String value = session.getAttributeValue(modelIndex,
								objectIndex, attributeIndex);
						out.writeGroupCode(0);
						out.writeString("ATTRIB");
						out.writeGroupCode(8);
						out.writeString(layerName);
						out.writeGroupCode(10);
						out.writeDouble(blockCoordinate.getX());
						out.writeGroupCode(20);
						out.writeDouble(blockCoordinate.getY());
						out.writeGroupCode(30);
						out.writeDouble(blockCoordinate.getZ());
						out.writeGroupCode(40); // text height
						out.writeDouble(1.0);
						out.writeGroupCode(1); // value
						out.writeString(value);
						out.writeGroupCode(2); // name
						out.writeString(name);
						out.writeGroupCode(70);
						final int ALIGN_CENTER_MIDDLE = 1;
						out.writeInt(ALIGN_CENTER_MIDDLE);
					}
					// SEQEND ends the ATTRIB run; without attributes the INSERT stands alone.
					if (hasAttributes == 1) {
						out.writeGroupCode(0);
						out.writeString("SEQEND");
					}
				}
			}
		}
		endSection(out);
		
		// EOF marks the end of the stream after all four sections.
		out.writeGroupCode(0);
		out.writeString("EOF");
	}
	
	private DXFWriter() {
	}
}
