/*
 * Serves one path component or one fence component: the constructor builds the matching
 * controller, which reaches the desktop, the 2D and 3D maps and their function managers through
 * this object. Every view getter asks the desktop again, so its result follows the map shown at
 * call time. The static members are shared by the map tools. They hold a fixed drawing style and
 * CRS transforms that log their failures and return copies. They also convert between pixels and
 * coordinates through the work set of a view, drape heights onto a point cloud, give length and
 * area text measured in a local metric CRS, and zoom the maps to bounds.
 */
package com.torvibex.orbitx.interactive.path3D;

import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.operation.FindClosestCoordinateOperation;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.path.PathController;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.measure.DistanceMeasureFunction;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewer.action.ZoomBoundsAction;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * The ControlManager links a path or fence component to the application: it hands out the
 * controllers, the 2D and 3D views and their function managers. Its static part holds the drawing
 * style of paths and fences and the coordinate helpers shared by the map tools.
 */
public final class ControlManager {
    /** Width of a path in metres when none was measured. */
    public static final double DEFAULT_THICKNESS = 1.0;
    /** Search radius in metres when a coordinate is draped onto a point cloud. */
    private static final double DRAPE_RADIUS = 1.0;

    /**
     * Outline colour of paths and fences, drawn with the stroke width and composite below.
     */
    private static final Color COLOR = Color.RED;
    private static final float STROKE = 2f;
    private static final float COMPOSITE = 0.8f;
    private static final Color CONSTRUCTION_COLOR = new Color(0, 155, 0);
    private static final int CONSTRUCTION_STROKE = 2;
    private static final int CONSTRUCTION_OUTLINE_STROKE = 1;
    /**
     * 204 of 255 is the same 0.8 opacity as COMPOSITE.
     */
    private static final int CONSTRUCTION_COMPOSITE = 204;
    /**
     * 64 of 255 lets a fill show what lies under it.
     */
    private static final int CONSTRUCTION_FILL_COMPOSITE = 64;

    /**
     * Source of the desktop, workspace, data set list and client for every lookup.
     */
    private Application application;
    private PathComponent pathComponent;
    private FenceComponent fenceComponent;
    private PathController pathController;
    private FenceController fenceController;

    /**
     * Creates the manager of a path component or of a fence component; the other one is null.
     *
     * @param application    Application
     * @param pathComponent  PathComponent, can be null
     * @param fenceComponent FenceComponent, can be null
     */
    public ControlManager(Application application, PathComponent pathComponent, FenceComponent fenceComponent) {
        this.application = application;
        this.pathComponent = pathComponent;
        this.fenceComponent = fenceComponent;
        // The controllers ask this manager for their component, so they are built last.
        if (pathComponent != null) {
            // Nothing stops both components being given, in which case both controllers are built.
            pathController = new PathController(this);
        }
        if (fenceComponent != null) {
            fenceController = new FenceController(this);
        }
    }

    //------------------------------------------------------------------ components and views

    public PathComponent getPathComponent() {
        return pathComponent;
    }

    public PathController getPathController() {
        return pathController;
    }

    public FenceComponent getFenceComponent() {
        return fenceComponent;
    }

    public FenceController getFenceController() {
        return fenceController;
    }

    public UIFDesktop getDesktop() {
        return application.getDesktop();
    }

    public Workspace getWorkspace() {
        return application.getWorkspace();
    }

    public DataSetList getDataSetList() {
        return application.getDataSetList();
    }

    public I_OrbitClient getOrbitClient() {
        return application.getOrbitClient();
    }

    /**
     * The selected objects of the desktop.
     */
    public ObjectList getObjectList() {
        return getDesktop().getSelectedObjectList();
    }

    /**
     * The suffix of the user names of the written datasets.
     */
    public String getSuffixName() {
        // A manager of a path component has no suffix and returns null.
        return fenceComponent == null ? null : fenceComponent.getSuffixName();
    }

    public double getThickness() {
        // Always the default; no width is measured or stored.
        return DEFAULT_THICKNESS;
    }

    public boolean isView3D() {
        return getDesktop().isView3D();
    }

