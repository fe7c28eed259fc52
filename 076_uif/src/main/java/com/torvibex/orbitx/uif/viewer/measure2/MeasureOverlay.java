package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorProperties;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawGraphicsUtil;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.model.MouseViewer;
import com.torvibex.orbitx.uif.viewer.measure2.model.SnapPoint;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Overlay to draw the temporary measures and other temporary drawn graphics
 * in the view.
 * DO NOT define subclasses of this class.
 */
public final class MeasureOverlay implements I_ViewportOverlay {

    //the measure manager
    private MeasureManager measureManager;
    private boolean onlineProject;

    //viewers
    private ArrayList<MouseViewer> mouseViewers;

    //the overlay hotspot list
    private DisplayHotspotList overlayHotspotList;

    public MeasureOverlay(MeasureManager measureManager){
        this.measureManager = measureManager;
        mouseViewers = new ArrayList<MouseViewer>();
        // This must follow the assignment above, because the reset goes through measureManager.
        resetGraphicAttributes();
        onlineProject = false;
    }

    /**
     * Access to the graphic attributes to support
     * dynamic change of appearance.
     * @return The graphic Attributes.
     */
    private GraphicAttributes getGraphicAttributes(){
        // Looked up through the manager on every call; nothing is held here. The setters and each
        // draw act on whatever the manager currently holds.
        return measureManager.getMeasureGraphicAttributes().getGraphicAttributes();
    }

    /**
     * This is used to reset the style of the graphic.. (DEFAULT NAME!)
     */
    public final void resetGraphicAttributes(){
        measureManager.getMeasureGraphicAttributes().resetGraphicAttributes();
    }

    /**
     * Supports the loading of external style icon for the overlay. If the icon is to be read:
     * ImageIcon icon = new ImageIcon("StarImage.GIF")
     * Image image1 = icon.getImage();
     * @param image the image for the measure icon.
     */
    public final void setExternImageOverlay(Image image){
        getGraphicAttributes().setExternImageOverlay(image);
    }

    /**
     * Set the color for the stroke (border) of the measurement.  Default: Color.RED.
     * @param color for stroke
     */
    public final void setExternColor(Color color){
        getGraphicAttributes().setExternColor(color);
    }

    /**
     * Set the color of the inside for the measurement. Default: Color.WHITE.
     * @param color for inside
     */
    public final void setExternFillColor(Color color){
        getGraphicAttributes().setExternFillColor(color);
    }


    /**
     * Set the stroke size of the border. (used in point / line geometry for thickness!)
     * Java manages the thickness of the line with Stroke objects. One way to apply a Stroke is through Graphics2D.
     * To do this, we can just call the Graphics2D.setStroke() method from Graphics2D.
     * In particular I suggest you take a look at the Java documentation for BasicStroke, as you can set the line width.
     * @param stroke size.
     */
    public final void setExternStroke(int stroke){
        getGraphicAttributes().setExternStroke(stroke);
    }

    /**
     * Set stroke size of outline. (for polygon, the outline!)
     * @param stroke size
     */
    public final void setExternOutlineStroke(int stroke){
        getGraphicAttributes().setExternOutlineStroke(stroke);
    }


    /**
     * Set colors for alpha composite for the outline drawing
     *
     * @param alpha the alpha composite.
     */
    public final void setExternComposite(int alpha){
        getGraphicAttributes().setExternComposite(alpha);
    }

    /**
     * Set colors for alpha composite for the fill drawing
     *
     * @param alpha the alpha composite.
     */
    public final void setExternFillComposite(int alpha){
        getGraphicAttributes().setExternFillComposite(alpha);
    }


    /**
     * Retrieves the overlay hotspot list.
     * @return the overlay hotspot list
     */
    public final DisplayHotspotList getOverlayHotspotList() {
        // Null until a render passes a "HotspotList" parameter. Each render overwrites it.
        return overlayHotspotList;
    }

