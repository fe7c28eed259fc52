/*
 * Converts the single geometry child of a WFS feature property into a point, line or area object,
 * choosing the GML parser routine from the property type name.
 */
package com.torvibex.plugin.wfs.model;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.plugin.gml.model.GMLGeometryParser;
import com.torvibex.plugin.gml.model.GMLGeometryParserSettings;
import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The spatial attribute of a WFS feature: the feature child that holds one GML geometry.
 */
public final class WFSSpatialAttribute {

    /**
     * Only the static parse is used, so no instance is made.
     */
    private WFSSpatialAttribute() {
    }

    /**
     * Parses the GML geometry inside the attribute element into one spatial object: a point for
     * the point types, a line for the line and curve types, an area for the polygon and surface
     * types (the members of a multi-geometry become the parts of the object).
     *
     * @param attributeElement the spatial attribute element of the feature
     * @param spatialType the property type of the attribute, such as "MultiPolygonPropertyType"
     * @param targetCRS the CRS of geometries that name none
     * @param settings the parser settings (coordinate model, target CRS, axis order)
     * @return the spatial object, null when the element holds no geometry of the type
     */
    public static SpatialObject parse(Element attributeElement, String spatialType, String targetCRS,
                                      GMLGeometryParserSettings settings) {
        if (attributeElement == null) {
            return null;
        }
        // The geometry is looked up with no name given; the choice of parser below rests on
        // spatialType alone, not on this element.
        Element geometry = XMLUtil.getChild(attributeElement, null);
        String type = XMLUtil.stripPrefix(spatialType);
        // Matching is by substring after the prefix is removed, so PointPropertyType and
        // MultiPointPropertyType both give a point. Point is tested first.
        if (type.contains("Point")) {
            ArrayList<Coordinate> points = new ArrayList<Coordinate>();
            GMLGeometryParser.parseSpatialPoint(targetCRS, geometry, points, settings);
            // All parsed coordinates go into one SpatialPoint, so the members of a multi-point
            // become points of the same object.
            return points.isEmpty() ? null : new SpatialPoint(settings.targetModel, points.toArray(new Coordinate[0]));
        }
        if (type.contains("LineString") || type.contains("Curve")) {
            ArrayList<SPart> parts = new ArrayList<SPart>();
            GMLGeometryParser.parseSpatialLine(targetCRS, geometry, parts, settings);
            SPath path = new SPath(settings.targetModel);
            for (SPart part : parts) {
                path.addPart(part);
            }
            // The path is built even when no part was parsed, but null is returned in that case.
            return parts.isEmpty() ? null : new SpatialLine(path);
        }
        // Any type not matched above, including a type naming neither points nor lines, such as
        // GeometryPropertyType, is parsed as an area.
        ArrayList<SPath> paths = new ArrayList<SPath>();
        GMLGeometryParser.parseSpatialArea(targetCRS, geometry, paths, settings);
        SPath path = new SPath(settings.targetModel);
        for (SPath polygon : paths) {
            // The parts of every parsed polygon are merged into one path, so a multi-polygon
            // becomes one area holding all their parts.
            path.addParts(polygon);
        }
        return paths.isEmpty() ? null : new SpatialArea(path);
    }
}
