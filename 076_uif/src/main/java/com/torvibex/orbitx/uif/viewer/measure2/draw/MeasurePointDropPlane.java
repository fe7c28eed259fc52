/*
 * Builds a two-click measurement in which the second clicked point is joined by a vertical segment
 * to the first point's height, and reports that segment's length and coordinates. While no result
 * exists, drawMeasurement draws previews of the pending point. When two point measurements are
 * present, drawMeasurement itself builds the result: it stores the first point and the segment in
 * MeasureManager.INTERN_CRS, fills the label map through setLabels and asks the manager to
 * refresh. Later paints, 2D map drawing, info rows, spatial objects and attribute formulas all
 * read that stored state and transform it into whatever CRS the caller asks for. Dragging a handle
 * is a two-call sequence: canReplaceMeasureHandle records which handle was hit, and
 * replaceMeasureHandle edits the stored state for that handle; clearResults resets everything.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.Measure2DActions;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControl;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlType;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 投影绘制控制类
 * Control class for drawing point drop plane
 */
public class MeasurePointDropPlane extends MeasureControl {
    /**
     * Shared manager that supplies unit formatting, Z conversion, linear reference and center Z
     * rows, and bounds, and that is asked to repaint once a result is built.
     */
    private MeasureManager measureManager;
    //结果坐标系统
    private String crs;
    //第一个测量点
    private OPoint3D point;
    //垂线
    private SpatialLine line;
    //标签显示
    private HashMap<String, String> labels;
    //测量是否已保存
    private boolean saved;
    //用于记录被移动手柄的ID
    private int handleIndex;

    /**
     * This constructor defines a "point drop plane" measurement mode (4)
     *
     * @param measureManager the manager of the measurements
     */
    public MeasurePointDropPlane(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // The label map is created once and only cleared afterwards, so code that reads it never
        // meets a null map; its one key, "distanceXYZ", is written by setLabels.
        labels = new HashMap<String, String>();
    }

    /**
     * get MeasureControlType(POINT)
     * see {@link MeasureControlType}
     */
    @Override
    public int getType() {
        // Reports the POINT control type from MeasureControlType to the measure framework.
        return MeasureControlType.POINT;
    }

    /**
     * get measure type(1)
     */
    @Override
    public int getMeasureType() {
        // Fixed measure type value reported to the framework; nothing in this class branches on
        // it.
        return 1;
    }

    /**
     * 获取绘制模式
     *
     * @return
     */
    @Override
    public int getMode() {
        // Fixed drawing mode, the same value the constructor documentation gives for this mode.
        return 4;
    }

    /**
     * 获取绘制描述
     *
     * @return
     */
    @Override
    public String getDescription() {
        // The description is the same localized title that the static getTitle returns, so both
        // always show the same text.
        return getTitle();
    }

    /**
     * 获取标题
     *
     * @return
     */
    public static String getTitle() {
        // Looks up the localized title by key and falls back to the English text "Point drop
        // plane" when no translation is found.
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.point.drop.plane", "Point drop plane");
    }

    /**
     * This measure accepts measure clicks
     */
    @Override
    public boolean acceptsMeasureClick() {
        // Returning true tells the framework that clicks in the viewer add measured points to this
        // measure.
        return true;
    }


    /**
     * The what argument is ignored and every piece of result state is reset; setting crs to null
     * is what makes hasResults return false afterwards.
     */
    @Override
    public void clearResults(int what) {
        crs = null;
        point = null;
        line = null;
        labels.clear();
        saved = false;
    }