    /**
     * Draw the Triangulation lines
     * @param mapViewer the view with the measurement
     * @param displayCRS the display CRS.
     * @param viewProjection the view projection.
     * @param g2 the graphics context.
     * @param gradrawAttributes the graphic attributes (icons for points)
     */
    protected final void drawTriangulationLines(MapViewer mapViewer, String displayCRS,
                        ViewProjection viewProjection, Graphics2D g2, GraphicAttributes gradrawAttributes){
        try {
            // Draws one ray for each measurement made in any other viewer. Each ray runs from that
            // viewer's projection origin through its measured pixel, expressed in this view's CRS.
            for(MapViewer mw : measureManager.getViewers()){

                //only the other viewers
                if ((mw != mapViewer)){
                    ViewerMeasurement [] list2 = measureManager.getViewerMeasurements(
                                                                   mw.getViewComponent());

                    for(ViewerMeasurement dm : list2){

                        //transfom to current CRS
                        OPoint3D org = CRSTransform.transformPoint(
                                             dm.getProjection().getOrigin(),
                                             dm.getProjection().getCRS(),
                                             displayCRS);

                        // The projection is rebuilt with the transformed origin and the display
                        // CRS. This keeps the ray from getLineRayFromPixel in the same CRS that
                        // viewProjection projects to screen.
                        ViewProjection pview = dm.getProjection().newOriginAndCRS(org, displayCRS);

                        //compute the DIRECTION in current CRS
                        //From origin to pixel
                        //the line in current CRS
                        OLine3D line = DrawUtil.getLineRayFromPixel(
                                pview,
                                dm.getPixel());

                        //extend the line to draw properly on screen
                        line.getPointAtDistanceTo(
                                measureManager.getDistanceTriangulationLines(),
                                line.getPoint1());

                        DrawGraphicsUtil.drawTriangulationLine(line,
                                                    viewProjection,
                                                    g2,
                                                    gradrawAttributes.getHelpColor(),
                                                    1,
                                                    2,
                                                    true);

                    }//search throught the viewer Measures

                }

            }//viewer           

        } catch (Exception e){
            // A failure stops the remaining lines for this paint and is only logged. drawOverlay
            // still goes on to draw the measurements.
            Message.printError("MeasureOverlay",
                   e,
                   "Error while drawing triangulation lines");
        }
    }


    /**
     * Returns if the project on line is active
     * @return true if the project is online; false if is offline
     */
    public final boolean isOnlineProject() {
        return onlineProject;
    }

    /**
     * Sets if the project is on line
     * @param onlineProject true if is online; false if is offline
     */
    public final void setOnlineProject(boolean onlineProject) {
        this.onlineProject = onlineProject;
    }

    /**
     * Returns the pointer position in world coordinates, in the CRS of the given viewer, or null
     * when it cannot be worked out. Callers treat null as "no phantom point". A gamepad position
     * wins over the real mouse.
     */
    public final OPoint3D getMousePosition(ViewerComponent viewer) {
        // --- if normal 3D mode
        if ((viewer.getMapViewer().getActiveFunction()
                == measureManager.getMeasureFunction3D())) {
            // --- if online use the 2D/3D simulated mouse
            if (isOnlineProject()) {
                // In an online project no position is derived here, not even from the gamepad.
                return (null);
            }
            // --- if gamepad has simulated a mouse
            OPoint3D phantom = measureManager.getMeasureState().getMouseGamepad();
            // A gamepad-simulated position takes priority. Any mouse click, drag or exit clears
            // it, so the real mouse is used again from the next paint on.
            if (phantom != null) {
                return (phantom);
            }
            // --- convert to world position (collect display crs)
            String CRS = viewer.getMapViewer().getViewCRS();
            if (CRS == null) {
                return (null);
            }
            //get the active mouse viewer
            MouseViewer activeMouseViewer = null;
            // The active mouse viewer can be another viewer than the one being painted. The point
            // is picked there, then transformed into this viewer's CRS, so the same phantom point
            // shows in every viewer.
            for (int i = 0; i < mouseViewers.size(); i++) {
                MouseViewer mw = mouseViewers.get(i);
                if (mw.isActive()) {
                    activeMouseViewer = mw;
                    break;
                }
            }
            //no active mouse viewer
            if (activeMouseViewer == null) {
                return (null);
            }
            //mouse position in the viewer
            ViewerComponent vc = activeMouseViewer.getViewer();
            MapViewer mw = vc.getMapViewer();
            Point mousePosition = mw.getViewCursor().getMousePosition();
            //is outside?
            if (mousePosition == null) {
                return (null);
            }


            //get the 3D intersection
            ViewerMeasurement dm = MeasureFunction3D.createMeasurement(
                                                        measureManager,
                                                        mw,
                                                        mousePosition.x,
                                                        mousePosition.y,
                                                        false,
                                                        false);
            if (dm == null) {
                return (null);
            }
            //get the position
            OPoint3D p3d = dm.getWorldPosition();
            if (p3d == null) {
                return (null);
            }
            //transform the position to the display CRS
            String viewerCRS = mw.getViewCRS();            
            // The picked point is in the active viewer's CRS. It is re-expressed in the painted
            // viewer's CRS (CRS above) before it is returned.
            CRSCoordinate crsDirect = new CRSCoordinate(viewerCRS, p3d.getCoordinate());
            CRSCoordinate crsTarget = crsDirect.transformTo(CRS);
            OPoint3D ret = OPoint3D.fromCoordinate(crsTarget.getCoordinate(), true);
            return (ret);
        }
        // --- slice viewer: position from the view cursor
        String viewerId = viewer.getMapViewer().getViewerId();
        // Outside 3D measuring, only the viewer with id "sliceViewer" gives a position, taken from
        // its view cursor. Every other viewer gets null.
        if (viewerId != null && viewerId.equals("sliceViewer")) {
            Point mousePosition = viewer.getMapViewer().getViewCursor().getMousePosition();
            if (mousePosition == null) {
                return (null);
            }
            return (viewer.getMapViewer().getViewCursor().calculateAPosition(mousePosition.x, mousePosition.y));
        }
        return (null);
    }