    /**
     * The 2D map.
     */
    public I_ViewportComponent getViewportComponent() {
        // The same object as getViewportComponent2D, typed by its interface.
        return getDesktop().getViewportComponent2D();
    }

    public ViewportComponent getViewportComponent2D() {
        return getDesktop().getViewportComponent2D();
    }

    public ViewerComponent getViewerComponent3D() {
        return getDesktop().getViewerComponent3D();
    }

    /**
     * The viewer of the 3D map, or null without a 3D map.
     */
    public Viewer getMap3DViewer() {
        ViewerComponent viewerComponent = getViewerComponent3D();
        // Null-safe for desktops without a 3D map.
        return viewerComponent == null ? null : viewerComponent.getViewer();
    }

    public ViewportFunctionManager getViewportFunctionManager2D() {
        return getDesktop().getViewportFunctionManager2D();
    }

    public ViewportFunctionManager getViewportFunctionManager3D() {
        return getDesktop().getViewportFunctionManager3D();
    }

    public ViewDefinition getViewDefinition2D() {
        return getViewportComponent().getViewDefinition();
    }

    public ViewDefinition getViewDefinition3D() {
        ViewerComponent viewerComponent = getViewerComponent3D();
        return viewerComponent == null ? null : viewerComponent.getViewDefinition();
    }

    /**
     * The view definition of the map shown now, 2D or 3D.
     */
    public ViewDefinition getViewDefinition() {
        // In the 3D view this returns null when there is no 3D viewer component.
        return isView3D() ? getViewDefinition3D() : getViewDefinition2D();
    }

    public StandardFunctionGroup getStandardFunctionGroup() {
        return getDesktop().getStandardFunctionGroup();
    }

    /**
     * The basic function group of the 3D map.
     */
    public ViewportFunctionGroup getBasicFunctionGroup() {
        // Looked up by a fixed group name in the function manager of the 3D map.
        return getViewportFunctionManager3D().findFunctionGroup("BasicFunctionGroup");
    }

    public FenceFunctionGroup getFenceFunctionGroup() {
        // Cast to FenceFunctionGroup, so the group registered under that name must be of that
        // class.
        return (FenceFunctionGroup) getViewportFunctionManager2D().findFunctionGroup(FenceFunctionGroup.NAME);
    }

    public MeasureFunction3D getMeasureFunction3D() {
        return (MeasureFunction3D) getViewportFunctionManager3D().findFunction(MeasureFunction3D.class);
    }

    public DistanceMeasureFunction getDistanceMeasureFunction() {
        return (DistanceMeasureFunction) getViewportFunctionManager2D().findFunction(DistanceMeasureFunction.class);
    }

    /**
     * Hands the 2D map back to its pan function.
     */
    public void setPanFunction() {
        // Without a standard function group the active function stays as it is.
        StandardFunctionGroup group = getStandardFunctionGroup();
        if (group != null) {
            getViewportFunctionManager2D().setActiveFunction(group.getPanFunction());
        }
    }

    /**
     * Hands the 3D map back to its pan function.
     */
    public void setPanFunction3D() {
        ViewportFunctionManager manager = getViewportFunctionManager3D();
        if (manager != null) {
            // Only runs when the desktop has a 3D function manager.
            manager.setActiveFunction(manager.findFunction(PanFunction3D.class));
        }
    }

    /**
     * Hands the 2D map to its select function.
     */
    public void setSelectFunction() {
        StandardFunctionGroup group = getStandardFunctionGroup();
        if (group != null) {
            getViewportFunctionManager2D().setActiveFunction(group.getSelectFunction());
        }
    }

    //------------------------------------------------------------------ drawing style

    public static Color getColor() {
        return COLOR;
    }

    public static float getStroke() {
        return STROKE;
    }

    public static float getComposite() {
        return COMPOSITE;
    }

    /**
     * The handle drawn on the points of a path; null when the image is not available.
     */
    public static Image getImage() {
        // Loaded by resource name on every call.
        return Resources.getImage("measure_handle.png");
    }

