/*
 * Static helpers that move and reorient a map viewer's camera. They activate the pan or select
 * function, zoom to the data or to given bounds, and apply heading and tilt presets. They also
 * frame every layer extent from above and switch between perspective, parallel and stereo
 * projection, and they build the Swing menu items and navigation widget that route user input to
 * these helpers. Top-view framing follows one chain: gather layer bounds, choose an overview CRS,
 * merge the bounds in it, move geographic extents to a local CRS centred on them, then derive a
 * camera point plus a field of view or pixel size that fits the extent. The class keeps no state;
 * everything is read from and written back to the viewer or desktop passed in. The frog, bird, top
 * and CRS-change helpers catch any exception and log it instead of rethrowing.
 */
package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.GestureZoomWheel;
import com.torvibex.orbitx.uif.viewer.functions.MapViewerActuator;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.ZoomDataSetFunction3D;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.orbitx.uif.viewport.standard.ZoomDataSetFunction;
import com.torvibex.orbitx.uif.viewport.widget.NavigationWidget;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.animation.Animator;
import com.torvibex.tool.animation.StandardEasing;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Common Zoom actions on view
 */
public final class NavigationActions {

    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private NavigationActions() {
    }

    /**
     * Activate pan on active viewport
     */
    public static void activatePanFunction(UIFDesktop desktop) {
        // A null desktop makes the call a no-op, with nothing logged.
        if (desktop == null) {
            return; // no desktop
        }
        // The manager is chosen in two steps: the 2D manager when the view is not 3D, otherwise
        // the GL manager when the GL view is on and the plain 3D manager when it is off. The GL
        // flag is consulted only inside the 3D branch. Each manager is searched by fully qualified
        // class name, so the cast type must match the class name searched for.
        if (!desktop.isView3D()) {
            // 2d map
            ViewportFunctionManager manager = desktop.getViewportFunctionManager2D();
            // The lookup yields null when this manager has no such function, and that case is
            // skipped silently. Activation is also skipped when the function is already active, so
            // repeated calls do not set it again.
            PanFunction function = (PanFunction) manager.findFunctionByClassName(PanFunction.class.getName());
            if (function != null && !manager.isActiveFunction(function)) {
                manager.setActiveFunction(function);
            }
        } else {
            if (!desktop.isViewGL()) {
                // 3d map
                ViewportFunctionManager manager = desktop.getViewportFunctionManager3D();
                // 3D views register PanFunction3D rather than the 2D PanFunction, so this branch
                // searches for and casts to the 3D class.
                PanFunction3D function = (PanFunction3D) manager
                        .findFunctionByClassName(PanFunction3D.class.getName());
                if (function != null && !manager.isActiveFunction(function)) {
                    manager.setActiveFunction(function);
                }
            } else {
                // 3d GL
                ViewportFunctionManager manager = desktop.getViewportFunctionManagerGL();
                PanFunction3D function = (PanFunction3D) manager
                        .findFunctionByClassName(PanFunction3D.class.getName());
                if (function != null && !manager.isActiveFunction(function)) {
                    manager.setActiveFunction(function);
                }
            }
        }
    }

    /**
     * Zoom to content on current viewport. View is zoomed on whole dataset
     */
    public static void zoomToDataSetExtent(UIFDesktop desktop) {
        if (desktop == null) {
            return; // no desktop
        }
        // The branch order differs from activatePanFunction: the GL flag is tested first here,
        // whatever isView3D says, and the plain 3D manager is used only when GL is off. Each
        // branch logs which kind of view it zooms.
        if (desktop.isViewGL()) {
            // 3d map
            Message.print("NavigationActions", "Zoom to dataset extent (Map 3D (GL))");
            // The zoom function is found by class and its own action is run, so the extent
            // computation and camera move happen inside that function, not here.
            ZoomDataSetFunction3D function = (ZoomDataSetFunction3D) desktop.getViewportFunctionManagerGL()
                    .findFunction(ZoomDataSetFunction3D.class);
            function.getAction().doAction();
        } else if (desktop.isView3D()) {
            // 3d map
            Message.print("NavigationActions", "Zoom to dataset extent (Map 3D)");
            ZoomDataSetFunction3D function = (ZoomDataSetFunction3D) desktop.getViewportFunctionManager3D()
                    .findFunction(ZoomDataSetFunction3D.class);
            function.getAction().doAction();
        } else {
            // 2d map
            Message.print("NavigationActions", "Zoom to dataset extent (Map 2D)");
            ZoomDataSetFunction function = (ZoomDataSetFunction) desktop.getViewportFunctionManager2D()
                    .findFunction(ZoomDataSetFunction.class);
            function.getAction().doAction();
        }
    }

    /**
     * Zoom to the given bounds on current viewport
     */
    public static void zoomToBoundsExtent(UIFDesktop desktop, CRSSpatialBounds bounds) {
        // Either argument being null ends the call without any log message.
        if (desktop == null || bounds == null) {
            return; // no desktop or no bounds
        }
        // This uses the same three-way choice of manager as zoomToDataSetExtent. The bounds are
        // handed, still in their own CRS, to the function's bounds method instead of running its
        // default dataset action.
        if (desktop.isViewGL()) {
            // 3d map
            Message.print("NavigationActions", "Zoom to bounds extent (Map 3D (GL))");
            ZoomDataSetFunction3D function = (ZoomDataSetFunction3D) desktop.getViewportFunctionManagerGL()
                    .findFunction(ZoomDataSetFunction3D.class);
            function.zoomToExtentWithBounds(bounds);
        } else if (desktop.isView3D()) {
            // 3d map
            Message.print("NavigationActions", "Zoom to bounds extent (Map 3D)");
            ZoomDataSetFunction3D function = (ZoomDataSetFunction3D) desktop.getViewportFunctionManager3D()
                    .findFunction(ZoomDataSetFunction3D.class);
            function.zoomToExtentWithBounds(bounds);
        } else {
            // 2d map
            Message.print("NavigationActions", "Zoom to bounds extent (Map 2D)");
            ZoomDataSetFunction function = (ZoomDataSetFunction) desktop.getViewportFunctionManager2D()
                    .findFunction(ZoomDataSetFunction.class);
            function.zoomToExtentWithBounds(bounds);
        }
    }