    /**
     * Detailed infos about the measurement
     *
     * @param meterErrorValue
     * @param exactPrecision
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double meterErrorValue, boolean exactPrecision) {
        //当前不存在测量结果
        if (!hasResults()) {
            // With no result, the same labels are added with empty values so the info panel keeps
            // the same rows as it does once a result exists.
            ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
            //添加不同信息的各标签
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X")));
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y")));
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z")));
            properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance", "Distance")));
            // The true flag asks the manager for its linear reference row in empty form, matching
            // the placeholder rows above.
            measureManager.addLinearReferenceInfoProperty(properties, true);
            measureManager.addCenterZRangeInfoProperty(properties, true);

            // The error row appears only when precision is not exact; otherwise a default entry
            // takes its slot, so the row count does not depend on the precision flag.
            if (!exactPrecision) {
                properties.add(InfoProperty.createEmpty(Settings.getLanguage(
                        "ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                properties.add(InfoProperty.getDefaultInfoProperty());
            }
            //用默认标签填充剩余位置
            for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                properties.add(InfoProperty.getDefaultInfoProperty());
            }
            return properties;
        }
        //水平坐标系和垂直坐标系
        String horizontalCRS = DrawUtil.getHorizontalCRS(measureManager);
        String verticalCRS = DrawUtil.getVerticalCRS(measureManager);
        //描述3D线的距离
        String distanceXYZ = labels.get("distanceXYZ");
        //获取线的点坐标并转化到水平坐标系
        OPoint3D position = DrawUtil.getPosition(line, false);
        // The reported position is the line point that DrawUtil.getPosition returns for false,
        // transformed from the internal CRS kept in crs.
        OPoint3D p = CRSTransform.transformPoint(position, crs, horizontalCRS);
        //同一点转化到垂直坐标系
        OPoint3D zp = CRSTransform.transformPoint(position, crs, verticalCRS);
        //Z轴高度
        double zz = measureManager.getZValue(zp.getZ());
        ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
        // X and Y use as many decimals as UnitManager gives for the horizontal CRS, while Z below
        // is always formatted with 3 decimals.
        properties.add(new InfoProperty("x",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"),
                measureManager.formatOrdinate(p.getX(), UnitManager.getDecimalsWithCRS(horizontalCRS)),
                ""));
        properties.add(new InfoProperty("y",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"),
                measureManager.formatOrdinate(p.getY(), UnitManager.getDecimalsWithCRS(horizontalCRS)),
                ""));
        properties.add(new InfoProperty("z",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"),
                measureManager.formatOrdinate(zz, 3),
                ""));
        // The distance value is the text that setLabels stored, not a new computation, so it shows
        // the last length computed by setLabels; the unit suffix comes from the manager's display
        // unit.
        properties.add(new InfoProperty("distanceXYZ",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.distance", "Distance"),
                distanceXYZ,
                UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(properties, false);
        measureManager.addCenterZRangeInfoProperty(properties, false);
        if (!exactPrecision) {
            // The meter error is formatted with 3 decimals and has no unit suffix.
            properties.add(new InfoProperty("errorXYZ",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),
                    Numbers.doubleToString(meterErrorValue, 3),
                    ""));
        } else {
            properties.add(InfoProperty.getDefaultInfoProperty());
        }
        // Same padding to MAX_LABELS_RESULT as in the empty branch, so both branches return lists
        // of equal length when the manager adds the same number of rows.
        for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            properties.add(InfoProperty.getDefaultInfoProperty());
        }
        return properties;
    }

    /**
     * 计算绘制测量使用的标签
     */
    @Override
    public void setLabels() {
        //初始化
        labels.clear();
        //3D距离
        double distanceXYZ = DrawUtil.getDistanceXYZ(crs, line);
        // The 3D length of the stored segment, computed in the internal CRS, is converted to the
        // manager's display unit text with 3 decimals; setLabels must run only after crs and line
        // are set, which is the case at both of its call sites.
        String unit1 = measureManager.getUnitValue1(distanceXYZ, 3, false);
        labels.put("distanceXYZ", unit1);
        // Also updates the manager's bounds coordinate with the line coordinate chosen with false,
        // so every label refresh moves the bounds with the measurement.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, DrawUtil.getCoordinate(line, false)));
    }

    /**
     * Whether measurement results are available
     *
     * @return
     */
    @Override
    public boolean hasResults() {
        // A result exists exactly when crs is non-null; crs is set in the same step as point and
        // line in drawMeasurement and cleared with them in clearResults.
        if (crs != null) {
            return true;
        }
        return false;
    }

