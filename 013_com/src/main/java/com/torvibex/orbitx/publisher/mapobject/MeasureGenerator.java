/*
 * Converts the current measurement state of a measure manager into viewer map objects, projected
 * into a requested coordinate system. The public entry point wraps a private builder, which first
 * derives line, outline and fill colours from the manager's graphic attributes and then picks
 * geometry by measure type. That geometry is a point marker for type 1, and either a measured
 * object's path or, when no object exists, a polyline or polygon built from the individual point
 * measurements. Box measurements are turned into a line object before the type is examined. Path
 * reprojection goes through transformPath, which works on a copy of the source path.
 */
package com.torvibex.orbitx.publisher.mapobject;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.publisher.publics.ManagedMeasureManager;
import com.torvibex.orbitx.publisher.publics.SDKColor;
import com.torvibex.orbitx.publisher.publics.SDKCoordinate;
import com.torvibex.orbitx.publisher.publics.SDKUtil;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawBoxUtil;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.model.SpatialBoxObject;

import java.util.ArrayList;
import java.util.List;

import dalratra.mapping3d.sdk.viewer.Color;
import dalratra.mapping3d.sdk.viewer.MapObject;

public class MeasureGenerator {
    
    /**
     * Returns a copy of path expressed in toCRS, so the in-place transform never touches the
     * caller's path. When both names are equal the copy is returned untransformed. When no
     * transform between the two systems is available, the result is null rather than an
     * untransformed path.
     */
    private static SPath transformPath(String fromCRS, String toCRS, SPath path) {
        SPath transform = path.copy(true);
        if (fromCRS.equals(toCRS)) {
            return transform;
        } else {
            if (Transform.canTransform(fromCRS, toCRS)) {
                CRSTransform transformer = new CRSTransform(fromCRS, toCRS);
                transform.transform(transformer, false);
            } else {
                transform = null;
            }
        }
        return transform;
    }
    
    /**
     * The list is empty when the manager is null or has nothing measured; the caller always gets
     * a non-null list. Without a measure object, the point measurements are drawn.
     */
    public static ArrayList<MapObject> getMeasureMapObjects(ManagedMeasureManager m3MeasureManager, String CRS) {
        ArrayList<MapObject> mapObjects = new ArrayList<>();
        if (m3MeasureManager != null) {
            MeasureManager measureManager = m3MeasureManager.getMeasureManager();
            addMeasureObjects(measureManager, mapObjects, CRS);
        }
        return mapObjects;
    }