    public static Color getConstructionColor() {
        return CONSTRUCTION_COLOR;
    }

    public static Color getConstructionFillColor() {
        // Same colour as the outline; the fill differs only by its lower composite of 64.
        return CONSTRUCTION_COLOR;
    }

    public static int getConstructionStroke() {
        return CONSTRUCTION_STROKE;
    }

    public static int getConstructionOutlineStroke() {
        return CONSTRUCTION_OUTLINE_STROKE;
    }

    /**
     * Alpha from 0 (invisible) to 255 (opaque).
     */
    public static int getConstructionComposite() {
        return CONSTRUCTION_COMPOSITE;
    }

    public static int getConstructionFillComposite() {
        return CONSTRUCTION_FILL_COMPOSITE;
    }

    public static Image getConstructionImage() {
        return Resources.getImage("measure_vertex_green.png");
    }

    /**
     * The icon of the construction cursor, used as display icon of the path functions.
     */
    public static Image getConstructionCursorImageName() {
        // Returns the image itself even though the name ends in Name.
        return Resources.getImage("cursor_draw_small.gif");
    }

    //------------------------------------------------------------------ coordinates

    /**
     * Returns a 3D copy of the coordinate in the target CRS. Without one of the CRS, or when the
     * transformation fails (logged), the copy keeps the given values.
     */
    public static Coordinate transformCoordinateTo(Coordinate coordinate, String sourceCRS, String targetCRS) {
        // A new 3D coordinate is made first, so the caller's coordinate is never changed, even
        // when the transform throws.
        Coord3dDouble result = new Coord3dDouble(coordinate.getX(), coordinate.getY(), coordinate.getZ());
        try {
            CoordinateUtils.transform(result, sourceCRS, targetCRS);
        } catch (Exception e) {
            Message.printError("ControlManager", e, "Error while transform coordinate from '" + sourceCRS + "' to '" + targetCRS + "'");
        }
        return result;
    }

    public static Coordinate transformCoordinateTo(OPoint3D point, String sourceCRS, String targetCRS) {
        // The point is turned into a coordinate and then copied again by the overload.
        return transformCoordinateTo(new Coord3dDouble(point.getX(), point.getY(), point.getZ()), sourceCRS, targetCRS);
    }

    /**
     * Same as transformCoordinateTo.
     */
    public static Coordinate transformCoordinateToTargetCRS(Coordinate coordinate, String sourceCRS, String targetCRS) {
        return transformCoordinateTo(coordinate, sourceCRS, targetCRS);
    }

    /**
     * Returns a copy of the path in the target CRS; with one CRS missing the copy is not moved.
     */
    public static SPath contourTo(SPath path, String sourceCRS, String targetCRS) {
        // Only the copy is transformed, in place, by contourTo2, so the given path stays as it is.
        SPath result = path.copy(true);
        contourTo2(result, sourceCRS, targetCRS);
        return result;
    }

    /**
     * Moves the coordinates of the path itself into the target CRS. Errors are logged.
     */
    public static void contourTo2(SPath path, String sourceCRS, String targetCRS) {
        try {
            // Transforms through the path's own coordinate iterator, so the path passed in is
            // changed.
            CoordinateUtils.transform(path.getCoordinateIterator(), sourceCRS, targetCRS);
        } catch (Exception e) {
            Message.printError("ControlManager", e, "Error while transform path from '" + sourceCRS + "' to '" + targetCRS + "'");
        }
    }

    /**
     * The pixel on the 2D map of a coordinate given in the CRS crs.
     */
    public static Coord2dDouble getRenderCoordinate(ViewDefinition view, Coordinate coordinate, String crs) {
        // The coordinate is first moved into the CRS of the view, then the work set maps it to
        // pixels; z is dropped.
        Coordinate system = transformCoordinateTo(coordinate, crs, view.getCRS());
        Point2D.Double render = new Point2D.Double();
        view.getWorkSet().getSystemToRenderTransform().transform(new Point2D.Double(system.getX(), system.getY()), render);
        return new Coord2dDouble(render.getX(), render.getY());
    }