    /**
     * The four compass helpers pass a heading in degrees straight to setViewPan: 0 here, 180 for
     * south, -90 for west and 90 for east. No other viewer setter is called.
     */
    public static void doNorth(Viewer viewer) {
        viewer.setViewPan(0.0);
    }

    public static void doSouth(Viewer viewer) {
        viewer.setViewPan(180.0);
    }

    public static void doWest(Viewer viewer) {
        viewer.setViewPan(-90.0);
    }

    public static void doEast(Viewer viewer) {
        viewer.setViewPan(90.0);
    }

    public static void doZoomIn(Viewer viewer, boolean animate) {
        // Zooming is delegated to the wheel gesture handler with a fixed step of 4. doZoomOut
        // passes -4, so the sign of the step picks the direction, and both pass true as the third
        // argument.
        GestureZoomWheel.zoom(viewer, 4, true);
    }

    public static void doZoomOut(Viewer viewer, boolean animate) {
        GestureZoomWheel.zoom(viewer, -4, true);
    }

    /**
     * Hand action
     */
    public static void doHand(Viewer viewer, boolean select) {
        // the hand (finger) is used for both panning and selecting objects
        if (!select) {
            // An unselected hand means panning, so the viewer's PanFunction3D is made active. If
            // the viewer has no such function, the call ends without logging or changing the
            // active function.
            ViewportFunction function = viewer.findFunction(PanFunction3D.class);
            if (function == null) {
                return;
            }
            Message.print("NavigationActions", "Activating the 'pan' function");
            viewer.setActiveFunction(function);
        } else {
            // A selected hand activates SelectFunction3D instead, behind the same null guard.
            ViewportFunction function = viewer.findFunction(SelectFunction3D.class);
            if (function == null) {
                return;
            }
            Message.print("NavigationActions", "Activating the 'select' function");
            viewer.setActiveFunction(function);
        }
    }

    /**
     * Set the view in a "frog" perspective
     */
    public static void doFrog(Viewer viewer, boolean tiltOnly) {
        // The whole body runs inside a try, so a failing viewer call is logged with a
        // frog-specific message and never reaches the caller.
        try {
            // With tiltOnly the camera keeps its place and only the tilt is set to 0. Viewers with
            // a fixed projection refuse any tilt change, and the refusal is only logged.
            if (tiltOnly) {
                if (viewer.hasFixedProjection()) {
                    Message.print("NavigationActions", "The viewer cannot tilt");
                    return; // cannot tilt anything
                }
                viewer.setViewTilt(0.0);
            } else {
                // The full frog move relocates the camera, which needs isFreeMoving. Unlike doTop,
                // this method does not also accept isFreeMoving2D.
                if (!viewer.isFreeMoving()) {
                    Message.print("NavigationActions", "The viewer cannot move");
                    return; // cannot move anything
                }
                OPoint3D viewPosition = viewer.getViewPosition();
                Double groundHeight = viewer.getGroundHeight();
                // When there is no ground height, or the camera z equals it exactly, nothing moves
                // and a message is logged. The comparison unboxes the Double and compares numeric
                // values.
                if (groundHeight == null || groundHeight == viewPosition.getZ()) {
                    Message.print("NavigationActions", "The viewer has no reference ground height");
                    return; // no ground reference to rely on
                }
                // The camera keeps its x, y, pan and field of view, is placed 2 units above the
                // ground, and gets tilt 0. For a ground height of 35.0 the new z is 37.0.
                viewer.setViewPosition(null,
                        new OPoint3D(viewPosition.getX(), viewPosition.getY(), groundHeight + 2.0, false),
                        viewer.getViewPan(), 0.0,
                        viewer.getViewFOV());
            }
        } catch (Exception e) {
            Message.printError("NavigationActions", e, "Error while changing to frog perspective");
        }
    }

    /**
     * Set the view in a "bird" perspective
     */
    public static void doBird(Viewer viewer, boolean tiltOnly) {
        // This is the same flow as doFrog with other presets. With tiltOnly the tilt becomes -45.
        // Otherwise the camera goes 100 units above ground with tilt -35, so a ground height of
        // 35.0 gives z 135.0.
        try {
            if (tiltOnly) {
                if (viewer.hasFixedProjection()) {
                    Message.print("NavigationActions", "The viewer cannot tilt");
                    return; // cannot tilt anything
                }
                viewer.setViewTilt(-45);
            } else {
                if (!viewer.isFreeMoving()) {
                    Message.print("NavigationActions", "The viewer cannot move");
                    return; // cannot move anything
                }
                OPoint3D viewPosition = viewer.getViewPosition();
                Double groundHeight = viewer.getGroundHeight();
                if (groundHeight == null || groundHeight == viewPosition.getZ()) {
                    Message.print("NavigationActions", "The viewer has no reference ground height");
                    return; // no ground reference to rely on
                }
                viewer.setViewPosition(null,
                        new OPoint3D(viewPosition.getX(), viewPosition.getY(), groundHeight + 100.0, false),
                        viewer.getViewPan(), -35.0,
                        viewer.getViewFOV());
            }
        } catch (Exception e) {
            Message.printError("NavigationActions", e, "Error while changing to bird perspective");
        }
    }