    /**
     * Appends zero, one or two map objects to mapObjects: a point marker for type 1, plus one line
     * or area object. Nothing is returned; the list passed in is the only output.
     */
    private static void addMeasureObjects(MeasureManager measureManager, List<MapObject> mapObjects, String CRS) {
        
        // Determine measure rendering
        GraphicAttributes graphicAttributes = measureManager.getMeasureGraphicAttributes().getGraphicAttributes();
        // Line and outline colours both take their alpha from the line transparency. The fill
        // colour uses the separate fill transparency.
        Color lineColor = SDKColor.unwrap(SDKUtil.createSDKColorFromColorAndTransparency(graphicAttributes.getLineColor(), graphicAttributes.getLineTransparency()));
        float lineStroke = graphicAttributes.getLineWidth();
        Color outlineColor = SDKColor.unwrap(SDKUtil.createSDKColorFromColorAndTransparency(graphicAttributes.getOutlineAreaColor(), graphicAttributes.getLineTransparency()));
        float outlineStroke = graphicAttributes.getOutlineAreaWidth();
        Color fillColor = SDKColor.unwrap(SDKUtil.createSDKColorFromColorAndTransparency(graphicAttributes.getFillAreaColor(), graphicAttributes.getFillTransparency()));

        // Determine measure geometry
        String measureCRS = measureManager.getMeasureCRS();
        PointMeasurement[] pointMeasurements = measureManager.getPointMeasurements();
        SpatialObject measureObject = measureManager.getMeasureObject();
        
        // measureType is a local copy, so forcing it to 5 for boxes below changes only this
        // rendering, not the manager.
        int measureType = measureManager.getMeasureType();
        boolean measureFunctionBox = measureManager.isMeasureFunctionBox();

        if (measureFunctionBox) {
            // If no box object can be derived, the original type and measure object are kept. If
            // getSpatialObject2 returns null, type 5 with a null object sends rendering to the
            // point-measurement branch, which then draws a line.
            SpatialBoxObject boxObject = DrawBoxUtil.getSpatialBoxObject(measureCRS, measureObject);
            if (boxObject != null) {
                // A box is drawn as a line measurement
                measureType = 5;
                measureObject = boxObject.getSpatialObject2(measureType, measureCRS);
            }
        }
        
        // The marker is added in addition to any object or point geometry handled below, so a
        // type-1 measurement can yield two map objects.
        if (measureType==1) {
            Coord3dDouble measurePos = measureManager.getMeasurePosition();
            if (measurePos!=null) {
                // Add normal point marker
                MapObject mapObject = new MapObject();
                // The position is copied before being wrapped, so the projection at the next steps
                // cannot alter the manager's stored position.
                CRSCoordinate measurePos2 = new CRSCoordinate(measureCRS, measureManager.getMeasurePosition().copy());
                CRSCoordinate measurePosProject = measurePos2;
                // A null target CRS leaves the coordinate in the measurement's own CRS.
                if (CRS != null) {
                    measurePosProject = measurePos2.transformTo(CRS);
                }

                SDKCoordinate sdkCoord = SDKUtil.createSDKCoordinateFromCRSCoordinate(measurePosProject);

                mapObject.spatialPoint = SDKCoordinate.unwrap(sdkCoord);
                mapObject.color = lineColor;
                mapObject.fillColor = lineColor;
                mapObject.symbolName = "circle_filled";
                mapObject.symbolSize = 10;
                mapObjects.add(mapObject);
            }
        }

        if (measureObject==null) {
            // Add point measurements if available
            if (pointMeasurements!=null && pointMeasurements.length>0) {
                // Both points are scratch buffers reused for every measurement.
                OPoint3D geoPoint = OPoint3D.create();
                OPoint3D vector3 = OPoint3D.create();
                ArrayList<OPoint3D> pointList = new ArrayList<>();
                for (PointMeasurement pointMeasurement: pointMeasurements) {
                    // getPosition refills geoPoint on each call, so the stored copy is what keeps
                    // list entries from all pointing at the last position. Measurements whose
                    // position cannot be resolved are skipped.
                    if (pointMeasurement.getPosition(CRS, geoPoint, vector3)) {
                        pointList.add(geoPoint.copy(false));
                    }
                }

                if (pointList.size()>0) {
                    MapObject mapObject = new MapObject();
                    // Only types 5 and 7 give an open line; every other type, including 1 and 6,
                    // turns the points into an area. Both variants use the line colour and width.
                    if (measureType==5 || measureType==7) {
                        mapObject.spatialLine = SDKUtil.createSDKPathFromPoints(pointList, CRS);
                        mapObject.color = lineColor;
                        mapObject.lineWidth = lineStroke;
                    } else {
                        mapObject.spatialArea = SDKUtil.createSDKPathFromPoints(pointList, CRS);
                        mapObject.color = lineColor;
                        mapObject.lineWidth = lineStroke;
                    }
                    mapObjects.add(mapObject);
                }
            }
        } else if (measureType==5 || measureType==6) {
            // Add measurement object
            MapObject mapObject = new MapObject();
            if (measureType==5) {
                SPath path = measureObject.getPath();
                SPath measurePath = transformPath(measureCRS, CRS, path);
                mapObject.spatialLine = SDKUtil.createSDKPathFromSPath(CRS, measurePath, true);
                mapObject.color = lineColor;
                mapObject.lineWidth = lineStroke;
            } else {
                if (measureType==6) {
                    SPath path = measureObject.getPath();
                    SPath measurePath = transformPath(measureCRS, CRS, path);
                    mapObject.spatialArea = SDKUtil.createSDKPathFromSPath(CRS, measurePath, true);
                    // Areas built from a measure object use the outline colour and width plus the
                    // fill colour, unlike areas built from point measurements.
                    mapObject.color = outlineColor;
                    mapObject.fillColor = fillColor;
                    mapObject.lineWidth = outlineStroke;
                }
            }
            mapObjects.add(mapObject);
        }
    }

}
