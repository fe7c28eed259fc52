/*
 * Mouse-driven cut tool that works as a small state machine over phase. On a first click it snaps
 * the cursor and looks through the target's wrappers for the first path object with a cut point
 * near the click. A line is cut at once, while a polygon starts an AddPart drawing from that point
 * and waits for a second click on the same outline. The second click finishes the drawing and
 * passes both points and the drawn vertices to Cut.doCut. Each cut result is translated back to
 * data set coordinates and handed to I_CutObject.cutLocal.
 */
package com.torvibex.orbitx.interactive.support.point.cut;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.support.part.add.AddPart;
import com.torvibex.orbitx.interactive.support.render.I_RenderManager;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.geom.Point2D;

public class CutObject {

    /**
     * Phase values: no object was found under the last click, waiting for the first cut point, and
     * waiting for the second polygon cut point. The field starts at 0, NOT_SELECTED_OBJECT.
     */
    public static final int NOT_SELECTED_OBJECT = 0;
    public static final int DIGITIZE_P1 = 1;
    public static final int DIGITIZE_P2 = 2;
    
    private int phase;
    private I_CutObject cutTarget;
    /**
     * Created on the first polygon cut and then reused; it draws the new edge between the two cut
     * points.
     */
    private AddPart addPartTool;

    /**
     * First cut point, set by cutAtPoint and kept until a second point is used or the tool is
     * deactivated.
     */
    private Coordinate cutPoint;
    private Coordinate secondCutPoint;
    
    /**
     * Copy of the view-space object being cut; the second cut point is searched on this copy, so
     * the original stays untouched until cutLocal.
     */
    private SpatialObject objectCopy;
    /**
     * Wrapper of the view object being cut; mouseMoved ignores movement while it is null.
     */
    private ObjectWrapper currentWrapper;
    private ViewportFunction viewportFunction;
    private SnapToPointList snapList;
    private I_RenderManager renderManager;
    
    private Cursor cutCursor;
    private Cursor moveCursor;


    /**Constructor
     *
     * @param cutTarget provides the objects to cut and applies the cut locally
     * @param viewportFunction viewportfunction (used to reach the managers of its group)
     * @param snapList snap list used to find the cut points
     * @param renderManager render manager used to draw the added part
     * @param cutCursor cursor set after a cut
     * @param moveCursor cursor set while drawing the added part
     */
    public CutObject(I_CutObject cutTarget, 
                     ViewportFunction viewportFunction, 
                     SnapToPointList snapList, 
                     I_RenderManager renderManager, 
                     Cursor cutCursor,
                     Cursor moveCursor){
        this.cutTarget = cutTarget;
        this.viewportFunction = viewportFunction;
        this.snapList = snapList;
        this.renderManager = renderManager;
        this.cutCursor = cutCursor;
        this.moveCursor = moveCursor;
    }


    /**Set the current phase
     *
     * @param phase tells where we are of the cut process
     */
    public void setPhaseFunction(int phase){
        this.phase = phase;
    }


    /**Is no object selected for the cut ?
     *
     * @return true if no object is selected
     */
    public boolean isNotSelectedObject(){
        if (phase == NOT_SELECTED_OBJECT) return true;
        else return false;
    }


    /**deactivate this cut function
     * reset the phase, set the cut state to null and finish any drawing
     */
    public void deactivate(){
        // Returns to waiting for a first point, not to NOT_SELECTED_OBJECT, and ends any edge
        // still being drawn.
        phase = DIGITIZE_P1;
        cutPoint = null;
        secondCutPoint = null;
        objectCopy = null;
        currentWrapper = null;
        if (addPartTool != null) addPartTool.finishDraw(0, 0, 0, false, false);
    }



    /**
     * Cut the first of the objects that has a cut point at the given position.
     * This method do the cut, ask to the cutTarget to do the local modifications
     * @param point 2D Point,
     * @param tolerance search distance for the cut point
     * @param event
     *
     */
    private void cutAtPoint(Point2D.Double point, double tolerance, InputCursorEvent event) throws Exception{
        TransformManager transformManager = viewportFunction.getGroup().getManager().getTransformManager();
        ObjectWrapper[] wraps = cutTarget.getObjectWrappers();
        if (wraps == null) return;
        for (int i = 0; i < wraps.length; i++) {
            currentWrapper = wraps[i];
            SpatialObject spatialObject = currentWrapper.getObject().getSpatialObject();
            if (!(spatialObject instanceof SpatialPath)) continue;
            ModelDefinition modelDefinition = currentWrapper.getModelDefinition();
            int geometry = modelDefinition.getSpatialGeometry();
            // Geometry 0 is skipped; with getCutPoint, 2 is handled as a polygon and anything else
            // as a line.
            if (geometry == 0) continue;

            SpatialInformationObject viewObject = transformManager.getViewObject(currentWrapper);
            // Works on the transform manager's view version of the object, so the click position
            // and the stored geometry are in the same space.
            currentWrapper = new ObjectWrapper(currentWrapper.getDataSet(), modelDefinition, viewObject);
            objectCopy = currentWrapper.getObject().getSpatialObject().copy();
            
            cutPoint = Cut.getCutPoint(point, objectCopy, tolerance, geometry, snapList);
            if (cutPoint != null) {

                // starts an Add part event to draw the rest of the shape
                if (geometry == 2) {
                    if (addPartTool == null) {
                        addPartTool = new AddPart(viewportFunction, null, false, renderManager, true);
                    }
                    addPartTool.setModelDefinition(currentWrapper.getModelDefinition());
                    addPartTool.addPoint(cutPoint);
                    phase = DIGITIZE_P2;
                    return;
                }
                Object result[] = null;
                // Control held means the cut-off piece is added as a new part of the same object;
                // shift is passed on as the reverse flag.
                SPath path = ((SpatialPath)objectCopy).getPath().toLinePath(0);
                result = Cut.doCut(cutPoint,
                                   null,
                                   path,
                                   currentWrapper,
                                   event.isControlDown(),
                                   event.isShiftDown(),
                                   null);
                if (result != null) {
                    //split wrapper
                    SPath dataSetPath = (SPath)result[0];
                    ObjectWrapper objectWrapper = (ObjectWrapper) result[1];
                    // result[1] is in view space and is translated to its data set wrapper before
                    // being handed to the target.
                    objectWrapper = transformManager.getDataSetObjectWrapper(objectWrapper);
                    cutTarget.cutLocal(currentWrapper.getReference(), dataSetPath, objectWrapper);
                }
                currentWrapper = null;
                return;
            }
            else phase = NOT_SELECTED_OBJECT;
        }
    }

    
    