    /**
     * Get a CRS bounds with any geographic source CRS transformed into a local CRS
     */
    private static CRSSpatialBounds transformToLocalCRS(CRSSpatialBounds boundsU) {
        // get view bounds in a local crs centered on the bounds
        CRS sourceCRS = CRS.getCRS(boundsU.getCRS());
        // Only bounds in a geographic CRS are converted. Bounds in any other CRS are returned as
        // the same object, untouched.
        if (sourceCRS.isGeoGraphic()) {
            // The bounds centre, used as longitude and latitude in degrees, becomes the origin of
            // the local CRS.
            double viewLon = boundsU.getBounds().getCenterX();
            double viewLat = boundsU.getBounds().getCenterY();
            // The name encodes the source CRS code and the centre, for example
            // "local.<code>.lon:4.5.lat:50.0". A later call with the same source and exactly the
            // same centre finds the CRS created earlier through findDynamicCRSByName instead of
            // building another one. Any change in the centre, however small, yields a new name and
            // a new CRS.
            String localName = "local." + boundsU.getCRS() + ".lon:" + viewLon + ".lat:" + viewLat;
            CRS localCRS = CRSFactory.findDynamicCRSByName(localName);
            if (localCRS == null) {
                // The degree centre is multiplied by π/180 (0.0174532925...) to give radians
                // before the local CRS is created. The creation is logged with the CRS code it
                // received.
                localCRS = LocalGeoGraphicPlane.createLocalCRS(localName, sourceCRS, viewLon * 0.017453292519943295,
                        viewLat * 0.017453292519943295, true);
                Message.print("NavigationActions", "Created local CRS (" + localCRS.getCode() + ") at (" + viewLon
                        + "," + viewLat + ") of " + boundsU.getCRS());
            }
            // The result is a new bounds object in the local CRS, found by string code, so the x
            // and y sizes that zoomOutToBounds reads are measured in that CRS.
            return boundsU.transformTo(localCRS.getStringCode());
        } else {
            return boundsU;
        }
    }

    /**
     * Zoom out to bounds on viewer
     */
    private static void zoomOutToBounds(Viewer viewer, CRSSpatialBounds viewBounds, double pan) {
        // set view position over the overview extent
        if (viewer.isPerspectiveProjection()) {
            // perspective camera view
            double viewFOV = Math.PI / 4;
            // A viewer in neither projection mode is left untouched. In perspective, viewFOV is
            // π/4, half of the 90-degree horizontal field set further down, so its tangent is 1.
            // viewFOVH scales 90 by height over width to get the vertical field in degrees, so an
            // 800 by 600 component gives 67.5. Because 90.0 is a double, the integer sizes are not
            // truncated.
            double viewFOVH = 90.0 / viewer.getViewComponent().getComponent().getWidth()
                    * viewer.getViewComponent().getComponent().getHeight();
            // distZ is the camera height at which the extent fits on both axes, measured up from
            // the top of the extent. It takes half the width over the tangent of the horizontal
            // half-angle, and half the height over the tangent of the vertical half-angle in
            // radians, and keeps the larger. For a 1000 by 800 extent with max z 10 in an 800 by
            // 600 view, these are 510 and about 608.6, so 608.6 wins.
            double distZ = Math.max(viewBounds.getBounds().getMaxZ() + 0.5 * viewBounds.getBounds().getSizeX()
                    / Math.tan(viewFOV), viewBounds.getBounds().getMaxZ() + 0.5 * viewBounds.getBounds().getSizeY()
                    / Math.tan(viewFOVH * 0.5 * 0.017453292519943295));

            // position on top of the extent at nadir, far enough to see the whole extent
            Message.print("NavigationActions", "Perspective view zoomout of " + viewBounds);

            // The camera sits over the centre of the extent at the computed height.
            OPoint3D viewPoint = new OPoint3D(viewBounds.getBounds().getCenterX(), viewBounds.getBounds().getCenterY(),
                    distZ, false);

            // Tilt -90 looks straight down, and the field of view is set back to 90 to match the
            // horizontal angle used for the distance. The position is given in the CRS of the
            // bounds.
            viewer.setViewPosition(viewBounds.getCRS(), viewPoint, pan, -90.0, 90.0, true);
            Message.print("NavigationActions", "Setting view position " + viewer.getViewPosition() + " ("
                    + viewer.getViewCRS() + ")");
            Message.print("NavigationActions", "FOV is " + viewer.getViewFOV());
            Message.print("NavigationActions", "Ground height is " + viewer.getGroundHeight());
        } else if (viewer.isParallelProjection()) {
            // parallel camera view
            int w = viewer.getViewComponent().getComponent().getWidth();
            int h = viewer.getViewComponent().getComponent().getHeight();
            Message.print("NavigationActions", "Bounds are " + viewBounds.getBounds());
            Message.print("NavigationActions", "View size is (" + w + "," + h + ")");
            // A zero-width or zero-height component would give an infinite pixel size, so the
            // parallel case stops before computing one.
            if (w == 0 || h == 0) {
                return; // empty view
            }
            // Pixel size is the larger of the world units per pixel needed to fit the width and to
            // fit the height, so the whole extent fits and one axis keeps a margin. A 2000 by 1000
            // extent in an 800 by 600 view gives 2.5 and about 1.67, so 2.5 is used.
            double pixelSize = Math.max(viewBounds.getBounds().getSizeX() / w, viewBounds.getBounds().getSizeY() / h);
            // The camera's height above max z equals the longer side of the extent, but never less
            // than 100. The example above gives 2000, while a 40 by 30 extent gives 100.
            double sizeZ = Math.max(viewBounds.getBounds().getSizeX(), viewBounds.getBounds().getSizeY());
            if (sizeZ < 100.0) {
                sizeZ = 100.0; // keep a minimum camera height
            }

            // position on top of the extent at a distance from the ground of 1 times the extent size
            // note that the value of pixel size does not actually depend on this camera distance
            Message.print("NavigationActions", "Parallel view zoomout of " + viewBounds + " from height " + sizeZ
                    + " above max-z");

            OPoint3D viewPoint = new OPoint3D(viewBounds.getBounds().getCenterX(), viewBounds.getBounds().getCenterY(),
                    viewBounds.getBounds().getMaxZ() + sizeZ, false);

            // In the parallel call, the pixel size takes the argument position that holds the
            // field of view in the perspective call.
            viewer.setViewPosition(viewBounds.getCRS(), viewPoint, pan, -90.0, pixelSize, true);
            Message.print("NavigationActions", "Setting view position " + viewer.getViewPosition() + " ("
                    + viewer.getViewCRS() + ")");
            Message.print("NavigationActions", "Pixelsize is " + viewer.getViewRasterPixelSize());
            Message.print("NavigationActions", "Ground height is " + viewer.getGroundHeight());
            Message.print("NavigationActions", "Tilt is " + viewer.getViewTilt());
        }
    }

