/*
 * Draws the map objects of a resource as 2D overlays on a view and finds which of them lie under a
 * pixel box. Drawing and hit testing both go through toPixels, so a click hits exactly the shape
 * that was drawn. toPixels converts each object to the view's CRS with getSpatialObject and
 * projects it to pixels. prepareToRender only records the view in the reused render request, and
 * render2D and findMapObjects read it from there. getDataBounds uses the same conversion, to
 * "4326".
 */
package com.torvibex.orbitx.publisher.mapobject;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.MapObjectReference;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.publisher.publics.SDKCoordinate;
import com.torvibex.orbitx.publisher.publics.SDKUtil;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;

import dalratra.mapping3d.sdk.viewer.MapObject;

/**
 * View layer that draws the map objects of a MapObjectResource over a view (points as circles,
 * lines and areas in their colors, with their labels) and finds them under the cursor.
 */
public final class MapObjectLayer extends ViewLayer {

    /**
     * Diameter in pixels of the circle drawn for a point whose symbolSize is 0 or less.
     */
    private static final int DEFAULT_SYMBOL_SIZE = 8;

    private MapObjectResourceView factory;
    private RenderRequest renderRequest;
    /** Objects further than this from the view origin are not drawn; 0 or less draws all. */
    private double clipDistance = 0.0;

    public MapObjectLayer(MapObjectResourceView factory) {
        this.factory = factory;
        // The one request is reused every frame; prepareToRender overwrites its view and empties
        // its block list each time.
        this.renderRequest = new RenderRequest();
        // Marked ready at once, since the layer has nothing to load before drawing.
        isReady().resolve(this);
    }

    /**
     * The resource view that made this layer.
     */
    public MapObjectResourceView getFactory() {
        return factory;
    }

    public void setClipDistance(double clipDistance) {
        this.clipDistance = clipDistance;
    }

    /**
     * The geometry of a map object in the given CRS: its point, else its line, else its area; null
     * when it has none.
     */
    public static SpatialObject getSpatialObject(MapObject mapObject, String crs) {
        if (mapObject == null)
            return null;
        if (mapObject.spatialPoint != null) {
            // The SDK point is wrapped as a coordinate in crs, then transformed to crs; its 3D
            // flag chooses between the 2D and 3D coordinate models.
            CRSCoordinate point = SDKUtil.createOrbitCRSCoordinateFromCoordinate(SDKCoordinate.wrap(mapObject.spatialPoint), crs).transformTo(crs);
            CoordinateModel model = mapObject.spatialPoint.is3D ? CoordinateModel.CM_3D : CoordinateModel.CM_2D;
            return new SpatialPoint(model, new Coordinate[] {point.getCoordinate()});
        }
        if (mapObject.spatialLine != null)
            return new SpatialLine(SDKUtil.getPath(mapObject.spatialLine, mapObject.spatialLine.crs, crs, false, false));
        if (mapObject.spatialArea != null)
            return new SpatialArea(SDKUtil.getPath(mapObject.spatialArea, mapObject.spatialArea.crs, crs, false, false));
        return null;
    }

    @Override
    public String getResourceName() {
        // Built from the resource id, so each resource's layer gets a name of its own.
        return "mapobjects:" + factory.getResource().getResourceId();
    }

    @Override
    public DataContentType getDataContentType() {
        return DataContentTypes.VECTOR_POINT;
    }

    /**
     * Bounds of all map objects in WGS84, or null when there are none.
     */
    @Override
    public CRSSpatialBounds getDataBounds() {
        SpatialBounds bounds = new SpatialBounds();
        // Objects without geometry are skipped; when none has geometry the bounds stay invalid and
        // the method returns null.
        for (MapObject mapObject : factory.getResource().getMapObjects()) {
            SpatialObject object = getSpatialObject(mapObject, "4326");
            if (object != null)
                bounds.add(object.getBounds());
        }
        return bounds.isValid() ? new CRSSpatialBounds("4326", bounds) : null;
    }

    @Override
    public void doGarbageCollect(ViewRenderManager renderManager) {
    }

    /**
     * All drawing happens in render2D, so no object blocks are queued.
     */
    @Override
    public RenderRequest prepareToRender(FrameDefinition frameDef, GLGraphics gl, ViewRenderManager renderManager, ViewDefinition viewDef, Transform3D worldTransform) {
        // All drawing happens in render2D, so no object blocks are queued.
        renderRequest.view = viewDef;
        renderRequest.objectBlocks = new ArrayList<>();
        return renderRequest;
    }