    /**
     * Gives the stored mouse pixel for this viewer only when the 3D measure function is active
     * here and this viewer carries the active flag. Looking it up registers an unknown viewer.
     */
    private Point getActiveMouse(ViewerComponent viewerComponent) {
        // --- if normal 3D mode
        if ((viewerComponent.getMapViewer().getActiveFunction()
                != measureManager.getMeasureFunction3D())) {
            return (null);
        }

        //get the mouse position from the viewer
        MouseViewer mw = this.getMouseViewer(viewerComponent);
        //is active
        if ((mw == null) || (!mw.isActive())) {
            return (null);
        }
        return (mw.getMouse());
    }

    //draw the overlay
    private void drawOverlay(ViewerComponent viewer,
                             Graphics2D g2,
                             ViewProjection viewProjection,
                             Dimension viewSize) {
            // --- setup for antialiasing to get nice graphics
        java.awt.RenderingHints oldHints = g2.getRenderingHints();
        // The hints saved above are restored in finally, so antialiasing does not carry over to
        // later painting on the same Graphics2D.
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        try {
            // --- graphic attributes
            GraphicAttributes drawAttributes = getGraphicAttributes();
            String displayCRS = viewProjection.getCRS();
            MapViewer mapViewer = viewer.getMapViewer();

            //draw the triangulation lines.
            if (!measureManager.isMeasureIn1Viewer() && !measureManager.hasResults()){
                drawTriangulationLines(mapViewer,
                          displayCRS,
                          viewProjection,
                          g2,
                          drawAttributes);
            }

            OPoint3D phantom = null;

            // With the mesh-intersection technique, the phantom point is dropped once results
            // exist. Every other technique always asks for it.
            if (!ViewCursorProperties.isMeshIntersection(measureManager.getMeasureTechnique())){
               phantom = getMousePosition(viewer);
            } else {
               if (!measureManager.hasResults()) {
                   phantom = getMousePosition(viewer);
               }
            }

            Point mouse = getActiveMouse(viewer);

            //get the clip rectangle
            Rectangle clipRectangle = new Rectangle(0, 0, viewSize.width, viewSize.height);

            measureManager.drawMeasurement(
                                           g2,
                                           viewer,
                                           viewProjection,
                                           displayCRS,
                                           phantom,
                                           mouse,
                                           clipRectangle,
                                           drawAttributes);

        } catch(Exception e){
            Message.printError("MeasureOverlay",
                               e,
                               "Error rendering overlay.");
        } finally{
            // --- reset antialiasing system
            g2.setRenderingHints(oldHints);
        }
    }