    /**
     * Switch to top perspective
     */
    public static void doTop(Viewer viewer, boolean tiltOnly) {
        // This overload keeps heading 0.
        doTop(viewer, tiltOnly, 0.0);
    }

    /**
     * Switch to top perspective using given pan
     */
    public static void doTop(Viewer viewer, boolean tiltOnly, double pan) {
        try {
            // Tilt-only switches to a straight-down tilt of -90 and leaves the position alone.
            if (tiltOnly) {
                if (viewer.hasFixedProjection()) {
                    Message.print("NavigationActions", "The viewer cannot tilt");
                    return; // cannot tilt anything
                }
                viewer.setViewTilt(-90);
            } else {
                // A top move accepts either free-moving flag, whereas doFrog and doBird require
                // isFreeMoving.
                boolean isFreeMoving = viewer.isFreeMoving() || viewer.isFreeMoving2D(); // free move
                if (!isFreeMoving) {
                    Message.print("NavigationActions", "The viewer cannot move");
                    return; // cannot move anything
                }
                // get the list of layer bounds
                ArrayList<CRSSpatialBounds> layerBounds = viewer.getLayerDataBounds();
                // Each layer bound carries its own CRS, so a common CRS must be chosen before
                // merging.
                Message.print("NavigationActions", "Found " + layerBounds.size() + " layer bounds for top overview");
                // find CRS for the overview
                String dataCRS = Viewer.determineViewCRS(layerBounds, viewer.getViewCRS());
                // select at least one CRS if any
                Message.print("NavigationActions", "Overview CRS is " + dataCRS);
                // determineViewCRS picks one CRS from the layer bounds and the current view CRS. A
                // null result means none could be chosen, and the camera stays put.
                if (dataCRS == null) {
                    Message.print("NavigationActions", "No overview CRS found");
                    return; // cannot guess a CRS
                }
                // build overview extent
                SpatialBounds overviewBounds = new SpatialBounds();
                // Each layer bound is transformed into the chosen CRS before being added, so the
                // union is built in a single coordinate system.
                for (CRSSpatialBounds boundsI : layerBounds) {
                    CRSSpatialBounds boundsU = boundsI.transformTo(dataCRS);
                    overviewBounds.add(boundsU.getBounds());
                }
                if (!overviewBounds.isValid()) {
                    Message.print("NavigationActions", "No overview extent found");
                    return; // cannot guess a view extent
                }

                // set view position over the overview extent
                CRSSpatialBounds viewBounds = new CRSSpatialBounds(dataCRS, overviewBounds);

                // The merged bounds are moved to a local CRS when geographic, then framed from
                // above with the requested heading.
                zoomOutToBounds(viewer, transformToLocalCRS(viewBounds), pan);
            }
        } catch (Exception e) {
            Message.printError("NavigationActions", e, "Error while changing to top perspective");
        }
    }

    /**
     * Change the CRS on given viewer
     */
    public static void changeCRS(Viewer viewer, CRSSpatialBounds dataBounds) {
        try {
            // Both null checks log the reason before returning.
            if (viewer == null) {
                Message.print("NavigationActions", "No viewer");
                return; // no viewer
            }
            if (dataBounds == null) {
                Message.print("NavigationActions", "No new view bounds");
                return; // no data bounds
            }
            // Either free-moving flag is enough, as in doTop.
            boolean isFreeMoving = viewer.isFreeMoving() || viewer.isFreeMoving2D(); // free move
            if (!isFreeMoving) {
                Message.print("NavigationActions", "The viewer cannot move");
                return; // cannot move anything
            }
            // set view on new CRS, adapting zoom to match data with new CRS
            CRSSpatialBounds viewBounds = transformToLocalCRS(dataBounds);
            // When the local CRS derived from the bounds equals the current view CRS, nothing is
            // done. Repeating the call with bounds that have the same centre is therefore a no-op,
            // since the same local CRS name is found again. Non-geographic bounds already in the
            // view CRS are also skipped.
            if (viewBounds.getCRS().equals(viewer.getViewCRS())) {
                // return if local CRS is the same
                return;
            }

            // The new CRS is framed with heading 0, the same heading doNorth sets.
            zoomOutToBounds(viewer, viewBounds, 0.0);
        } catch (Exception e) {
            Message.printError("NavigationActions", e, "Error while changing CRS");
        }
    }

