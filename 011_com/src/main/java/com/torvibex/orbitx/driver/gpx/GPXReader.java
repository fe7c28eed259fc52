/*
 * Turns a parsed GPX root element into the three empty models from GPXDriver.getModels, filled in
 * document order. Every wpt becomes a point, every rte a one-part line, and every trk a line with
 * one part per trkseg. Attribute values come from child elements named like the model's
 * attributes.
 */
package com.torvibex.orbitx.driver.gpx;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;

/**
 * Static parser from a GPX root element to the waypoint, route and track models of GPXDriver.
 * Objects are numbered from 1 in document order within each model.
 */
public final class GPXReader {

	private GPXReader() {
	}

	/** Longitude, latitude and elevation (0 when absent) of a wpt, rtept or trkpt element. */
	private static Coordinate parseCoordinate(Element point) {
		// Missing lon, lat or ele read as 0.0; text that is not a number makes Double.parseDouble
		// throw NumberFormatException, which leaves read without a result.
		double lon = Double.parseDouble(XMLDocuments.getAttributeValue(point, "lon", "0.0"));
		double lat = Double.parseDouble(XMLDocuments.getAttributeValue(point, "lat", "0.0"));
		double ele = Double.parseDouble(XMLDocuments.getChildValue(point, "ele", "0.0").trim());
		return new Coord3dDouble(lon, lat, ele);
	}

	/** A part through the given points. */
	private static SPart parsePart(Element[] points) {
		// Each point is added with lineTo in element order; a segment with no points gives an
		// empty part.
		SPart part = new SPart(CoordinateModel.CM_3D);
		for (Element point : points) {
			part.lineTo(parseCoordinate(point));
		}
		return part;
	}

	/** Adds an object with the name, description and (for waypoints) time of the element. */
	private static void addObject(Model model, Element element, SpatialObject spatialObject) {
		AttributeSetDefinition set = model.getDefinition().getAttributeSet(0);
		Object[] values = new Object[set.size()];
		for (int i = 0; i < values.length; i++) {
			// Values are looked up by attribute name, so for waypoints the name, desc and time
			// children are read and any missing child leaves null.
			values[i] = XMLDocuments.getChildValue(element, set.get(i).getName(), null);
		}
		// The id is the count before adding plus one, giving 1, 2, 3 in each model.
		long objectId = model.getObjectCount() + 1;
		model.addObject(new SpatialInformationObject(objectId, spatialObject,
				new AttributeSet[] { AttributeSet.create(set, 0, values, true) }), true);
	}

	public static Model[] read(Element gpx) {
		Model[] models = GPXDriver.getModels();
		for (Element wpt : XMLDocuments.getChildren2(gpx, "wpt")) {
			addObject(models[0], wpt, new SpatialPoint(CoordinateModel.CM_3D, new Coordinate[] { parseCoordinate(wpt) }));
		}
		for (Element rte : XMLDocuments.getChildren2(gpx, "rte")) {
			SPath path = new SPath(CoordinateModel.CM_3D);
			path.addPart(parsePart(XMLDocuments.getChildren2(rte, "rtept")));
			addObject(models[1], rte, new SpatialLine(path));
		}
		// One track object per trk element, one part per track segment
		for (Element trk : XMLDocuments.getChildren2(gpx, "trk")) {
			// A trk without trkseg children still adds an object, with a path of no parts.
			SPath path = new SPath(CoordinateModel.CM_3D);
			for (Element trkseg : XMLDocuments.getChildren2(trk, "trkseg")) {
				path.addPart(parsePart(XMLDocuments.getChildren2(trkseg, "trkpt")));
			}
			addObject(models[2], trk, new SpatialLine(path));
		}
		return models;
	}
}