    /**
     * The coordinate in the CRS crs of a pixel on the 2D map.
     */
    public static Coord2dDouble getSystemCoordinate(ViewDefinition view, Point2D.Double pixel, String crs) {
        Point2D.Double system = new Point2D.Double();
        // Reverses getRenderCoordinate: pixel to view coordinates through the work set, then from
        // the view CRS to crs.
        view.getWorkSet().getRenderToSystemTransform().transform(pixel, system);
        Coordinate coordinate = transformCoordinateTo(new Coord2dDouble(system.getX(), system.getY()), view.getCRS(), crs);
        return new Coord2dDouble(coordinate.getX(), coordinate.getY());
    }

    public static Coord2dDouble getSystem2DCoordinate(Coordinate coordinate, String sourceCRS, String targetCRS) {
        Coordinate result = transformCoordinateTo(coordinate, sourceCRS, targetCRS);
        return new Coord2dDouble(result.getX(), result.getY());
    }

    public static Coord3dDouble getSystem3DCoordinate(Coordinate coordinate, String sourceCRS, String targetCRS) {
        Coordinate result = transformCoordinateTo(coordinate, sourceCRS, targetCRS);
        return new Coord3dDouble(result.getX(), result.getY(), result.getZ());
    }

    /**
     * The first coordinate of the object in the CRS of the view.
     */
    public static Coordinate getCoordinate(ViewDefinition view, CRSSpatialObject object) {
        // Takes the first coordinate from a fresh iterator over the object.
        return transformCoordinateTo(object.getObject().getCoordinateIterator().next(), object.getCRS(), view.getCRS());
    }