    /**
     * Switch to top perspective based on map context
     */
    public static void doTop(MapViewer viewer, ArrayList<CRSSpatialBounds> externalBounds) {
        // The MapViewer overloads chain down to doTopAnimated with pan 0 and animate false, so
        // these calls jump the camera without tweening.
        doTop(viewer, externalBounds, 0.0);
    }

    /**
     * Switch to top perspective based on map context using given pan
     */
    public static void doTop(MapViewer viewer, ArrayList<CRSSpatialBounds> externalBounds, double pan) {
        doTopAnimated(viewer, externalBounds, pan, false);
    }

    /**
     * Switch to top perspective based on map context using given pan, with specific animate parameter
     */
    public static void doTopAnimated(MapViewer viewer, ArrayList<CRSSpatialBounds> externalBounds, double pan,
                                     boolean animate) {
        try {
            // get the list of layer bounds
            ArrayList<CRSSpatialBounds> layerBounds = externalBounds;
            // A null list falls back to the viewer's own layer bounds. An empty but non-null
            // external list does not fall back; it ends at the size check below.
            if (layerBounds == null) {
                // no external bounds, use the viewer layers
                layerBounds = viewer.getLayerDataBounds();
            }

            if (layerBounds == null) {
                return;
            }
            Message.print("NavigationActions", "Found " + layerBounds.size()
                    + " layer bounds for animated top overview of view '" + viewer.getViewerId() + "'");
            for (CRSSpatialBounds boundsI : layerBounds) {
                Message.print("NavigationActions", "Layer bounds: " + boundsI);
            }
            // An empty list returns after logging the count, before the free-moving check, which
            // in doTop(Viewer) comes first.
            if (layerBounds.size() == 0) {
                return;
            }
            // The movement check accepts either free-moving flag.
            boolean isFreeMoving = viewer.isFreeMoving() || viewer.isFreeMoving2D(); // free-move
            if (!isFreeMoving) {
                Message.print("NavigationActions", "The viewer cannot move");
                return; // cannot move anything
            }
            // find CRS for the overview
            String overviewCRS = MapViewer.determineViewCRS(layerBounds, viewer.getViewCRS());
            // select at least one CRS if any
            Message.print("NavigationActions", "Overview CRS is " + overviewCRS);
            // The overview CRS is chosen by MapViewer's static determineViewCRS; without one,
            // nothing moves.
            if (overviewCRS == null) {
                Message.print("NavigationActions", "No overview CRS found");
                return; // cannot guess a CRS
            }


            // build overview extent
            SpatialBounds rawOverviewBounds = new SpatialBounds();
            // Each layer bound is transformed into the overview CRS and added to one union, as in
            // doTop(Viewer).
            for (CRSSpatialBounds boundsI : layerBounds) {
                CRSSpatialBounds boundsU = boundsI.transformTo(overviewCRS);
                rawOverviewBounds.add(boundsU.getBounds());
            }
            if (!rawOverviewBounds.isValid()) {
                Message.print("NavigationActions", "No overview extent found");
                return; // cannot guess a view extent
            }

            // get view bounds based on overview in a local crs
            CRSSpatialBounds rawViewBounds = new CRSSpatialBounds(overviewCRS, rawOverviewBounds);
            Message.print("NavigationActions", "The raw overview bounds are " + rawViewBounds);

            // Geographic overview bounds move to a local CRS centred on them; others pass through
            // unchanged.
            CRSSpatialBounds viewBounds = transformToLocalCRS(rawViewBounds);

            Message.print("NavigationActions", "The view overview bounds are " + viewBounds);

            if (viewer.isPerspectiveProjection()) {
                // perspective camera view
                ViewDefinition viewDefinition = viewer.getViewComponent().getDisplayViewDefinition();
                // The size comes from the display view definition, not from the Swing component as
                // in zoomOutToBounds. Without a definition, a 100 by 100 view and a 90-degree
                // vertical field are assumed. Both half-angle tangents are then 1, and distZ
                // reduces to max z plus half the longer side.
                double viewWidth = viewDefinition != null ? viewDefinition.getViewWidth() : 100;
                double viewHeight = viewDefinition != null ? viewDefinition.getViewHeight() : 100;
                double viewFOV = Math.PI / 4;
                double viewFOVH = viewDefinition != null ? (90.0 / viewWidth * viewHeight) : 90.0;
                // With no view definition, a 3000 by 1200 extent whose max z is 0 gives 1500 and
                // 600, so the camera rises to 1500.
                double distZ = Math.max(viewBounds.getBounds().getMaxZ() + viewBounds.getBounds().getSizeX() / 2
                        / Math.tan(viewFOV), viewBounds.getBounds().getMaxZ() + viewBounds.getBounds().getSizeY() / 2
                        / Math.tan(viewFOVH / 2.0 * 0.017453292519943295));

                // position on top of the extent at nadir, far enough to see the whole extent
                Message.print("NavigationActions", "Perspective view zoomout of " + viewBounds);

                // The target point is over the extent centre at distZ, expressed in the view
                // bounds CRS.
                OPoint3D viewPoint = new OPoint3D(viewBounds.getBounds().getCenterX(), viewBounds.getBounds()
                        .getCenterY(), distZ, false);

                // Tweening needs a start state, so it runs only when animation is requested and
                // the viewer already has a position and a CRS. Otherwise the camera jumps.
                if (animate && viewer.hasViewPosition() && viewer.getViewCRS() != null) {
                    OPoint3D viewerPosition = viewer.getViewPosition();
                    // When the current CRS differs from the target CRS, the current position is
                    // first transformed and applied in the target CRS. The tween's start and end
                    // values are then in the same coordinate system, and x, y and z interpolate
                    // between comparable numbers.
                    if (!Strings.equals(viewer.getViewCRS(), viewBounds.getCRS())) {
                        // transform view position to the future view CRS
                        CRSCoordinate crsCoordinate = new CRSCoordinate(viewer.getViewCRS(),
                                viewerPosition.getCoordinate());
                        CRSCoordinate newLocationInCRSCoordinate = crsCoordinate.transformTo(viewBounds.getCRS());
                        viewerPosition = OPoint3D.fromCoordinate(newLocationInCRSCoordinate.getCoordinate(), false);
                        viewer.setViewPosition(viewBounds.getCRS(), viewerPosition, false);
                    }

                    // The properties and the two value arrays are matched by index, so their order
                    // must stay aligned. The tween is keyed by an id that MapViewerActuator
                    // generates from the viewer, uses exponentialOut easing and a duration of
                    // 1000.0 in Animator's units, and the actuator applies each step to the
                    // viewer.
                    String[] properties = new String[]{"x", "y", "z", "pan", "tilt", "fov"}; // tweened properties
                    double[] valuesFrom = new double[]{
                            viewerPosition.getX(),
                            viewerPosition.getY(),
                            viewerPosition.getZ(),
                            viewer.getViewPan(),
                            viewer.getViewTilt(),
                            viewer.getViewFOV(),
                    };
                    // The end state is the target point, the caller's heading, tilt -90 and field
                    // of view 90, the same values the jump path uses.
                    double[] valuesTo = new double[]{
                            viewPoint.getX(),
                            viewPoint.getY(),
                            viewPoint.getZ(),
                            pan,
                            -90,
                            90.0,
                    };

                    // create the tween
                    Animator.getInstance().tween(MapViewerActuator.generateTweenObjectId(viewer), properties,
                            valuesFrom, valuesTo, 1000.0, StandardEasing.exponentialOut, new MapViewerActuator(viewer));

                } else {
                    // The jump path keeps the viewer's current roll and sets everything else at
                    // once.
                    viewer.setViewPositionAndAngles(viewBounds.getCRS(), viewPoint, pan, -90.0, viewer.getViewRoll(),
                            90.0, true);
                    Message.print("NavigationActions", "Setting view position " + viewer.getViewPosition() + " ("
                            + viewer.getViewCRS() + ")");
                    Message.print("NavigationActions", "FOV is " + viewer.getViewFOV());
                }
            } else if (viewer.isParallelProjection()) {
                // parallel camera view
                double sizeZ = getSuggestedParallelProjectionZ(viewer, layerBounds);

                // In the parallel case the camera z is absolute: the highest layer top or ground
                // height, plus 5000. It comes from the untransformed layer bounds, not from the
                // extent size as in zoomOutToBounds.
                ViewDefinition viewDefinition = viewer.getViewComponent().getDisplayViewDefinition();
                // Without a view definition, a 100 by 100 view is assumed, as in the perspective
                // branch.
                int w = viewDefinition != null ? viewDefinition.getViewWidth() : 100;
                int h = viewDefinition != null ? viewDefinition.getViewHeight() : 100;
                Message.print("NavigationActions", "Bounds are " + viewBounds.getBounds());
                Message.print("NavigationActions", "View size is (" + w + "," + h + ")");

                // A zero-sized view would give an infinite pixel size, so the parallel case ends
                // here.
                if (w == 0 || h == 0) {
                    return; // empty view
                }
                // Pixel size is the larger units-per-pixel ratio across the two axes. A 5000 by
                // 2000 extent in a 1000 by 800 view gives 5 and 2.5, so 5.
                double pixelSize = Math.max(viewBounds.getBounds().getSizeX() / w, viewBounds.getBounds().getSizeY() / h);

                // position on top of the extent at the suggested parallel projection height
                // note that the value of pixel size does not actually depend on this camera distance
                Message.print("NavigationActions", "Parallel view zoomout of " + viewBounds);

                // The z here is the suggested absolute height, not an offset above the extent.
                OPoint3D viewPoint = new OPoint3D(viewBounds.getBounds().getCenterX(), viewBounds.getBounds()
                        .getCenterY(), sizeZ, false);

                // The animation rule and the CRS alignment are the same as in the perspective
                // branch.
                if (animate && viewer.hasViewPosition() && viewer.getViewCRS() != null) {
                    OPoint3D viewerPosition = viewer.getViewPosition();
                    if (!Strings.equals(viewer.getViewCRS(), viewBounds.getCRS())) {
                        // transform view position to the future view CRS
                        CRSCoordinate crsCoordinate = new CRSCoordinate(viewer.getViewCRS(),
                                viewerPosition.getCoordinate());
                        CRSCoordinate newLocationInCRSCoordinate = crsCoordinate.transformTo(viewBounds.getCRS());
                        viewerPosition = OPoint3D.fromCoordinate(newLocationInCRSCoordinate.getCoordinate(), false);
                        viewer.setViewPosition(viewBounds.getCRS(), viewerPosition, false);
                    }

                    // Parallel views tween pixel size in the sixth slot where perspective views
                    // tween the field of view.
                    String[] properties = new String[]{"x", "y", "z", "pan", "tilt", "pixelSize"}; // tweened properties
                    double[] valuesFrom = new double[]{
                            viewerPosition.getX(),
                            viewerPosition.getY(),
                            viewerPosition.getZ(),
                            viewer.getViewPan(),
                            viewer.getViewTilt(),
                            viewer.getViewRasterPixelSize(),
                    };
                    double[] valuesTo = new double[]{
                            viewPoint.getX(),
                            viewPoint.getY(),
                            viewPoint.getZ(),
                            pan,
                            -90,
                            pixelSize,
                    };
                    // create the tween
                    Animator.getInstance().tween(MapViewerActuator.generateTweenObjectId(viewer), properties,
                            valuesFrom, valuesTo, 1000.0, StandardEasing.exponentialOut, new MapViewerActuator(viewer));

                } else {
                    // The jump path again keeps the current roll and passes the pixel size in
                    // place of a field of view.
                    viewer.setViewPositionAndAngles(viewBounds.getCRS(), viewPoint, pan, -90.0, viewer.getViewRoll(),
                            pixelSize, true);
                    Message.print("NavigationActions", "Setting view position " + viewer.getViewPosition() + " ("
                            + viewer.getViewCRS() + ")");
                    Message.print("NavigationActions", "Pixelsize is " + viewer.getViewRasterPixelSize());
                }
            }
        } catch (Exception e) {
            Message.printError("NavigationActions", e, "Error while changing to top perspective");
        }
    }

