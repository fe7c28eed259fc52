package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.parallel.ParallelFactory;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.model.PathPart;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawGraphicsUtil;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/** This function is used to draw the path. **/
public final class DrawPathOn3DMapTrajectory extends AbstractFunction implements I_ViewportOverlay, ViewportListener,
    MouseListener, MouseMotionListener, MouseWheelListener{


    // Declare global variables.
    /** The control manager. **/
    private ControlManager controlManager;
    /** Function group. **/
    private ViewportFunctionGroup functionGroup;
    /** The viewer component. **/
    private ViewerComponent viewerComponent;
    /** Declare variable for the active cursor. **/
    private Cursor activeCursor;
    /** True if a first point was chosen, else false. **/
    private boolean firstPointChosen;
    /** Allows to save the coordinate of the first point. The first point it is
     * the position, where we have made a mouse-click and for we struck the selection-object. **/
    private Point2D.Double firstPoint;
    /** Allows to save the coordinate of the second point. The second point it is
     * the position, where we have made the second mouse-click. **/
    private Point2D.Double secondPoint;
    /** Allows to save the coordinate of the hover point. The hover point it is
     * the position, where the cursor is with a mouse-move. **/
    private Point2D.Double hoverPoint;
    /** The cached view definition. **/
    private ViewDefinition cachedViewDefinition;
    /** The cached list with path-parts of the current view. **/
    private ArrayList<PathPart> screenPathParts;
    /** The selected spatial-information-Object. The selectedObject it is
     * the first struck SpatialInformationObject. **/
    private SpatialInformationObject selectedObject;
    /** The list with the selected path-parts. **/
    private ArrayList<PathPart> selectedPathParts;
    /** True if the function is currently activated and receiving events; false otherwise. **/
    private boolean activated;
    /** True if the hover selection has to be updated after the next rendering. **/
    private boolean repaintPending;

    // Declare methods.
    /**
     * Create new instance of DrawPathOn3DMapTrajectory.
     * @param controlManager the control manager.
     * @throws Exception if an error occurs.
     */
    public DrawPathOn3DMapTrajectory(ControlManager controlManager) throws Exception{
        this.controlManager = controlManager;
        this.functionGroup = this.controlManager.getBasicFunctionGroup();
        this.viewerComponent = this.controlManager.getViewerComponent3D();
        this.activeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        // The list starts empty rather than null because mouseClicked and viewportPreRender call
        // size() on it before any hover.
        this.selectedPathParts = new ArrayList<PathPart>();
    }


    // Implement methods of I_Function.

    @Override
    public final ViewportFunctionGroup getGroup(){
        return this.functionGroup;
    }

    @Override
    public final String getName(){
        return "Draw Path";
    }

    // Implement methods of I_ViewportFunction.

    public final String getDisplayName(){
        return this.getName();
    }

    public final Image getDisplayIcon(){
        return ControlManager.getConstructionCursorImageName();
    }

    @Override
    public final void setEnabled(boolean value){

    }

    public final Cursor getActiveCursor(){
        return this.activeCursor;
    }

    public final void setActiveCursor(Cursor cursor){
        this.activeCursor = cursor;
    }

    @Override
    public final void activate(){
        Message.print("DrawPathOn3DMapTrajectory", "Activate Function");
        this.activated = true;

        this.viewerComponent  .addOverlay(this);
        this.viewerComponent.getComponent().addMouseListener(this);
        this.viewerComponent.getComponent().addMouseMotionListener(this);
        this.viewerComponent.getComponent().addMouseWheelListener(this);
        this.viewerComponent.getViewport().addListener(this);

        this.viewerComponent.getComponent().repaint();
        this.controlManager.getPathComponent().selectTrajectory(true);
    }

    public final void deactivate(){
        // This makes a second deactivate a no-op, so listeners are not removed twice and the reset
        // below runs once.
        if (!activated){
            return;
        }
        Message.print("DrawPathOn3DMapTrajectory", "Deactivate Function");
        this.activated = false;

        this.viewerComponent.removeOverlay(this);
        this.viewerComponent.getComponent().removeMouseListener(this);
        this.viewerComponent.getComponent().removeMouseMotionListener(this);
        this.viewerComponent.getComponent().removeMouseWheelListener(this);
        this.viewerComponent.getViewport().removeListener(this);

        this.close();

        // If no second point was chosen, cancel the function.
        boolean cancelTheFunction = secondPoint == null ;
        if (cancelTheFunction){
            DrawPathOn3DMapTrajectory.this.controlManager.getPathController().createPathDataSetWithSavedDataSetPathLines();
            this.controlManager.getPathComponent().selectTrajectory(false);

            // Inform the path-listener for repaint the score-chart.
            this.controlManager.getPathComponent().informPathListener(true);
            this.firstPointChosen = false;
            this.firstPoint = null;
            this.selectedObject = null;
            this.secondPoint = null;
            this.selectedPathParts = new ArrayList<PathPart>();
            // Only the eighth of the seventeen flags is true; both branches pass the same set.
            this.controlManager.getPathComponent().clearAllToggleButtons(false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false);
            this.controlManager.getPathComponent().setToggleButtonDrawTrajectory3DMap();
            this.viewerComponent.getComponent().repaint();
            return;
        }

        // Reset the trajectory-parameter.
        this.firstPointChosen = false;
        this.firstPoint = null;
        this.selectedObject = null;
        this.secondPoint = null;
        this.selectedPathParts = new ArrayList<PathPart>();
        this.controlManager.getPathComponent().clearAllToggleButtons(false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false);
        this.controlManager.getPathComponent().setToggleButtonDrawTrajectory3DMap();
        this.viewerComponent.getComponent().repaint();
        this.controlManager.getPathComponent().selectTrajectory(false);
    }

    public final boolean isActivated(){
        return this.activated;
    }


    // Implement methods of I_ViewportOverlay.

    /**
     * Projects the (x,y,z)-coordinates of the specified coordinate on the screen,
     * and returns the result as Coord3dDouble.
     * If the projection fails it returns null.
     * @param viewProjection the view-projection.
     * @param coordinate the coordinate.
     * @return the projected coordinate.
     */
    private static Coord3dDouble projectToScreen(ViewProjection viewProjection, Coordinate coordinate){
        OPoint3D p0 = new OPoint3D(coordinate.getX(), coordinate.getY(), coordinate.getZ(), false);
        OPoint3D pixelPosition = OPoint3D.create();
        Coord3dDouble p;
        // A failed worldToPixel yields null, which callers treat as a part that cannot be drawn.
        // The z value is carried over from the pixel position unchanged.
        boolean project = viewProjection.worldToPixel(p0, pixelPosition);
        if (!project){
            return null;
        }else{
            double x = pixelPosition.getX();
            double y = pixelPosition.getY();

            p = new Coord3dDouble(x, y, pixelPosition.getZ());
            return p;
        }
    }

    /**
     * Is used to find the average value of the length of a pixel in georeferenced units
     * with a given coordinate at this place.
     * @param viewProjection the view-projection.
     * @param coordinate the coordinate.
     * @return the pixel size.
     */
    private static double pixelSizeAtCoordinate(ViewProjection viewProjection, Coordinate coordinate){
        // Calculate the 3D distance between a point and the origin of the scene.
        double distance3D = CoordinateUtils.distance3D(coordinate, viewProjection.getOrigin().getCoordinate());
        // Return the pixel-size at the 3D distance to the origin of the scene.
        return viewProjection.getRaster().getPixelSizeAtDistance(distance3D);
    }

    /**
     * Builds a list of path-parts that can be projected with the view-projection.
     * Each path-part contains: original spatial object, projected screen geometry, start-coordinates,
     * and the projected center-line as SPath.
     * @param viewProjection the view-projection.
     * @return the path-parts, or null if there is no path data set or model.
     */
    private ArrayList<PathPart> buildPathParts(ViewProjection viewProjection){
        ArrayList<PathPart> pathParts = new ArrayList<PathPart>();

        try{
            I_DataSet dataSet_path = this.controlManager.getPathController().getPathDataSet();
            // These returns come before the busy cursor is set, so they need no clear. A null
            // result leaves screenPathParts null, and both selection methods then give up.
            if (dataSet_path == null) return null;
            Model model_path = dataSet_path.getModel(1L);
            if (model_path == null) return null;

            String crs = dataSet_path.getDataSetDescription().getCRS();

            // The busy cursor covers the loop that projects every object of the model. It is
            // cleared on both the normal and the exception path.
            CursorManager.setBusyCursor();

            Message.print("DrawPathOn3DMapTrajectory", "Number of parts : " + model_path.getObjectCount());
            for (int i = 0; i < model_path.getObjectCount(); i++){
                // Get the spatial information object.
                SpatialInformationObject e = model_path.getObject(i).copy(true);
                SpatialObject e_spatialObject = e.getSpatialObject();

                // Transform the path of the spatial-object from the CRS of the dataset into the CRS of the view-projection.
                ControlManager.contourTo2(e_spatialObject.getPath(), crs, viewProjection.getCRS());

                // Generate the PathPart-item.

                PathPart pp = createPathPart(viewProjection, e);

                if (pp != null){
                    // Add the the pathPart to the list.
                    pathParts.add(pp);
                }
            }
            // Clear the busy-cursor.
            CursorManager.clearBusyCursor();
        }catch (Exception e){
            // After an exception, the parts built so far are still returned, so the list may be
            // partial rather than null.
            Message.printError("DrawPathOn3DMapTrajectory", e, "Error while create list with path-parts");
            // Clear the busy-cursor.
            CursorManager.clearBusyCursor();
        }
        Message.print("DrawPathOn3DMapTrajectory", "Number of path-parts : " + pathParts.size());
        return pathParts;
    }

    /**
     * Used to build a readable view-definition signature for cache-invalidation.
     * @param viewDefinition view-definition to serialize.
     * @return stable signature string.
     */
    private static String viewProjectionToString(ViewDefinition viewDefinition){
        // This string is the cache key in selectFirstPathPart and updateHoverSelection. Doubles
        // are appended in their default text form, so two views match only when all six values are
        // exactly equal.
        ViewProjection viewProjection = viewDefinition.getProjection();

        //
        // Get the parameters from the view definition, which
        // change only after sliding on the map, or changing the zoom level.
        //
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[ViewProjection:");
        stringBuffer.append(",originX="); stringBuffer.append(viewProjection.getOrigin().getX());
        stringBuffer.append(",originY="); stringBuffer.append(viewProjection.getOrigin().getY());
        stringBuffer.append(",originZ="); stringBuffer.append(viewProjection.getOrigin().getZ());
        stringBuffer.append(",pan=");     stringBuffer.append(viewProjection.getPan());
        stringBuffer.append(",tilt=");    stringBuffer.append(viewProjection.getTilt());
        stringBuffer.append(",roll=");    stringBuffer.append(viewProjection.getRoll());
        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    public final void renderViewportOverlay(final Graphics2D g2D, ViewDefinition viewDefinition, TreeMap renderingHints){

        // Check if the viewport function manager has given us focus, otherwise return.
        boolean activeFunction = DrawPathOn3DMapTrajectory.this.controlManager.getViewportFunctionManager3D().isActiveFunction(DrawPathOn3DMapTrajectory.this);
        if(!activeFunction){
            return;
        }

        // Nothing is drawn until a first click has hit a part.
        if (this.selectedObject == null){
            return;
        }


        // Get the view-projection.
        final ViewProjection viewProjection = viewDefinition.getProjection();

        //
        // Create now the screen geometries.
        //
        // Save the original properties of the graphics context.
        Composite originalComposite = g2D.getComposite();
        RenderingHints originalRenderingHints = g2D.getRenderingHints();
        Color originalColor = g2D.getColor();
        final Graphics2D g2d = g2D;
        // Set anti-aliasing for the render object.
        g2d.setColor(Color.RED);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try{
            // Create path part.
            PathPart pp = createPathPart(viewProjection, DrawPathOn3DMapTrajectory.this.selectedObject);

            if (pp != null){
                OLine3D lineOnCurve = pp.getStartLine3D();
                OPoint3D startPointOnCurve = lineOnCurve.getPoint0();
                // The marker across the start of the path reaches 10 pixels to each side of its
                // first point, converted to ground units there. For example, 0.5 units per pixel
                // places its ends 5 units out each way.
                double metersPerPixel = pixelSizeAtCoordinate(viewProjection, startPointOnCurve.getCoordinate());
                double pixelOffset = 10;
                double distance = metersPerPixel * pixelOffset;

                OPoint3D lP0 = lineOnCurve.getPointAtDistance(distance);
                OPoint3D lP1 = lineOnCurve.getPointAtDistance(-distance);

                // Project the start-line of the object on the screen.
                Coord3dDouble lineStart = projectToScreen(viewProjection, lP0.getCoordinate());
                Coord3dDouble lineEnde = projectToScreen(viewProjection, lP1.getCoordinate());

                // Get the parameters.
                int xV = (int)lineStart.getX();
                int yV = (int)lineStart.getY();
                int xN = (int)lineEnde.getX();
                int yN = (int)lineEnde.getY();

                // Set the stroke and the opaque composite, and draw the line.
                g2d.setStroke(new BasicStroke((float) 4));
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
                DrawGraphicsUtil.drawConnectionLineXY(g2d, xV, yV, xN, yN, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                // Construct the spath for the center path of the selectedpart-item.
                SPath screenPath3D = new SPath(CoordinateModel.CM_3D);
                // Only the centre lines of the selected parts are drawn. viewportPreRender
                // reprojected them for this frame.
                for (int i = 0; i < DrawPathOn3DMapTrajectory.this.selectedPathParts.size(); i++){
                    PathPart ppMittel = DrawPathOn3DMapTrajectory.this.selectedPathParts.get(i);
                    // Add to the screen-path the sPath of the element ppMittel.
                    screenPath3D.addParts(ppMittel.getLineSpath());
                }
                // Set the stroke and the semi-transparent composite.
                g2d.setStroke(new BasicStroke((float) 12));
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.5));
                // Draw the spath.
                g2d.draw(screenPath3D);
            }
        }catch (Exception e){
            Message.printError("DrawPathOn3DMapTrajectory", e, "Error whil rendering path");
        }finally
        {
            // Set back the original properties, so that the application
            // is not afffected.
            g2D.setComposite(originalComposite);
            g2D.setRenderingHints(originalRenderingHints);
            g2D.setColor(originalColor);
        }
    }


    // Implement methods of MouseListener.

    @Override
    public final void mouseClicked(MouseEvent mouseEvent){
        // Check if the viewport function manager has given us focus, otherwise return.
        boolean activeFunction = DrawPathOn3DMapTrajectory.this.controlManager.getViewportFunctionManager3D().isActiveFunction(DrawPathOn3DMapTrajectory.this);
        if(!activeFunction){
            return;
        }
        // Check the mouse button.
        boolean isCorrectMouseButton = mouseEvent.getButton() == MouseEvent.BUTTON1;
        if (!isCorrectMouseButton){
            return;
        }
        // On the first left-mouse-click save the position of the mouse-click as first point
        // and if it is possible get the first spatial-information-object for which was made the click.
        if (!this.firstPointChosen){
            this.firstPoint = new Point2D.Double(mouseEvent.getX(), mouseEvent.getY());
            Message.print("DrawPathOn3DMapTrajectory", "First point : " + this.firstPoint);
            this.firstPointChosen = true;
            // selectFirstPathPart clears selectedObject and selectedPathParts before searching, so
            // a new first click always drops the previous selection.
            boolean existFirstPathPart = selectFirstPathPart();
            Message.print("DrawPathOn3DMapTrajectory", "Have we a first path-part? " + existFirstPathPart);
            // If the first click not struck any spatial-information-object,
            // delete the object variables.
            if (!existFirstPathPart){
                this.firstPoint = null;
                this.firstPointChosen = false;
            }
            this.viewerComponent.getComponent().repaint();
            DrawPathOn3DMapTrajectory.this.controlManager.getPathComponent().selectTrajectory(true);
            return;
        }
        // Save the position of the mouse-click as second point
        // and apply the selected path-parts.
        this.secondPoint = new Point2D.Double(mouseEvent.getX(), mouseEvent.getY());
        Message.print("DrawPathOn3DMapTrajectory", "Second point : " + this.secondPoint);
        // Reset the variable for the first point-position.
        this.firstPointChosen = false;
        // With an empty selection, for example a second click before any hover hit, the path is
        // left unchanged and only the component state below is reset.
        boolean selectedList = this.selectedPathParts.size() != 0;
        if (selectedList){
            // Check for every path-part from he our list whether it is
            // completely in the time range of the search path.
            // If no, then we save the path-part in the variable newSelectedList.
            try{
                // Model 1 supplies the definition passed to checkTimestamp.
                Model model_path = this.controlManager.getPathController().getPathDataSet().getModel(1L);
                ArrayList<PathPart> newSelectedList = new ArrayList<PathPart>();
                boolean timeConstraintViolated = false;
                // Only the first unbroken run of parts that pass checkTimestamp is kept, in list
                // order. Failing parts before the run are skipped, and the first failing part
                // after it ends the loop. For violation flags true, false, false, true, false,
                // only the second and third parts are kept.
                for (int i = 0; i < this.selectedPathParts.size(); i++){
                    PathPart pp = this.selectedPathParts.get(i);

                    SpatialInformationObject siObj_i = pp.getSpatialInformationObject();
                    // Check the time matching.
                    timeConstraintViolated = this.controlManager.getPathController().checkTimestamp(model_path.getDefinition(), siObj_i);
                    if (!timeConstraintViolated){
                        newSelectedList.add(pp);
                    }else{
                        if (newSelectedList.size() == 0){
                            continue;
                        }else{
                            break;
                        }
                    }
                }
                // If the newSelectedList list is empty, then inform the user
                // and delete the search path.
                if (newSelectedList.size() == 0){
                    String text =
                            Settings.getLanguage("interactive.path3d.dialog.overlap.message",
                                    "This path already exists, there is 100% overlap with one or more existing paths.");
                    String title =
                            Settings.getLanguage("interactive.path3d.dialog.overlap.title",
                                            "Select Path");

                    MessageDialog.showInfoDialog(null, text, title);

                    DrawPathOn3DMapTrajectory.this.controlManager.getPathController().createPathDataSetWithSavedDataSetPathLines();
                }else{
                    //Aktualisiere die Pfad-Linie.
                    this.controlManager.getPathController().setPathWithTrajectoryParts(newSelectedList);
                }
            }catch (Exception e){
                Message.printError("DrawPathOn3DMapTrajectory", e, "Error while check timestamp.");
            }
        }
        // Reset the trajectory selection.
        this.controlManager.getPathComponent().selectTrajectory(false);
        // Inform the path-listener for repaint the score-chart.
        this.controlManager.getPathComponent().informPathListener(true);
        // Clear the panel of the PathComponent.
        this.controlManager.getPathComponent().clearPanel();
        this.controlManager.getPathComponent().setToggleButtonDrawTrajectory3DMap();
        this.viewerComponent.getComponent().repaint();
    }

    /**
     * Getter for selectedListPathParts.
     * @return the selected List.
     */
    public final ArrayList<PathPart> getSelectedListPathPart(){
        // This returns the field itself. Hovering and selectFirstPathPart replace it with a new
        // list, so a reference held by a caller does not follow later changes.
        return this.selectedPathParts;
    }

    /**
     * Search or find the part, where was made by type the firstpoint the first
     * mouse-click.
     * @return true if a path-part was found at the first point, else false.
     */
    private boolean selectFirstPathPart(){
        this.selectedObject = null;
        this.selectedPathParts = new ArrayList<PathPart>();
        boolean existPart = false;

        if (this.firstPoint == null){
            return false;
        }

        // Get the current view-definition of the "3D-Map"-viewer.
        ViewDefinition viewDefinition_3DMap = this.controlManager.getViewDefinition3D();
            if (viewDefinition_3DMap == null) return false;
        // Get the view-projection.
        ViewProjection viewProjection_3DMap = viewDefinition_3DMap.getProjection();
        // Update the list of path parts when needed.
        // The list is cached and only rebuilt when the view changed (pan, tilt, roll,
        // or camera position/origin changed).
        if (this.cachedViewDefinition == null){
            this.screenPathParts = buildPathParts(viewProjection_3DMap);
            this.cachedViewDefinition = viewDefinition_3DMap.copy();
        }else if (viewProjectionToString(viewDefinition_3DMap).equals(viewProjectionToString(this.cachedViewDefinition))){
            // The view did not change, keep the cached list.
        }else {
            this.screenPathParts = buildPathParts(viewProjection_3DMap);
            this.cachedViewDefinition = viewDefinition_3DMap.copy();
        }

        // Check if the list of path parts exists.
        if (this.screenPathParts == null){
            return false;
        }

        // Search a part by first mouse-click.
        for (int i = 0; i < this.screenPathParts.size(); i++){
            PathPart pathPart = this.screenPathParts.get(i);
            SPath screenBounds = pathPart.getScreenBounds();

            // Check whether the point lies within the geometry.
            Coordinate firstCoordinate = new Coord2dDouble(this.firstPoint.getX(), this.firstPoint.getY());
            boolean exist = screenBounds.contains(firstCoordinate.getX(), firstCoordinate.getY());
            if (exist){
                Message.print("DrawPathOn3DMapTrajectory", "-We have a first spatial-information-object");
                // Remember that we found an object.
                existPart = true;
                // Set the variables refered to the selected object-part.
                this.selectedObject = pathPart.getSpatialInformationObject();
                break;
            }
        }
        return existPart;
    }

    @Override
    public final void mouseEntered(MouseEvent mouseEvent){

    }

    @Override
    public final void mouseExited(MouseEvent mouseEvent){

    }

    @Override
    public final void mouseReleased(MouseEvent mouseEvent){

    }

    @Override
    public final void mousePressed(MouseEvent e){
    }



    // Implement methods of MouseMotionListener.
    private void updateHoverSelection(Point point) {
        // Check if the viewport function manager has given us focus, otherwise return.
        boolean activeFunction = DrawPathOn3DMapTrajectory.this.controlManager.getViewportFunctionManager3D().isActiveFunction(DrawPathOn3DMapTrajectory.this);
        if(!activeFunction){
            return;
        }

        // Get the current view-definition of the "3D-Map"-viewer.
        ViewDefinition viewDefinition_3DMap = this.controlManager.getViewDefinition3D();
        if (viewDefinition_3DMap == null) return;
        // Get the view-projection.
        ViewProjection viewProjection_3DMap = viewDefinition_3DMap.getProjection();

        // Check whether an object was selected.
        if (this.selectedObject == null){
            return;
        }
        // Save the move-point.
        this.hoverPoint = new Point2D.Double(point.getX(), point.getY());

        // Update the list of path parts when needed.
        // The list is cached and only rebuilt when the view changed (pan, tilt, roll,
        // or camera position/origin changed).
        if (this.cachedViewDefinition == null){
            this.screenPathParts = buildPathParts(viewProjection_3DMap);
            this.cachedViewDefinition = viewDefinition_3DMap.copy();
        }else if (viewProjectionToString(viewDefinition_3DMap).equals(viewProjectionToString(this.cachedViewDefinition))){
            // The view did not change, keep the cached list.
        }else {
            this.screenPathParts = buildPathParts(viewProjection_3DMap);
            this.cachedViewDefinition = viewDefinition_3DMap.copy();
        }

        // Check if the list of path parts exists.
        if (this.screenPathParts == null){
            return;
        }

        // Search a part by the current mouse-moved-position.
        for (int i = 0; i < this.screenPathParts.size(); i++){
            PathPart pathPart = this.screenPathParts.get(i);
            SPath screenBounds = pathPart.getScreenBounds();

            // Check whether the point lies within the geometry.
            Coord2dDouble firstCoordinate = new Coord2dDouble(this.hoverPoint.getX(), this.hoverPoint.getY());
            boolean pointInside = Areas.pointInside(firstCoordinate, screenBounds, true);
            // Only the first part under the cursor, in list order, sets the range. If no part is
            // hit, the previous selection is kept.
            if (pointInside){
                // Select list path-parts, which are found between the first selected object, and
                // this object, where the cursor is now.
                long objectID_first = this.selectedObject.getObjectId();
                SpatialInformationObject siObj_i = pathPart.getSpatialInformationObject();
                long objectID_i = siObj_i.getObjectId();
                this.selectedPathParts = new ArrayList<PathPart>();
                for (int j = 0; j < this.screenPathParts.size(); j++){
                    pathPart = this.screenPathParts.get(j);
                    SpatialInformationObject siObj_j = pathPart.getSpatialInformationObject();
                    long objectID_j = siObj_j.getObjectId();
                    // Selection goes by object id, not by list position or screen distance. When
                    // the hovered id is at or above the first id, every part with an id from the
                    // first id up to the hovered id is taken; for example, first 7 and hovered 10
                    // select ids 7 to 10. The result keeps the order of screenPathParts.
                    if (objectID_i >= objectID_first) {
                        if ((objectID_j >= objectID_first) && (objectID_j <= objectID_i)){
                            this.selectedPathParts.add(pathPart);
                        }
                    }else /** objectID_i < id_first **/{
                        if ((objectID_j < objectID_first) && (objectID_j >= objectID_i)){
                            this.selectedPathParts.add(pathPart);
                        }
                    }
                }
                // Update the rendering.
                this.viewerComponent.getComponent().repaint();

                this.controlManager.getPathComponent().selectTrajectory(true);

                return;
            }
        }

    }

    @Override
    public final void mouseMoved(MouseEvent e){
        this.updateHoverSelection(e.getPoint());
    }

    @Override
    public final void mouseDragged(MouseEvent e){

    }

    /**
     * Create path-part by spatial-information-object.
     * @param viewProjection the view-projection.
     * @param siObj the spatial-information-object,
     * @return the pathPart.
     */
    private static PathPart createPathPart(ViewProjection viewProjection, SpatialInformationObject siObj){

        final ViewProjection vProjekt = viewProjection;
        PathPart pp = null;

        try{

            SpatialObject spatialObject = siObj.getSpatialObject();

            SPath path = spatialObject.getPath().copy(true);

            // The band half-width is 15 pixels, converted to ground units at the start of the
            // path. For example, 0.2 units per pixel gives an offset of 3 on each side and a band
            // 6 units wide.
            double metersPerPixel = pixelSizeAtCoordinate(viewProjection, path.getFirstPart().getStartCoordinate());
            double pixelOffset = 15;
            double offset = metersPerPixel * pixelOffset;

            // Calculate the positive moved control-line.
            SPath pathPos = ParallelFactory.lineParallelWithPrints(path, offset, 3, false);
            if (pathPos == null) return null;

            // Get the first part of the positiv moved spath.
            SPart pathPosPart0 = pathPos.getPart(0);
            Coordinate pathPosPart0Start = pathPosPart0.getStartCoordinate();
            Coordinate pathPosPart0end = pathPosPart0.getEndCoordinate();

            // Calculate the negative moved control-line.
            SPath pathNeg = ParallelFactory.lineParallelWithPrints(path, -offset, 3, false);
            if (pathNeg == null) return null;

            // Get the first part of the negative moved spath.
            SPart pathNegPart0 = pathNeg.getPart(0);
            Coordinate pathNegPart0Start = pathNegPart0.getStartCoordinate();
            Coordinate pathNegPart0end = pathNegPart0.getEndCoordinate();

            Coord3dDouble p0Pos = DrawPathOn3DMapTrajectory.projectToScreen(vProjekt, pathPosPart0Start);
            // An endpoint that cannot be projected drops the whole part. buildPathParts then
            // leaves it out of the list, and viewportPreRender removes it from the selection.
            if (p0Pos == null) return null;

            Coord3dDouble p1Pos = DrawPathOn3DMapTrajectory.projectToScreen(vProjekt, pathPosPart0end);
            if (p1Pos == null) return null;

            Coord3dDouble p0Neg = DrawPathOn3DMapTrajectory.projectToScreen(vProjekt, pathNegPart0Start);
            if (p0Neg == null) return null;

            Coord3dDouble p1Neg = DrawPathOn3DMapTrajectory.projectToScreen(vProjekt, pathNegPart0end);
            if (p1Neg == null) return null;

            //
            // Create here the screen-geometry for the bounding path.
            //
            SPath vb = new SPath(CoordinateModel.CM_3D);
            vb.moveTo(p0Pos);
            vb.lineTo(p1Pos);
            vb.lineTo(p1Neg);
            vb.lineTo(p0Neg);
            vb.close();

            //
            // Create now the middle path for the corresponding control-line.
            //

            SPart part = path.getPart(0);
            Coordinate p0 = part.getStartCoordinate();
            Coordinate p1 = part.getEndCoordinate();
            Coord3dDouble p0M = DrawPathOn3DMapTrajectory.projectToScreen(vProjekt, p0);
            if (p0M == null) return null;

            Coord3dDouble p1M = DrawPathOn3DMapTrajectory.projectToScreen(vProjekt, p1);
            if (p1M == null) return null;

            SPath mp = new SPath(CoordinateModel.CM_3D);
            mp.moveTo(p0M);
            mp.lineTo(p1M);

            // Create the pathPart.
            pp = new PathPart(siObj, vProjekt.getCRS(), vb, pathPosPart0Start, pathNegPart0Start, mp);

        }catch (Exception e){
            Message.printError("DrawPathOn3DMapTrajectory", e, "Error while create list with path-parts");
            return null;
        }
        return pp;
    }


    public final void viewportPreRender(I_Viewport viewport){

        // Check if the viewport function manager has given us focus, otherwise return.
        boolean activeFunction = DrawPathOn3DMapTrajectory.this.controlManager.getViewportFunctionManager3D().isActiveFunction(DrawPathOn3DMapTrajectory.this);
        if(!activeFunction){
            return;
        }

        // Get the current view-definition of the "3D-Map"-viewer.
        ViewDefinition viewDefinition_3DMap = this.controlManager.getViewDefinition3D();
        if (viewDefinition_3DMap == null) return;

        // Check whether a first object was selected.
        if (this.selectedObject == null){
            return;
        }

        // Check whether the selected list is empty.
        if (this.selectedPathParts.size() == 0){
            return;
        }


        // Recreate all selected part-items for the current view-projection.
        ArrayList<PathPart> newSelectionList = new ArrayList<PathPart>();
        for(int i = 0; i < this.selectedPathParts.size(); i++){
            PathPart pp_i = this.selectedPathParts.get(i);

            SpatialInformationObject siObj = pp_i.getSpatialInformationObject();
            pp_i = createPathPart(viewDefinition_3DMap.getProjection(), siObj);
            if (pp_i != null){
                newSelectionList.add(pp_i);
            }
        }
        this.selectedPathParts = newSelectionList;
    }

    public final void viewportPostRender(I_Viewport viewport){
        // A wheel turn changes the view, so the hover selection is recomputed only after a frame
        // has been rendered with the new projection. It uses the view cursor's last mouse
        // position. The flag is cleared afterwards, so one wheel event leads to one update.
        if (!this.repaintPending) return;
        Point mousePosition = this.viewerComponent.getViewer().getViewCursor().getMousePosition();
        this.updateHoverSelection(mousePosition);
        this.repaintPending = false;
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {
        // The hover selection is updated after the next rendering is finished.
        this.repaintPending = true;
    }
}