    /**
     * True if the list holds a coordinate with the same x, y and z.
     */
    public static boolean existingCoordinate(ArrayList<Coordinate> coordinates, Coordinate coordinate) {
        for (Coordinate c : coordinates) {
            // Exact equality with no tolerance, including z.
            if (c.getX() == coordinate.getX() && c.getY() == coordinate.getY() && c.getZ() == coordinate.getZ()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the coordinate (in the CRS crs) with the height of the nearest point of the point
     * cloud within one metre, raised by extraZ. Without a point cloud or a near point the height
     * of the coordinate is kept and raised by extraZ.
     */
    public static Coordinate getDrapedCoordinate(DataSet pointCloud, double extraZ, Coordinate coordinate, String crs) {
        // The copy keeps x and y; only z is replaced.
        Coord3dDouble result = new Coord3dDouble(coordinate.getX(), coordinate.getY(), coordinate.getZ());
        if (pointCloud != null) {
            try {
                String cloudCRS = pointCloud.getDataSetDescription().getCRS();
                // The search centre is in the CRS of the cloud, since the closest-point search
                // runs on the cloud.
                Coordinate center = transformCoordinateTo(coordinate, crs, cloudCRS);
                Coordinate closest = new FindClosestCoordinateOperation(null, center, null, DRAPE_RADIUS, false, 0,
                        FindClosestCoordinateOperation.MODE_COORDINATES).findClosest(pointCloud).getCoordinate();
                if (closest != null) {
                    // The found height is put on the centre and the centre is moved back, so only
                    // the z of crs is taken back and x and y stay those given.
                    center.setZ(closest.getZ());
                    result.setZ(transformCoordinateTo(center, cloudCRS, crs).getZ());
                }
            } catch (Exception e) {
                Message.printError("ControlManager", e, "Error while drape coordinate on point cloud");
            }
        }
        // extraZ is always added, also when there is no cloud, no near point or an error.
        result.setZ(result.getZ() + extraZ);
        return result;
    }

    /**
     * Drapes every coordinate of the path (in the CRS crs) onto the point cloud, see
     * getDrapedCoordinate. A 2D path becomes a 3D one first.
     */
    public static void check3DCoordinates(DataSet pointCloud, double extraZ, SPath path, String crs) {
        // The path is made 3D first so that every coordinate has a z to set.
        path.changeCoordinateModel(CoordinateModel.CM_3D);
        CoordinateIterator iterator = path.getCoordinateIterator();
        while (iterator.hasNext()) {
            Coordinate coordinate = iterator.next();
            // Sets z on the coordinate returned by the iterator, relying on it being the path's
            // own coordinate; one cloud search runs per coordinate.
            coordinate.setZ(getDrapedCoordinate(pointCloud, extraZ, coordinate, crs).getZ());
        }
    }

    /**
     * The 2D length of the path in metres, as text with its unit.
     */
    public static String getPathLength(SPath path, String crs) {
        if (path == null || path.getCoordinateCount() == 0) {
            return "";
        }
        // A metric CRS built around the first coordinate makes the measured length come out in
        // metres; only a copy is transformed.
        SPath metric = contourTo(path, crs, LocalGeoGraphicPlane.createMetricCRS(crs, path.getCoordinate(0)));
        return OrbitNaming.getTextLength() + " : " + UnitManager.getUnitValue1(Lines.getPathLength(metric), 2, true, true, null, null);
    }

    /**
     * The surface of the area of the path in square metres, as text with its unit.
     */
    public static String getAreaSurface(SPath path, String crs) {
        // An empty or null path gives empty text rather than zero.
        if (path == null || path.getCoordinateCount() == 0) {
            return "";
        }
        // Measured in the same local metric CRS as getPathLength, so the surface is in square
        // metres.
        SPath metric = contourTo(path, crs, LocalGeoGraphicPlane.createMetricCRS(crs, path.getCoordinate(0)));
        return OrbitNaming.getTextSurface() + " : " + UnitManager.getUnitValue2(Areas.calculatePathSurfaceArea(metric), 2, true, true, "2", null);
    }

    //------------------------------------------------------------------ zoom

    /**
     * Zooms the 2D map to the bounds of the dataset; see zoomToBoundsOn2DMap.
     */
    public static void zoomToDataSetOn2DMap(I_ViewportComponent viewport, I_DataSet dataSet, boolean changeTo2DMap) throws Exception {
        zoomToBoundsOn2DMap(viewport, getBounds(dataSet), changeTo2DMap);
    }

    public static void zoomToDataSetOn3DMap(Viewer viewer, I_DataSet dataSet, boolean changeTo2DMap) throws Exception {
        zoomToBoundsOn3DMap(viewer, getBounds(dataSet), changeTo2DMap);
    }

    /**
     * Zooms the 2D map to the bounds. Unless changeTo2DMap is set, a map that already shows all
     * of the bounds is left as it is.
     */
    public static void zoomToBoundsOn2DMap(I_ViewportComponent viewport, CRSSpatialBounds bounds, boolean changeTo2DMap) {
        if (viewport == null || bounds == null) {
            return;
        }
        ViewDefinition view = viewport.getViewDefinition();
        // changeTo2DMap forces the zoom; a view without a CRS is always zoomed.
        if (!changeTo2DMap && view != null && view.getCRS() != null) {
            SpatialBounds shown = view.getWorkSet().getSpatialBounds();
            // The bounds are moved to the CRS of the view and compared by their 2D box only.
            if (shown != null && shown.containsBox2D(bounds.transformTo(view.getCRS()).getBounds())) {
                return;
            }
        }
        ZoomBoundsAction.doTopWithBoundsMap2D(viewport, bounds);
    }

    /**
     * Sets a top view of the 3D map on the bounds.
     */
    public static void zoomToBoundsOn3DMap(Viewer viewer, CRSSpatialBounds bounds, boolean changeTo2DMap) {
        // changeTo2DMap is not used here; the top view is always set.
        if (viewer == null || bounds == null) {
            return;
        }
        ArrayList<CRSSpatialBounds> list = new ArrayList<CRSSpatialBounds>();
        list.add(bounds);
        NavigationActions.doTop(viewer, list);
    }

    private static CRSSpatialBounds getBounds(I_DataSet dataSet) throws Exception {
        if (dataSet == null) {
            return null;
        }
        // The bounds of the data set are paired with its CRS; a null data set gives null bounds,
        // so the zoom methods then do nothing.
        return new CRSSpatialBounds(dataSet.getDataSetDescription().getCRS(), dataSet.getBounds());
    }
}