    /**
     * Returns a camera z for a parallel top view: the largest of 0, every layer's max z and the
     * viewer's ground height, plus 5000. A null viewer, or no bounds from either the argument or
     * the viewer, gives exactly 5000.
     */
    public static double getSuggestedParallelProjectionZ(MapViewer viewer, ArrayList<CRSSpatialBounds> layerBounds) {
        // Starting at 0 means layers lying wholly below zero still produce at least 5000.
        double suggestedParallelProjectionZ = 0.0;
        // prepare for the zoom out
        if (viewer == null) {
            return 5000.0;
        }

        // A null argument falls back to the viewer's layers. An empty list skips the loop and
        // keeps 0.
        if (layerBounds == null) {
            layerBounds = viewer.getLayerDataBounds();
        }

        if (layerBounds == null) {
            return 5000.0;
        }

        // Layer tops at 120 and 340 with a ground height of 50 give 340, which becomes 5340 after
        // the margin. An empty list with a ground height of 800 gives 5800.
        for (CRSSpatialBounds bound : layerBounds) {
            Message.print("NavigationActions", "Z: " + bound.getBounds().getMaxZ());
            suggestedParallelProjectionZ = Math.max(suggestedParallelProjectionZ, bound.getBounds().getMaxZ());
        }

        // keep the viewer ground height if any
        if (viewer.getGroundHeight() != null) {
            // keep previous ground height
            suggestedParallelProjectionZ = Math.max(suggestedParallelProjectionZ, viewer.getGroundHeight());
        }

        suggestedParallelProjectionZ += 5000.0;
        return suggestedParallelProjectionZ;
    }