    /**
     * Displaying and drawing of the measure over the primary viewer.
     * @param g2 the graphic context
     * @param viewDef the view definition for the view to be drawn.
     * To get the CRS of the view: viewDef.getProjection().getCRS();
     * @param paramters parameters set for paiting. The following parameters are set by default,
     * but they are optionals.
     * - Obtain the viewer: ViewerComponent viewer = (ViewerComponent) paramters.get("VIEWER");
     * - Static mode: Boolean isStaticMode = (Boolean) paramters.get("STATIC");
     * - ForPrint mode: Boolean isForPrint = (Boolean) paramters.get("ForPrint");
     * - Dimension size = (Dimension) paramters.get("DIMENSION");
     * - HotspotList: DisplayHotspotList hotspotList = (DisplayHotspotList) paramters.get("HotspotList");
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g2,
                                      ViewDefinition viewDef,
                                      TreeMap<String, Object> paramters) {

        // Nothing is drawn without a VIEWER parameter, since every later step needs it.
        if (paramters.get("VIEWER") == null) {
            return;
        }


        ViewerComponent viewer = (ViewerComponent) paramters.get("VIEWER");


        MapViewer view = viewer.getMapViewer();
        // Linear referencing is drawn only on the viewer with id "mapCanvas3D".
        boolean is3DViewer = false;
        if (view.getViewerId() != null) {
            if (Strings.equals(view.getViewerId(), "mapCanvas3D")) {
                is3DViewer = true;
            }
        }
        
        if (is3DViewer) {
            //linear referencing
            measureManager.drawLinearReference(g2, viewDef);
        }

        //draw a "circle" feature to suggest the mouse supposititious position over the object snapped
        //solo se c'è una feature su cui fazzo lo snapping
        Point mouse = getActiveMouse(viewer);
        SnapPoint snapPoint = measureManager.snapTo(viewer, mouse, null, false);
        if (snapPoint != null) {
            DrawGraphicsUtil.drawSnapCircle(g2, snapPoint.getPixel());
        }


        //Se viene specificato che il layer debba essere in ogni caso invisibile
        //ritorna.
        if (!measureManager.canRenderOverlay(viewer)) {
            return;
        }


        // A missing ForPrint or STATIC parameter counts as false. A present value must be a
        // Boolean or the cast throws.
        boolean isForPrint = false;
        if (paramters.get("ForPrint") == null) {
            isForPrint = false;
        } else {
            isForPrint = (Boolean) paramters.get("ForPrint");
        }

        if (isForPrint == true){
          // For printing, the overlay is drawn only when the snapshot parameters make it visible
          // for this viewer's name.
          if (!measureManager.isVisibleOnSnapshotWithViewerName(paramters, viewer.getViewer())){
             return;
          }
        }

        //If it's viewing in static mode, it doesn't draw itself
        boolean isStaticMode = false;
        if (paramters.get("STATIC") == null) {
            isStaticMode = false;
        } else {
            isStaticMode = (Boolean) paramters.get("STATIC");
        }

        //Recovery of the size of the overlay area.
        Dimension size = new Dimension( viewer.getDisplayViewProjection().getWidth(),
                                        viewer.getDisplayViewProjection().getHeight());
        if (paramters.get("DIMENSION") != null) {
            size = (Dimension) paramters.get("DIMENSION");
        }

        //get the hotspot list
        overlayHotspotList = (DisplayHotspotList)paramters.get("HotspotList");

        //draw the overlay
        if (isStaticMode == false){
            // In static mode no measurement is drawn, although the linear reference and snap
            // circle above already were.
            drawOverlay(viewer, g2, viewDef.getProjection(), size);
        }

    }
    
    
    /**
     * Remove a mouse viewer
     * @param viewer the mouse viewer to remove
     */
    public final void removeMouseViewer( ViewerComponent viewer){
        // Matches by identity. Only the first match is removed, and getMouseViewer keeps at most
        // one entry per viewer.
        for (int i=0;i<mouseViewers.size(); i++){
            MouseViewer mw = mouseViewers.get(i);
            if (mw.getViewer() == viewer){
                mouseViewers.remove(i);
                return;
            }
        }
    }
    
    /**
     * Looks viewers up by identity. When no entry exists, a new one is created and registered, so
     * callers never get null. The list grows with each distinct viewer until removeMouseViewer
     * drops it.
     */
    private MouseViewer getMouseViewer( ViewerComponent viewer){
        for (int i=0;i<mouseViewers.size(); i++){
            MouseViewer mv = mouseViewers.get(i);
            if (mv.getViewer() == viewer){
                return(mv);
            }
        }
        //if not found
        MouseViewer mv = new MouseViewer(viewer);
        mouseViewers.add(mv);
        return(mv);
    }

    
    /**
     * Set the active viewer. Only 1 viewer at a given time can be active (and
     * the viewer from which it comes).
     * @param viewerComponent the viewer from which the mouse move.
     */
    private void setActiveViewer( ViewerComponent viewerComponent){
        //set the active viewer
        for (MapViewer mw : measureManager.getViewers()){
            // Every viewer of the manager gets an entry, and at most one ends up active. Passing
            // null deactivates all of them. Entries for viewers outside the manager's list keep
            // their flag.
            MouseViewer nd = getMouseViewer( mw.getViewComponent());
            if (nd.getViewer() == viewerComponent){
                nd.setActive(true);
            } else {
                nd.setActive(false);
            }
        }
    }
    