    public void mousePressed(InputCursorEvent cursorEvent) {
        // Clicks are handled only while this viewport function is the active modifier, and only
        // with button 0 down.
        if (viewportFunction.getGroup().getDataSetEditor().getUIManager().hasActiveModifier(viewportFunction)) {
            if (!(cursorEvent.isButtonDown(0))) {
                return;
            } else {
                OPoint3D worldLocation = cursorEvent.getCursorLocation();
                Point2D.Double point = new Point2D.Double(worldLocation.getX(), worldLocation.getY());
                Coordinate coord = CoordinateModel.CM_2D.createXY(point.getX(), point.getY());
                // The snapped position replaces the raw cursor location before any cut point is
                // searched.
                coord = viewportFunction.getGroup().getDataSetEditor().getSnapManager().findSnap(coord, null);
                point.setLocation(coord.getX(), coord.getY());

                try {
                    double size = viewportFunction.getGroup().getDataSetEditor().getTransformManager().toSystemSize(1);
                    // Tolerance is the snap pixel limit converted to system units, e.g. 10 pixels
                    // at 0.5 units per pixel gives 5.
                    double tolerance = viewportFunction.getGroup().getDataSetEditor().getSnapManager().getPreferences().getMaximumPixels() * size;
                    if (phase == DIGITIZE_P1){
                        this.cutAtPoint(point, tolerance, cursorEvent);
                        return;
                    } else {
                        int geometry = currentWrapper.getModelDefinition().getSpatialGeometry();
                        TransformManager transformManager = viewportFunction.getGroup().getManager().getTransformManager();
                        
                        secondCutPoint = Cut.getCutPoint(point,
                                                         objectCopy,
                                                         tolerance,
                                                         geometry,
                                                         snapList);
                        if (secondCutPoint != null) {
                            SPath path = ((SpatialPath)objectCopy).getPath();
                            Object result[] = null;

                            // Ending the drawing returns the vertices digitized between the two
                            // cut points; doCut uses them to close both resulting polygons.
                            Coordinate[] list = addPartTool.finishDraw(0, 0, 0, false, false);
                            result = Cut.doCut(cutPoint,
                                               secondCutPoint,
                                               path,
                                               currentWrapper,
                                               cursorEvent.isControlDown(),
                                               cursorEvent.isShiftDown(),
                                               list);
                            
                            if (result != null) {
                                Component comp = viewportFunction.getGroup().getDataSetEditor().getUIManager().getViewportComponent().getComponent();
                                comp.setCursor(cutCursor);
                                //split wrapper
                                SPath dataSetPath = (SPath)result[0];
                                ObjectWrapper objectWrapper = (ObjectWrapper)result[1];
                                objectWrapper = transformManager.getDataSetObjectWrapper(objectWrapper);
                                ObjectReference objToCut = currentWrapper.getReference();
                                cutTarget.cutLocal(objToCut, dataSetPath, objectWrapper);
                            }
                            phase = DIGITIZE_P1;
                            currentWrapper = null;
                            return;
                        }

                        // A click that is not on the outline adds a vertex to the edge being
                        // drawn.
                        if (addPartTool == null) {
                            addPartTool = new AddPart(viewportFunction, null, renderManager, true);
                        }
                        addPartTool.mousePressed(cursorEvent);
                    }
                } catch (Exception ex){
                    // Any failure abandons the current cut and returns to waiting for a first
                    // point, then reports it in the log and in a warning dialog.
                    phase = DIGITIZE_P1;
                    currentWrapper = null;
                    Message.printError("CutObject", ex, "Can't cut object !!!");
                    MessageDialog.showWarningDialog(null, "Can't cut object", "Warning");
                }
            }
        }
    }


    public void mouseMoved(InputCursorEvent cursorEvent){
        if (!viewportFunction.getGroup().getDataSetEditor().getUIManager().hasActiveModifier(viewportFunction)) return;
        if (currentWrapper == null) return;
        ModelDefinition modelDefinition = currentWrapper.getModelDefinition();
        int geometry = modelDefinition.getSpatialGeometry();
        // Only a polygon cut draws a preview edge, and only after its first cut point is set.
        if (geometry != 2) return;
        if (cutPoint != null){
            Component comp = viewportFunction.getGroup().getDataSetEditor().getUIManager().getViewportComponent().getComponent();
            comp.setCursor(moveCursor);
            addPartTool.mouseMoved(cursorEvent);
        }
    }
}