    /**
     * Toggle the projection on given viewer
     */
    private static void toggleProjection(Viewer viewer) {
        // Without a display projection, the toggle does nothing.
        ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();
        if (projection == null) {
            return; // no projection
        }
        // dist is the distance from the last cursor position to the projection origin. It serves
        // as a reference depth so the switch keeps the scale at that point, and stays 0 when no
        // cursor position exists.
        double dist = 0.0;
        if (viewer.getViewCursor().getLastPositionPoint() != null) {
            dist = viewer.getViewCursor().getLastPositionPoint().getDistance(projection.getOrigin());
        }
        // The projection was captured before the switch, so getPixelSizeAtDistance reports what
        // the old perspective view showed per pixel at dist. That value becomes the parallel pixel
        // size.
        if (viewer.isPerspectiveProjection()) {
            viewer.setParallelProjection();
            if (dist > 0.0) {
                viewer.setViewRasterPixelSize(projection.getRaster().getPixelSizeAtDistance(dist));
            } else {
                // Without a reference depth, the view is reframed from above with doTop, heading
                // 0.
                doTop(viewer, false);
            }
        } else if (viewer.isParallelProjection()) {
            viewer.setPerspectiveProjection();
            if (dist > 0.0) {
                // The field of view in degrees is twice the angle whose tangent is half the view
                // width in world units over dist. It is converted from radians by 180/π
                // (57.2957...). An 800-pixel-wide view at pixel size 0.5 and dist 200 gives
                // atan(1), which is 45 degrees, so the field of view is 90.
                double fov = 2.0 * Math.atan2(0.5 * projection.getWidth() * viewer.getViewRasterPixelSize(), dist)
                        * 57.29577951308232;
                viewer.setViewFOV(fov);
            } else {
                doTop(viewer, false);
            }
        }
    }

    /**
     * Go to perspective projection
     */
    private static void usePerspectiveProjection(Viewer viewer) {
        // Perspective without stereo is the stereo helper with stereo off.
        applyStereoMode(viewer, false);
    }

    /**
     * Set the stereo mode and go to perspective projection
     */
    private static void applyStereoMode(Viewer viewer, boolean useStereo) {
        ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();
        if (projection == null) {
            return; // no projection
        }
        double dist = 0.0;
        if (viewer.getViewCursor().getLastPositionPoint() != null) {
            dist = viewer.getViewCursor().getLastPositionPoint().getDistance(projection.getOrigin());
        }
        // The stereo flag is set before any switch, so stereo can change while the view is already
        // in perspective. The switch from parallel uses the same field-of-view formula as
        // toggleProjection. A render is forced whenever a projection exists, even if no switch
        // happened.
        viewer.setStereo(useStereo);
        if (viewer.isParallelProjection()) {
            viewer.setPerspectiveProjection();
            if (dist > 0.0) {
                double fov = 2.0 * Math.atan2(0.5 * projection.getWidth() * viewer.getViewRasterPixelSize(), dist)
                        * 57.29577951308232;
                viewer.setViewFOV(fov);
            } else {
                doTop(viewer, false);
            }
        }
        viewer.getViewComponent().render(true);
    }