    /**
     * Check if all the viewers are inactive.
     * @return true if is no active viewer, false elsewhere.
     */
    public final boolean allViewersInactive(){
        // This also returns true when no viewer has been seen yet.
        for (int i=0;i<mouseViewers.size(); i++){
            MouseViewer mw = mouseViewers.get(i);
            if (mw.isActive()){
                return(false);
            }
        }
        return(true);
    }
    
    /**
     * Check if the "active" flag for a viewer is true
     * @param viewerComponent the viewer to check.
     * @return true if it is active, false elsewhere.
     */
    public final boolean isActiveViewer( ViewerComponent viewerComponent){
        // Unlike getMouseViewer, this does not register unknown viewers. An unknown viewer reads
        // as inactive.
        for (int i=0;i<mouseViewers.size(); i++){
            MouseViewer mw = mouseViewers.get(i);
            if (mw.getViewer() == viewerComponent){
                return(mw.isActive());
            }
        }
        return(false);
    }

    /**
     * Handle the measure on a viewer.
     * @param viewerComponent The viewer component with mouse click event.
     * @param event the mouse event.
     */
    final void handleMouseClick(ViewerComponent viewerComponent,
                              MouseEvent event){
       //do not use a simulated MOUSE 3D position if there is a mouse click (2d/3d)
       measureManager.getMeasureState().setMouseGamepad(null);
       // --- set the point in the active viewer when we have a mouse click
       MouseViewer mw = getMouseViewer(viewerComponent);
       // The stored pixel and the active flag are set before the freehand check, so the next paint
       // uses this click even when no point is added.
       mw.setMouse(new Point(event.getX(), event.getY()));
       setActiveViewer(viewerComponent);

       //automatism to try to add a point if is far enough from the last one
       // (only for freehand mode)

       MeasureManager manager = this.measureManager;
       MapViewer viewer = viewerComponent.getMapViewer();

       int mode = measureManager.getMode();

       // Automatic adding applies only in mode 36, while a measure is active and an earlier
       // measurement exists.
       if (mode == 36){
           if ((manager.getMeasureActive())){
               //last bucket present
               ViewerMeasurement lastVm = manager.getLastViewerMeasurement();
               if (lastVm != null){
                   OPoint3D lastPos = lastVm.getPixel();
                   //new bucket
                   ViewerMeasurement vm = MouseMeasureClick.createViewerMeasurement(
                      manager, //measure manager
                                    viewer, //map viewer
                                    event,
                                    false,
                                    false);
                   if (vm != null){
                       // This compares pixel positions. A point is added only when the distance is
                       // strictly greater than 20. For example, (100,100) to (112,116) is exactly
                       // 20 and is not added, while (100,100) to (112,117) is about 20.8 and is.
                       double distance = lastPos.getDistance(vm.getPixel());

                       //the distance between 2 points
                       if (distance > 20.0){
                           //try to add the point
                           manager.getMeasureState().setMeasureReplaceMode(false);
                           manager.measuredPoint(vm);

                           manager.refreshDisplay();
                       }
                   }
               }
           }
       }
    }

    /**
     * Measurement of a point with replacement of mode.
     * @param viewerComponent The viewer component with mouse click event.
     * @param e The event MouseEvent that launched the measure.
     */
    public final void viewerMouseDragged(ViewerComponent viewerComponent, MouseEvent e){
       //do not use a simulated MOUSE 3D position if there is a mouse click (2d/3d)
       measureManager.getMeasureState().setMouseGamepad(null);
       // --- set the point in the active viewer when we have a mouse click
       MouseViewer mw = getMouseViewer(viewerComponent);
       mw.setMouse(new Point(e.getX(), e.getY()));
       setActiveViewer(viewerComponent);

    }

    /**
     * Update the set mouse position when the mouse moves out of the viewer.
     * @param viewerComponent The viewer component with mouse click event.
     */
    final void mouseExited(ViewerComponent viewerComponent) {
         //if is active a popup do not change the position of the mouse in the viewer.
         if (viewerComponent.getViewer().getPopupMenu() != null && viewerComponent.getViewer().getPopupMenu().isShowing()) {
             return;
         }

       //do not use a simulated MOUSE 3D position
       measureManager.getMeasureState().setMouseGamepad(null);
       // --- clear the point in the viewer
       MouseViewer mw = getMouseViewer(viewerComponent);
       // The mouse is cleared and all viewers are deactivated, so getActiveMouse and the 3D
       // getMousePosition return null until the next mouse event.
       mw.setMouse(null);
       setActiveViewer(null);
    }
}
