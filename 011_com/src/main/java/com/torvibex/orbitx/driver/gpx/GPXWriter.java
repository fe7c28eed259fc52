/*
 * Writes models as a GPX 1.1 document line by line with tab indentation. write walks all models
 * three times: points on the first pass, the ROUTES model on the second, and other lines and areas
 * on the third. This keeps the output in waypoint, route, track order. writeAttributes adds name,
 * desc and time from the first attribute set where the model defines them.
 */
package com.torvibex.orbitx.driver.gpx;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.tool.Strings;

import java.io.BufferedWriter;

/**
 * Static writer of models to GPX 1.1: point models as waypoints, the routes model (id
 * GPXDriver.ROUTES) as routes, any other line or area model as tracks with one segment per part.
 * Coordinates are written as longitude, latitude and elevation.
 */
public final class GPXWriter {

	private GPXWriter() {
	}

	private static void writeLine(BufferedWriter writer, int indent, String source) throws Exception {
		for (int i = 0; i < indent; i++) {
			writer.write("\t");
		}
		writer.write(source);
		writer.newLine();
	}

	private static String elevation(Coordinate coordinate, boolean hasZ) {
		// Elevation is written only for models whose coordinate model has a Z component.
		return hasZ ? "<ele>" + coordinate.getZ() + "</ele>" : "";
	}

	private static String point(String tag, Coordinate coordinate) {
		// Returns an open tag with lat from Y and lon from X; the caller appends elevation and the
		// closing tag.
		return "<" + tag + " lat=\"" + coordinate.getY() + "\" lon=\"" + coordinate.getX() + "\">";
	}

	/** The name, desc and time elements of an object, from its first attribute row. */
	private static void writeAttributes(BufferedWriter writer, int indent, Model model, SpatialInformationObject object) throws Exception {
		if (object.getAttributeSetCount() == 0) {
			return;
		}
		AttributeSet set = object.getAttributeSetAt(0);
		// The definition is found by the set's definition id; when none is found, or it lacks a
		// name, that element is skipped.
		AttributeSetDefinition definition = model.getDefinition().findAttributeSetId(set.getSetDefinitionId());
		for (String name : new String[] { "name", "desc", "time" }) {
			int index = (definition == null) ? -1 : definition.indexOf(name);
			Object value = (index < 0) ? null : set.getObjectAt(object, definition, definition.get(index), index, null);
			if (value != null) {
				// Values are trimmed and passed through Strings.getXMLString before they go
				// between the tags.
				writeLine(writer, indent, "<" + name + ">" + Strings.getXMLString(value.toString().trim()) + "</" + name + ">");
			}
		}
	}

	public static void write(Model[] models, BufferedWriter writer) throws Exception {
		writeLine(writer, 0, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		writeLine(writer, 0, "<gpx version=\"1.1\" creator=\"TorviBex\" xmlns=\"http://www.topografix.com/GPX/1/1\">");
		// GPX wants the waypoints first, then the routes, then the tracks
		for (int pass = 0; pass < 3; pass++) {
			for (Model model : models) {
				int type = model.getDefinition().getSpatialObjectType();
				// For example, a point model gets kind 0, the line model with id ROUTES kind 1,
				// and an area model or a line model with id 3 kind 2.
				int kind = (type == SpatialPoint.TYPE) ? 0 : (model.getId() == GPXDriver.ROUTES) ? 1 : 2;
				// Models of any other spatial type are skipped on every pass.
				if (kind != pass || (type != SpatialPoint.TYPE && type != SpatialLine.TYPE && type != SpatialArea.TYPE)) {
					continue;
				}
				boolean hasZ = model.getDefinition().getCoordinateModel().hasComponentZ();
				for (int i = 0; i < model.getObjectCount(); i++) {
					SpatialInformationObject object = model.getObject(i);
					if (object.getSpatialObject() == null) {
						continue;
					}
					if (kind == 0) {
						// A point object with several coordinates writes one wpt per coordinate,
						// each with the same attributes.
						for (Coordinate coordinate : ((SpatialPoint) object.getSpatialObject()).listCoordinates()) {
							writeLine(writer, 1, point("wpt", coordinate) + elevation(coordinate, hasZ));
							writeAttributes(writer, 2, model, object);
							writeLine(writer, 1, "</wpt>");
						}
						continue;
					}
					String tag = (kind == 1) ? "rte" : "trk";
					writeLine(writer, 1, "<" + tag + ">");
					writeAttributes(writer, 2, model, object);
					// Routes put the points of all parts in one rte, while tracks wrap each part
					// in its own trkseg.
					for (SPart part : object.getSpatialObject().getPath().listParts()) {
						if (kind == 2) {
							writeLine(writer, 2, "<trkseg>");
						}
						for (Coordinate coordinate : part.toLinePart(0.0).listCoordinates()) {
							String tag2 = (kind == 1) ? "rtept" : "trkpt";
							writeLine(writer, (kind == 1) ? 2 : 3, point(tag2, coordinate) + elevation(coordinate, hasZ) + "</" + tag2 + ">");
						}
						if (kind == 2) {
							writeLine(writer, 2, "</trkseg>");
						}
					}
					writeLine(writer, 1, "</" + tag + ">");
				}
			}
		}
		writeLine(writer, 0, "</gpx>");
	}
}