    /**
     * Go to parallel projection
     */
    private static void useParallelProjection(Viewer viewer) {
        // Going parallel always turns stereo off. The switch happens only from perspective, using
        // the pixel size at the cursor depth, and a render is forced afterwards.
        ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();
        if (projection == null) {
            return; // no projection
        }
        double dist = 0.0;
        if (viewer.getViewCursor().getLastPositionPoint() != null) {
            dist = viewer.getViewCursor().getLastPositionPoint().getDistance(projection.getOrigin());
        }
        viewer.setStereo(false);
        if (viewer.isPerspectiveProjection()) {
            viewer.setParallelProjection();
            if (dist > 0.0) {
                viewer.setViewRasterPixelSize(projection.getRaster().getPixelSizeAtDistance(dist));
            } else {
                doTop(viewer, false);
            }
        }
        viewer.getViewComponent().render(true);
    }

    /**
     * Create a perspective or parallel projection checkbox menu item
     */
    public static JCheckBoxMenuItem createProjectionModeToggle(final Viewer viewer) {
        // The checked state is read from the viewer once, when the item is built. Each click
        // toggles whichever projection is active.
        JCheckBoxMenuItem item = OrbitComponents.createCheckBoxMenuItem(Settings.getLanguage("uif.viewer.perspective.projection", "Perspective Projection"), viewer.isPerspectiveProjection());
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggleProjection(viewer);
            }
        });
        return item;
    }

    /**
     * Create a perspective projection radio button menu item
     */
    public static JRadioButtonMenuItem createPerspectiveModeRadioButton(final Viewer viewer) {
        // The selected state is read once at build time. Each click goes to perspective with
        // stereo off.
        JRadioButtonMenuItem item = OrbitComponents.createRadioButtonMenuItem(Settings.getLanguage("uif.viewer.perspective.projection", "Perspective Projection"), viewer.isPerspectiveProjection());
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                usePerspectiveProjection(viewer);
            }
        });
        return item;
    }

    /**
     * Create a parallel projection radio button menu item
     */
    public static JRadioButtonMenuItem createParallelModeRadioButton(final Viewer viewer) {
        // A click switches to parallel projection and disables stereo.
        JRadioButtonMenuItem item = OrbitComponents.createRadioButtonMenuItem(Settings.getLanguage("uif.viewer.parallel.projection", "Parallel Projection"), viewer.isParallelProjection());
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                useParallelProjection(viewer);
            }
        });
        return item;
    }

    /**
     * Create a stereo view radio button menu item
     */
    public static JRadioButtonMenuItem createStereoViewRadioButton(final Viewer viewer) {
        // A click enables stereo and moves a parallel view to perspective.
        JRadioButtonMenuItem item = OrbitComponents.createRadioButtonMenuItem(Settings.getLanguage("uif.viewer.stereo.view", "Stereo View"), viewer.isStereo());
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                applyStereoMode(viewer, true);
            }
        });
        return item;
    }

    /**
     * Create a navigation widget using an action provider that handles navigation actions of the given viewer
     */
    public static NavigationWidget createNavigationWidget(final Viewer viewer) {
        // Each getter builds a fresh ToolAction bound to the captured viewer. Pan activates the
        // pan function, the four directions set headings 0, 180, -90 and 90, and the zoom buttons
        // apply plus or minus 4 wheel steps.
        return new NavigationWidget(new NavigationWidget.ActionProvider() {
            @Override
            public ToolAction getPanAction() {
                return new ToolAction(new ToolAction.Listener() {
                    public void actionPerformed(ToolAction action) {
                        NavigationActions.doHand(viewer, false);
                    }
                });
            }

            @Override
            public ToolAction getPanUpAction() {
                return new ToolAction(new ToolAction.Listener() {
                    public void actionPerformed(ToolAction action) {
                        NavigationActions.doNorth(viewer);
                    }
                });
            }

            @Override
            public ToolAction getPanDownAction() {
                return new ToolAction(new ToolAction.Listener() {
                    public void actionPerformed(ToolAction action) {
                        NavigationActions.doSouth(viewer);
                    }
                });
            }

            @Override
            public ToolAction getPanLeftAction() {
                return new ToolAction(new ToolAction.Listener() {
                    public void actionPerformed(ToolAction action) {
                        NavigationActions.doWest(viewer);
                    }
                });
            }

            @Override
            public ToolAction getPanRightAction() {
                return new ToolAction(new ToolAction.Listener() {
                    public void actionPerformed(ToolAction action) {
                        NavigationActions.doEast(viewer);
                    }
                });
            }

            @Override
            public ToolAction getZoomInAction() {
                return new ToolAction(new ToolAction.Listener() {
                    public void actionPerformed(ToolAction action) {
                        NavigationActions.doZoomIn(viewer, false);
                    }
                });
            }

            @Override
            public ToolAction getZoomOutAction() {
                return new ToolAction(new ToolAction.Listener() {
                    @Override
                    public void actionPerformed(ToolAction action) {
                        NavigationActions.doZoomOut(viewer, false);
                    }
                });
            }

            @Override
            public ToolAction getNorthAction() {
                return new ToolAction(new ToolAction.Listener() {
                    public void actionPerformed(ToolAction action) {
                        // The north action activates the pan function through doHand, while the
                        // north-clear action sets heading 0.
                        NavigationActions.doHand(viewer, false);
                    }
                });
            }

            @Override
            public ToolAction getNorthClearAction() {
                return new ToolAction(new ToolAction.Listener() {
                    public void actionPerformed(ToolAction action) {
                        NavigationActions.doNorth(viewer);
                    }
                });
            }
        });
    }

}