    @Override
    public void render2D(Graphics2D g, ViewRenderManager renderManager, RenderRequest request) {
        // Before the first prepareToRender the request has no view, so nothing is drawn.
        if (!isVisible() || request.view == null || request.view.getProjection() == null)
            return;
        // Works on a copy of the graphics, so the stroke and color changes below don't carry over
        // to other layers; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        for (MapObject mapObject : factory.getResource().getMapObjects()) {
            Shape shape = toPixels(request.view, mapObject);
            if (shape == null)
                continue;
            Color color = toColor(mapObject.color, Color.RED);
            // Uses the object's lineWidth when it is above 0, else 2 pixels.
            g2.setStroke(new BasicStroke(mapObject.lineWidth > 0 ? (float) mapObject.lineWidth : 2f));
            // Points and areas are filled, with fillColor or else the outline color; any object
            // with a line is only stroked, even if it also has a point.
            if (mapObject.spatialLine == null && (mapObject.spatialPoint != null || mapObject.spatialArea != null)) {
                g2.setColor(toColor(mapObject.fillColor, color));
                g2.fill(shape);
            }
            g2.setColor(color);
            g2.draw(shape);
            if (mapObject.label != null) {
                g2.setColor(toColor(mapObject.labelColor, color));
                Rectangle box = shape.getBounds();
                // The label starts 2 pixels right of the shape's bounding box, with its baseline
                // at the box's top edge.
                g2.drawString(mapObject.label, box.x + box.width + 2, box.y);
            }
        }
        g2.dispose();
    }

    @Override
    public ArrayList<MapObjectReference> findMapObjects(RenderRequest request, Rectangle box) {
        ArrayList<MapObjectReference> result = new ArrayList<MapObjectReference>();
        // Returns an empty list, never null, when nothing can be tested.
        if (!isVisible() || request == null || request.view == null || request.view.getProjection() == null)
            return result;
        for (MapObject mapObject : factory.getResource().getMapObjects()) {
            Shape shape = toPixels(request.view, mapObject);
            // Any overlap between the projected shape and the box counts as a hit.
            if (shape != null && shape.intersects(box))
                result.add(new MapObjectReference(this, mapObject.objectId));
        }
        return result;
    }

    /**
     * The map object in view pixels, or null when it has no geometry, lies behind the viewer or
     * beyond the clip distance.
     */
    private Shape toPixels(ViewDefinition view, MapObject mapObject) {
        try {
            SpatialObject object = getSpatialObject(mapObject, view.getCRS());
            if (object == null)
                return null;
            // With clipDistance 100, an object whose bounds center is 150 from the view origin is
            // neither drawn nor found; with no origin, nothing is clipped.
            if (clipDistance > 0 && view.getOrigin3D() != null
                    && CoordinateUtils.distance3D(object.getBounds().getCenter3D(), view.getOrigin3D()) > clipDistance)
                return null;
            ViewProjection projection = view.getProjection();
            // A single pixel holder is reused for every coordinate projected below.
            OPoint3D pixel = OPoint3D.create();
            if (object instanceof SpatialPoint) {
                if (!projection.worldCoordinateToPixel(((SpatialPoint) object).getCoordinate(0), pixel))
                    return null;
                double size = mapObject.symbolSize > 0 ? mapObject.symbolSize : DEFAULT_SYMBOL_SIZE;
                // The circle is centered on the pixel: size 8 at (100, 50) gives a box at (96, 46)
                // that is 8 wide and 8 high.
                return new Ellipse2D.Double(pixel.getX() - size / 2, pixel.getY() - size / 2, size, size);
            }
            Path2D.Double path = new Path2D.Double();
            // Each part starts with moveTo, so separate parts are never joined by a line.
            for (SPart part : object.getPath().listParts()) {
                boolean first = true;
                for (Coordinate coordinate : part.listCoordinates()) {
                    // If any coordinate of any part fails to project, the whole object is dropped
                    // rather than drawn in part.
                    if (!projection.worldCoordinateToPixel(coordinate, pixel))
                        return null;
                    if (first)
                        path.moveTo(pixel.getX(), pixel.getY());
                    else
                        path.lineTo(pixel.getX(), pixel.getY());
                    first = false;
                }
                // Only area parts are closed, and only when they had at least one coordinate.
                if (object instanceof SpatialArea && !first)
                    path.closePath();
            }
            return path;
        } catch (Exception e) {
            Message.printError("MapObjectLayer", e, "Error projecting map object " + mapObject.objectId);
            return null;
        }
    }

    private static Color toColor(dalratra.mapping3d.sdk.viewer.Color color, Color defaultColor) {
        // A missing SDK color falls back to the given default, such as red for an outline with no
        // color set.
        if (color == null)
            return defaultColor;
        return new Color(color.red, color.green, color.blue, color.alpha);
    }
}