    /**
     * 绘制测量图像
     *
     * @param g2                 the 3D canvas
     * @param mapViewerComponent the viewer component
     * @param pointMeasurements  the measured points
     * @param viewerMeasurements list of measurements related to the viewers
     * @param viewProjection     the active view projection
     * @param toCRS              the active view CRS
     * @param mouseWorld  the world position under the mouse, may be null
     * @param componentRect      the bounds of the component
     * @param graphicAttributes  the drawing attributes
     */
    @Override
    public void drawMeasurement(Graphics2D g2, ViewerComponent mapViewerComponent,
                                PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] viewerMeasurements,
                                ViewProjection viewProjection, String toCRS,
                                OPoint3D mouseWorld, Point mouse,
                                Rectangle componentRect, GraphicAttributes graphicAttributes,
                                boolean ctrlDown,
                                boolean shiftDown, boolean altDown) {
        //measure results are available
        if (hasResults()) {
            // Stored geometry stays in the internal CRS, so it is transformed into the view CRS on
            // every paint instead of being cached.
            OPoint3D pt = CRSTransform.transformPoint(point, crs, toCRS);
            // draw first point
            DrawGraphicsUtil.drawCircle3D(g2, measureManager, viewProjection, pt, 0.8, graphicAttributes.getHelpColor(), 0.5f,
                    graphicAttributes.getHelpColor(), 1.0f, 2.0f, true, graphicAttributes.getImageReferencePlane());
            // draw line
            SpatialObject spatialLine = line.transformCRS(crs, toCRS);
            // The segment is drawn with the line color, composite and stroke, and is then reused
            // for the handle position and the label.
            DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            //获取点坐标
            pt = DrawUtil.getPosition(spatialLine, false);
            // draw handle
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(pt, viewProjection, g2, componentRect, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            // The distance label is drawn along the segment only when the graphic attributes
            // enable labels.
            if (graphicAttributes.showLabels()) {
                //绘制线的标签信息
                DrawGraphicsUtil.drawLineLabel(measureManager,spatialLine, viewProjection, g2, DrawUtil.getLabel(measureManager, labels, "distanceXYZ", 1),
                        graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(), graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(),
                        graphicAttributes.getOutlineColorLabels(), graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
            }
        } else {//The measure results are not available
            //检测是否可以进行绘制
            if (pointMeasurements.length == 2) {
                //获取起始点坐标
                ArrayList<OPoint3D> coordinates = DrawUtil.getWorldPositions(pointMeasurements, toCRS);
                // The result is built only when both measured points resolve to world positions;
                // otherwise the preview branches below run.
                if (coordinates.size() == 2) {
                    //固定点
                    OPoint3D pt1 = coordinates.get(0);
                    OPoint3D pt2 = coordinates.get(1);
                    //在pt2的XY位置、pt1的高度创建垂线尾点
                    OPoint3D pt3 = OPoint3D.create();
                    // Example: pt1 = (10, 20, 5) and pt2 = (30, 40, 12) give pt3 = (30, 40, 5), so
                    // the segment from pt2 to pt3 is vertical and 7 units long in the view CRS.
                    pt3.setXYZ(pt2.getX(), pt2.getY(), pt1.getZ());
                    // crs is assigned first because it switches hasResults to true and because the
                    // transforms and setLabels below read it.
                    crs = MeasureManager.INTERN_CRS;
                    //转换坐标系，保存第一个点
                    point = CRSTransform.transformPoint(pt1, toCRS, crs);
                    //由pt2和尾点创建垂线
                    line = (SpatialLine) DrawUtil.createSpatialLineFromPointPair(pt2, pt3).transformCRS(toCRS, crs);
                    //计算标签
                    setLabels();
                    //刷新带参数
                    measureManager.refresh(true);
                    return;
                }
            }
            // When the measure is not limited to one viewer, the pending point is shown as a
            // circle and each viewer measurement gets a handle image.
            if (!measureManager.isMeasureIn1Viewer()) {
                ArrayList<OPoint3D> coordinates = DrawUtil.getWorldPositions(pointMeasurements, toCRS);
                if (coordinates.size() == 1) {
                    //第一个点的坐标
                    OPoint3D pt1 = coordinates.get(0);
                    //控制点
                    DrawGraphicsUtil.drawCircle3D(g2, measureManager, viewProjection, pt1, 0.8, graphicAttributes.getHelpColor(), 0.5f,
                            graphicAttributes.getHelpColor(), 1.0f, 2.0f, true, graphicAttributes.getImageReferencePlane());
                }
                for (int i = 0; i < viewerMeasurements.length; i++) {
                    ViewerMeasurement viewerMeasurement = viewerMeasurements[i];
                    // The first viewer measurement uses the reference plane image and every later
                    // one uses the normal handle image, which sets the first viewer's click apart
                    // from the others.
                    if (i == 0) {//first viewer
                        DrawGraphicsUtil.drawHandleImageWhenMeasureIn2Viewers(viewerMeasurement, viewProjection, g2, componentRect, graphicAttributes.getImageReferencePlane(), graphicAttributes.getHandlerComposite());
                    } else {
                        DrawGraphicsUtil.drawHandleImageWhenMeasureIn2Viewers(viewerMeasurement, viewProjection, g2, componentRect, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
                    }
                }
                // Returns so the single viewer preview below is skipped in this mode.
                return;
            } else {
                // With one viewer, the pending first point gets a circle and, while the mouse is
                // over the scene, a live preview segment.
                ArrayList<OPoint3D> coordinates = DrawUtil.getWorldPositions(pointMeasurements, toCRS);
                if (coordinates.size() == 1) {
                    OPoint3D pt1 = coordinates.get(0);
                    DrawGraphicsUtil.drawCircle3D(g2, measureManager, viewProjection, pt1, 0.8, graphicAttributes.getHelpColor(), 0.5f,
                            graphicAttributes.getHelpColor(), 1.0f, 2.0f, true, graphicAttributes.getImageReferencePlane());
                    // mouseWorld may be null, and then only the circle is drawn. Otherwise
                    // a preview segment runs from the 2D map position up or down to the first
                    // point's height, which matches the line built once two points exist.
                    if (mouseWorld != null) {
                        OPoint3D pt20 = mouseWorld;
                        // The preview end point keeps the mouse X and Y and takes the first
                        // point's Z, mirroring pt3 in the two point branch.
                        OPoint3D pt21 = new OPoint3D(mouseWorld.getX(),
                                mouseWorld.getY(),
                                pt1.getZ(),
                                true);
                        SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(pt20, pt21);
                        DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
                    }
                }
            }
        }
    }

    /**
     * corresponding coordinate system
     *
     * @return
     */
    @Override
    public String getCRS() {
        // Returns the internal CRS once a result exists and null before that; callers can use it
        // to interpret stored coordinates.
        return crs;
    }

    /**
     * the measurement cannot be stopped by the user
     *
     * @return
     */
    @Override
    public boolean canStopMeasurement() {
        // Returning false reports that this measure cannot be stopped by the user.
        return false;
    }

    /**
     * if overlay in 2D view is possible
     *
     * @return there is no 2D overlay
     */
    @Override
    public boolean isMeasureOnMap2DPossible() {
        // Returning false reports that there is no 2D overlay, although drawOnMap2D below still
        // draws into the map scale widget.
        return false;
    }

    /**
     * No actions for this measure
     */
    @Override
    public void getMeasureMap2Actions(Measure2DActions actions) {

    }

    /**
     * the object contributes to the 2D 'Map scale view' widget
     */
    @Override
    public void drawOnMap2D(Graphics2D g2D, PointMeasurement[] pointMeasurements, ViewDefinition viewDefinition, AffineTransform affineTransform, OPoint3D termPoint, GraphicAttributes attr) {
        if (hasResults()) {
            // The first point is drawn as a circle whose radius DrawUtil computes for the view CRS
            // and position.
            OPoint3D pt = CRSTransform.transformPoint(point, crs, viewDefinition.getCRS());
            DrawGraphicsUtil.drawCircleWithRadiusOnMap2D(g2D, affineTransform, pt, DrawUtil.getRadiusCircle(viewDefinition.getCRS(), pt),
                    attr.getHelpColor(), 0.5f, attr.getHelpColor(), 1.0f, 2.0f);
            // Only a handle at the line coordinate chosen with false is drawn on the map, not the
            // whole segment.
            SpatialObject spatialLine = line.transformCRS(crs, viewDefinition.getCRS());
            //获取线的点坐标
            Coordinate coordinate = DrawUtil.getCoordinate(spatialLine, false);
            DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(coordinate, affineTransform, g2D, attr.getHandler(), attr.getHandlerComposite());
        } else {//The measure results are not available
            // Before a result exists, only a single pending point gets a circle; with zero or two
            // resolved positions nothing is drawn.
            ArrayList<OPoint3D> coordinates = DrawUtil.getWorldPositions(pointMeasurements, viewDefinition.getCRS());
            if (coordinates.size() == 1) {
                OPoint3D pt1 = coordinates.get(0);
                DrawGraphicsUtil.drawCircleWithRadiusOnMap2D(g2D, affineTransform, pt1, DrawUtil.getRadiusCircle(viewDefinition.getCRS(), pt1),
                        attr.getHelpColor(), 0.5f, attr.getHelpColor(), 1.0f, 2.0f);
            }
        }
    }

    /**
     * point representation of the measurement
     *
     * @param toCRS
     * @return
     */
    @Override
    public SpatialObject getSpatialObject(String toCRS) {
        if (hasResults()) {
            // The result is exposed as one point taken from the stored segment with the false
            // selector and transformed to toCRS; without a result the caller gets null.
            return DrawUtil.getSpatialPointFromSpatialLine(line, crs, toCRS, false);
        }
        return null;
    }

    /**
     * no second spatial object
     *
     * @param type Spatial object type, not used.
     * @return
     */
    @Override
    public SpatialObject getSpatialObject2(int type, String toCRS) {
        // Always null because this measure has no second object, whatever type and CRS are passed.
        return null;
    }

    /**
     * list of point representations of the measurement
     *
     * @param type Spatial object type, not used.
     * @return
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String toCRS) {
        if (hasResults()) {
            // List form of the same point representation; null, not an empty list, when there is
            // no result.
            return DrawUtil.getListSpatialPointFromSpatialLine(line, crs, toCRS, false);
        }
        return null;
    }


    /**
     * no detected features for this measure
     *
     * @return
     */
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    /**
     * true when at least two viewer measurements exist
     *
     * @param viewerMeasurements
     * @return
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        // Two or more viewer measurements are enough for the two viewer check; fewer give false.
        if (viewerMeasurements.size() >= 2) {
            return true;
        }
        return false;
    }

    /**
     * An existing handle of the measure can be displaced
     *
     * @param mapViewerComponent
     * @param viewerMeasurements
     * @param me
     * @return true: the handle can be displaced, false: no move
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent mapViewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent me) {
        // The index is reset on every call so a stale index from an earlier drag cannot be used
        // when no handle is hit.
        handleIndex = -1;
        if (!hasResults()) {
            return false;
        }
        //视图坐标系
        String fromCRS = mapViewerComponent.getMapViewer().getViewCRS();
        //判断点1、2是否被选中，被选中后确定移动索引
        OPoint3D pt1 = CRSTransform.transformPoint(point, crs, fromCRS);
        // Handle 1 is the stored first point and is tested first, so when both handles lie under
        // the mouse the first point wins.
        handleIndex = DrawUtil.hasMeasureHandlePoint(pt1, mapViewerComponent, me, 1);
        if (handleIndex == 1) {
            return true;
        }
        SpatialObject spatialLine = line.transformCRS(crs, fromCRS);
        OPoint3D pt2 = DrawUtil.getPosition(spatialLine, false);
        // Handle 2 is the line position chosen with false, the same place where drawMeasurement
        // draws its handle.
        handleIndex = DrawUtil.hasMeasureHandlePoint(pt2, mapViewerComponent, me, 2);
        if (handleIndex == 2) {
            return true;
        }
        if (handleIndex == -1) {
            return false;
        }
        return true;
    }

    /**
     * Reposition an existing handle of the measure
     *
     * @param mapViewerComponent
     * @param viewerMeasurements
     * @param me
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent mapViewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent me) {
        // Relies on handleIndex set by the last canReplaceMeasureHandle call; for any other index
        // only saved and the labels are updated.
        if (!hasResults()) {
            return;
        }
        // Moving handle 1 repositions the first point and then lets DrawUtil adjust the segment's
        // Z for the same mouse position, so point and segment stay linked.
        if (handleIndex == 1) {
            String toCRS = mapViewerComponent.getMapViewer().getViewCRS();
            OPoint3D p = CRSTransform.transformPoint(point, crs, toCRS);
            DrawUtil.replaceMeasureHandlePoint(p, toCRS, mapViewerComponent, me.getPoint());
            // Each edit follows the same cycle: transform to the view CRS, edit there, transform
            // back, so the stored state always remains in the internal CRS.
            point = CRSTransform.transformPoint(p, toCRS, crs);
            SpatialLine spatialLine=(SpatialLine) line.transformCRS(crs, toCRS);
            DrawUtil.replaceMeasureHandleZValue(handleIndex, spatialLine, mapViewerComponent, me.getPoint());
            line = (SpatialLine) spatialLine.transformCRS(toCRS, crs);
        } else if (handleIndex == 2) {
            String toCRS = mapViewerComponent.getMapViewer().getViewCRS();
            SpatialLine spatialLine=(SpatialLine) line.transformCRS(crs, toCRS);
            DrawUtil.replaceMeasureHandleVertical(handleIndex, spatialLine, toCRS, mapViewerComponent, me.getPoint());
            line = (SpatialLine) spatialLine.transformCRS(toCRS, crs);
            //先将点转换到视图坐标系，更改Z值，再转换回来
            OPoint3D p = CRSTransform.transformPoint(point, crs, toCRS);
            DrawUtil.replaceMeasureHandlePointZValue(p, mapViewerComponent, me.getPoint());
            point = CRSTransform.transformPoint(p, toCRS, crs);
        }
        // Any drag marks the measurement unsaved and recomputes the distance text and the manager
        // bounds from the edited segment.
        saved = false;
        setLabels();
    }

    /**
     * Points of this measure cannot be deleted
     *
     * @param mapViewerComponent
     * @param me
     * @return
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent mapViewerComponent, MouseEvent me) {
        // Always false, so the framework never offers to delete a point of this measure.
        return false;
    }

    /**
     * remove the measure handle
     *
     * @param viewerComponent
     * @param me
     */
    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent me) {
    }

    /**
     * @param pointMeasurements
     * @return
     */
    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
        // A double click never ends this measure; the result is built as soon as the second point
        // exists.
        return false;
    }

    /**
     * Check if mouse pointer is hovering a line segment
     *
     * @param mapViewerComponent
     * @param viewerMeasurements
     * @param me
     * @return if it is above a segment line
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent mapViewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent me) {
        // Always false, so the hover test for segments never succeeds and
        // addPointWhenAboveLineSegment is never reached through it.
        return false;
    }

    /**
     * Add new point in measurement on the 2D line segment corresponding to the
     * mouse position.
     *
     * @param mapViewer
     * @param viewerMeasurements
     * @param me
     * @return true: a point has been added, false: no addition
     */
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasurements, MouseEvent me) {
        // No point is ever inserted; the false result tells the caller nothing was added.
        return false;
    }

    /**
     * Marks the measurement as saved
     */
    @Override
    public void setSaved() {
        // Set by the framework after saving; clearResults and replaceMeasureHandle set it back to
        // false.
        saved = true;
    }

    /**
     * whether the measurement has been saved
     *
     * @return
     */
    @Override
    public boolean isSaved() {
        return saved;
    }

    /**
     * not supported by this measure
     *
     * @param viewCRS
     * @param spatialObject
     */
    @Override
    public void setNewSpatialObject(String viewCRS, SpatialObject spatialObject) {
    }

    /**
     * no option in this type of measure
     */
    @Override
    public void changedMeasureOptions() {

    }

    /**
     * No display box is kept, so callers get null for every CRS.
     */
    @Override
    public SpatialBox getDisplayBox(String toCRS) {
        return null;
    }

    /**
     * The given box is discarded because this measure keeps no display box.
     */
    @Override
    public void setDisplayBox(SpatialBox displayBox) {

    }

    /**
     * This measure creates no point cloud selection.
     */
    @Override
    public void createPointCloudSelection() {

    }

    /**
     * no display handles for this measure
     *
     * @param viewerId
     * @return
     */
    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        // No display hotspots are provided; callers receive null for every viewer id.
        return null;
    }

    /**
     * no pixel points for this measure
     *
     * @return
     */
    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        // No pixel points are kept; callers receive null.
        return null;
    }

    /**
     * Returns null rather than a list of supported attribute codes.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        return null;
    }

    /**
     * Gives access to numerous raw data from points
     *
     * @param attributeFunction the attribute function code
     * @param toCRS             the visualization 3D CRS
     * @return the asked data, for example X, Y and Z coordinates
     */
    @Override
    public Double getAttributeFormula(int attributeFunction, String toCRS, MapViewer viewer) {
        // Every code yields null until a result exists.
        if (!hasResults()) {
            return null;
        }
        // Codes 11 to 13 give X, Y and Z of the line position chosen with false, converted from
        // the internal CRS to toCRS through DisplayCRSUtil.
        if (attributeFunction == 11) {
            OPoint3D pt = DrawUtil.getPosition(line, false);
            return new Double(DisplayCRSUtil.getPointX(crs, pt, toCRS));
        } else if (attributeFunction == 12) {
            OPoint3D pt = DrawUtil.getPosition(line, false);
            return new Double(DisplayCRSUtil.getPointY(crs, pt, toCRS));
        } else if (attributeFunction == 13) {
            OPoint3D pt = DrawUtil.getPosition(line, false);
            return new Double(DisplayCRSUtil.getPointZ(crs, pt, toCRS));
        } else if (attributeFunction == 17) {
            OPoint3D pt = DrawUtil.getPosition(line, false);
            // Code 17 passes that position's toCRS Z to DrawUtil.getGroundHeight with the viewer,
            // which may return null.
            return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(crs, pt, toCRS));
        } else if (attributeFunction == 21) {
            // Codes 21 to 23 and 27 repeat the same reads for the line position chosen with true.
            OPoint3D pt = DrawUtil.getPosition(line, true);
            return new Double(DisplayCRSUtil.getPointX(crs, pt, toCRS));
        } else if (attributeFunction == 22) {
            OPoint3D pt = DrawUtil.getPosition(line, true);
            return new Double(DisplayCRSUtil.getPointY(crs, pt, toCRS));
        } else if (attributeFunction == 23) {
            OPoint3D pt = DrawUtil.getPosition(line, true);
            return new Double(DisplayCRSUtil.getPointZ(crs, pt, toCRS));
        } else if (attributeFunction == 27) {
            OPoint3D pt = DrawUtil.getPosition(line, true);
            return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(crs, pt, toCRS));
        } else if (attributeFunction == 31) {
            // Code 31 is the 3D length of the stored segment, the same value setLabels formats for
            // display.
            return DrawUtil.getDistanceXYZ(crs, line);
        } else if (attributeFunction == 32) {
            return null;
        } else if (attributeFunction == 33) {
            return null;
        } else if (attributeFunction == 34) {
            return null;
        } else if (attributeFunction == 35) {
            // Code 35 is the Z difference of the segment as computed by DrawUtil.getDistanceZ in
            // the internal CRS.
            return DrawUtil.getDistanceZ(crs, line);
        } else if (attributeFunction == 41) {
            return null;
        } else if (attributeFunction == 42) {
            return null;
        } else if (attributeFunction == 43) {
            return null;
        } else if (attributeFunction == 51) {
            return null;
        } else if (attributeFunction == 52) {
            return null;
        } else if (attributeFunction == 61) {
            return null;
        } else if (attributeFunction == 62) {
            return null;
        } else if (attributeFunction == 63) {
            return null;
        } else if (attributeFunction == 64) {
            return null;
        } else if (attributeFunction == 65) {
            return null;
        } else if (attributeFunction == 67) {
            // Code 67 and codes 76 to 79 come straight from the manager's linear reference values
            // and do not read this measure's geometry.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        } else if (attributeFunction == 68) {
            return null;
        } else if (attributeFunction == 69) {
            return null;
        } else if (attributeFunction == 70) {
            return null;
        } else if (attributeFunction == 71) {
            return null;
        } else if (attributeFunction == 72) {
            return null;
        } else if (attributeFunction == 73) {
            return null;
        } else if (attributeFunction == 74) {
            return null;
        } else if (attributeFunction == 75) {
            return null;
        } else if (attributeFunction == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (attributeFunction == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (attributeFunction == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (attributeFunction == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (attributeFunction == 80) {
            // Codes 80 to 82 come from the manager's center Z range values.
            return measureManager.getCenterZRangeAttributeFormula();
        } else if (attributeFunction == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        } else if (attributeFunction == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        } else if (attributeFunction == 83) {
            return null;
        } else if (attributeFunction == 84) {
            return null;
        } else if (attributeFunction == 85) {
            return null;
        } else if (attributeFunction == 86) {
            return null;
        } else if (attributeFunction == 87) {
            return null;
        } else if (attributeFunction == 88) {
            return null;
        } else if (attributeFunction == 89) {
            return null;
        } else if (attributeFunction == 90) {
            return null;
        } else if (attributeFunction == 91) {
            return null;
        } else if (attributeFunction == 92) {
            return null;
        } else if (attributeFunction == 93) {
            return null;
        } else if (attributeFunction == 94) {
            return null;
        } else if (attributeFunction == 95) {
            return null;
        } else if (attributeFunction == 96) {
            return null;
        } else if (attributeFunction == 97) {
            return null;
        } else if (attributeFunction == 98) {
            return null;
        } else if (attributeFunction == 99) {
            return null;
        } else if (attributeFunction == 100) {
            return null;
        } else if (attributeFunction == 101) {
            return null;
        } else if (attributeFunction == 102) {
            return null;
        } else if (attributeFunction == 103) {
            return null;
        } else if (attributeFunction == 104) {
            return null;
        } else if (attributeFunction == 105) {
            return null;
        } else if (attributeFunction == 106) {
            return null;
        } else if (attributeFunction == 107) {
            return null;
        } else if (attributeFunction == 108) {
            return null;
        } else if (attributeFunction == 109) {
            return null;
        } else if (attributeFunction == 110) {
            return null;
        } else if (attributeFunction == 111) {
            return null;
        } else if (attributeFunction == 112) {
            return null;
        } else if (attributeFunction == 113) {
            return null;
        } else if (attributeFunction == 114) {
            return null;
        } else if (attributeFunction == 115) {
            return null;
        } else if (attributeFunction == 116) {
            return null;
        } else if (attributeFunction == 117) {
            return null;
        } else if (attributeFunction == 118) {
            return null;
        } else if (attributeFunction == 119) {
            return null;
        } else if (attributeFunction == 120) {
            return null;
        } else if (attributeFunction == 121) {
            return null;
        } else if (attributeFunction == 122) {
            return null;
        } else if (attributeFunction == 123) {
            return null;
        } else if (attributeFunction == 124) {
            return null;
        } else if (attributeFunction == 125) {
            return null;
        } else if (attributeFunction == 126) {
            return null;
        } else if (attributeFunction == 127) {
            return null;
        } else if (attributeFunction == 128) {
            return null;
        } else if (attributeFunction == 129) {
            return null;
        } else if (attributeFunction == 130) {
            return null;
        } else if (attributeFunction == 131) {
            return null;
        } else if (attributeFunction == 132) {
            return null;
        } else if (attributeFunction == 133) {
            return null;
        } else if (attributeFunction == 134) {
            return null;
        } else if (attributeFunction == 135) {
            return null;
        } else if (attributeFunction == 136) {
            return null;
        } else if (attributeFunction == 138) {
            return null;
        }
        // Any code not handled above, including the explicit null cases, yields null.
        return null;
    }

    /**
     * the function may not depend on formulas
     *
     * @param attributeFunction
     * @return
     */
    @Override
    public Integer getAttributeFormulaInt(int attributeFunction) {
        // Every path returns null, so no integer attribute is available from this measure with or
        // without a result.
        if (!hasResults()) {
            return null;
        }
        if (attributeFunction == 137) {
            return null;
        }
        return null;
    }
}
