/*
 * Builds area objects around points using the line model of the selected source data set, and adds
 * them to the data set and model chosen for new objects. The tool action takes every selected
 * point object that has coordinates. When no such point is selected, the action makes the function
 * active instead, so that a mouse release in the viewport supplies one point. Both paths check
 * canOperate, read the target data set and model definition from the new-object properties, and
 * pass a list of points to createAreas. createAreas records all created objects in one transaction
 * and copies attribute sets only when the points come from selected objects.
 */
package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.objectinspector.function.MemorizeFunction;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

/**
 *
 * Creates area objects from points.
 * For each selected point, or for a point clicked in the viewport, an area
 * is built from the models of the selected point data set and added to the
 * model chosen for new objects.
 */
public final class AreaFromPointFunction extends AbstractFunction
        implements ViewportFunction, ToolAction.Listener, MouseListener {

    /**
     * Returned by getName and also used as the label of the transaction that records the created
     * objects.
     */
    public static final String NAME = "AreaFromPoint";

    /**
     * Gives access to the data set editor, the function manager, the new-object properties and the
     * edit cursor; it is also returned as this function's group.
     */
    private EditFunctionContext context;
    /**
     * Started from the toolbar or the keyboard; actionPerformed reacts only when the event comes
     * from this instance.
     */
    private ToolAction action;


    /**
     * Registering the action with the keyboard manager lets it reach actionPerformed without the
     * toolbar button as well.
     */
    public AreaFromPointFunction(EditFunctionContext c) {
        context = c;
        action = ToolActionFactory.create("",
                "interactive.editeditor.area_from_point", this);
        context.getManager().getKeyboardManager().add(action);
    }

    public ToolAction getStartAction() {
        return action;
    }

    public ViewportFunctionGroup getGroup() {
        return context;
    }

    public String getName() {
        return NAME;
    }

    public String getDisplayName() {
        return action.getLabel();
    }

    public Image getDisplayIcon() {
        return getDisplayIcon(action);
    }

    public void addToToolBar(JToolBar bar) {
        action.addTo(bar);
    }

    public void setEnabled(boolean b) {
        action.setEnabled(b);
    }

    public Cursor getActiveCursor() {
        return context.getEditCursor();
    }

    public void setActiveCursor(Cursor cursor) {
    }

    public void close() {
    }


    /**
     * Creates one area object for each of the given points.
     * @param src source data set
     * @param points list of the points from which the areas are created
     * @param wList the objects the points come from, or null
     * @param targetSet the dataset in which the new object is created
     * @param targetDefinition definition of the model in which is created the new object
     * @throws Exception errors
     */
    private void createAreas(I_DataSet src,
                             List<OPoint2D> points, List<ObjectWrapper> wList,
                             I_DataSet targetSet, ModelDefinition targetDefinition) throws Exception {
        // Only the first model definition of the source is used; an empty array throws here and
        // the caller reports the error. If that model is not a line model, the method returns
        // before a transaction exists, so nothing is committed.
        ModelDefinition[] defs = src.getModelDefinitions();
        ModelDefinition def = defs[0];
        if (def.getSpatialObjectType() != SpatialLine.TYPE) {
            return;
        }

        Model m = src.getModel(def.getId());
        // createArea takes an array of models; here it holds only the single line model of the
        // source.
        Model[] ms = new Model[1];
        ms[0] = m;

        // One transaction collects the whole batch and is committed once after the loop; each
        // created object is added to its new-object list.
        Transaction transaction = new Transaction(
                context.getDataSetEditor(), NAME, new ObjectWrapper[0]);
        // nbPathFound counts the points tried and nbAreaFound those for which an area was built;
        // both feed the summary message at the end.
        int nbPathFound = 0;
        int nbAreaFound = 0;
        for (int i = 0; i < points.size(); i++) {
            try {
                // Progress is printed every 100 points, e.g. at i = 100 and i = 200 for a list of
                // 250 points, but not at i = 0.
                if ((i % 100) == 0 && i > 0) {
                    Message.print("AreaFromPointFunction", "Processing point " + i + " of " + points.size());
                }

                OPoint2D p = points.get(i);
                ObjectWrapper w = null;
                SpatialInformationObject obj = null;
                // wList must line up with points by index; actionPerformed fills both lists
                // together, while mouseReleased passes null, so no source object or attributes are
                // used.
                if (wList != null) {
                    w = wList.get(i);
                    obj = w.getObject();
                }
                nbPathFound++;
                // A null result means no area was built around the point; the point is then
                // counted only in nbPathFound.
                SPart path = AreaFromPoint.createArea(ms, p);
                if (path != null) {
                    nbAreaFound++;

                    // Convert the area to the coordinate model of the target

                    path.changeCoordinateModel(targetDefinition.getCoordinateModel());
                    SpatialObject spatialObject;
                    // A spatial geometry of 2 gives a SpatialArea; any other value wraps the same
                    // path as a SpatialLine.
                    int geometry = targetDefinition.getSpatialGeometry();
                    if (geometry == 2) {
                        spatialObject = new SpatialArea(
                                SPath.fromPart(path));
                    } else {
                        spatialObject = new SpatialLine(
                                SPath.fromPart(path));
                    }

                    // The new object starts with id 0L, a null third argument and no attribute
                    // sets; sets are added below when a source object exists.
                    SpatialInformationObject newO =
                            new SpatialInformationObject(0L, spatialObject, null);

                    // Attribute sets are matched by name: the source set definition is found by id
                    // in the source model, then a set with the same name is looked up in the
                    // target model. Sets missing on either side are skipped. Each copied set keeps
                    // the source set id and gets its values through AttributeSet.convert.
                    if (obj != null) {
                        for (int iAS = 0; iAS < obj.getAttributeSetCount(); iAS++) {
                            AttributeSet oAS = obj.getAttributeSetAt(iAS);
                            AttributeSetDefinition oASDef = null;
                            AttributeSetDefinition tASDef = null;
                            if ((oASDef = w.getModelDefinition().findAttributeSetId(oAS.getSetDefinitionId())) != null &&
                                    (tASDef = targetDefinition.findAttributeSet(oASDef.getName())) != null) {
                                // Create the AttributeSet

                                AttributeSet tAS = AttributeSet.createDefault(tASDef, oAS.getSetId());
                                AttributeSet.convert(tASDef, tAS, obj,
                                        oASDef, oAS, true, false);
                                newO.addAttributeSet(tAS);
                            }
                        }
                    }

                    // The wrapper binds the new object to the target data set and target model
                    // definition.
                    ObjectWrapper nw =
                            new ObjectWrapper(targetSet, targetDefinition, newO);

                    // Customize the new object

                    try {
                        // Memorized values are pasted into the new object when the edit group
                        // offers a MemorizeFunction. A failure here is only reported, and the
                        // object is still added to the transaction.
                        ObjectWrapper nwc = nw;
                        MemorizeFunction mef = (MemorizeFunction)
                                context.getManager().findFunction(
                                        "EditACFunctionGroup",
                                        "MemorizeFunction");
                        if (mef != null) {
                            mef.pasteForNew(nwc);
                        }
                    } catch (Exception e) {
                        Message.printError("AreaFromPointFunction", e, "Error while customizing the new object");
                    }
                    transaction.getNewList().add(new NewObject(nw));
                }
            } catch (Exception e) {
                // A failure for one point is reported and the loop goes on with the next point, so
                // one bad point does not stop the batch.
                Message.printError("AreaFromPointFunction", e, "Error while creating area from point " + points.get(i));
            }
        }
        // Commit runs once after the loop, even when no area was created and the new-object list
        // is empty.
        transaction.commit();
        Message.print("AreaFromPointFunction", "" + nbAreaFound + " area objects created from " + nbPathFound + " point objects");
    }


    /**
     * Checks that a target for new objects is chosen, that its spatial object type is 6, and that
     * a source data set is selected whose first model is a line model; createAreas repeats the
     * same source check.
     */
    public boolean canOperate() {
        ItemHolder selectedObj = context.getSelectedNewObjectProps();
        if (selectedObj == null) {
            return false;
        }

        // The new-object properties hold an array with the target data set at index 0 and the
        // target model definition at index 1; actionPerformed and mouseReleased read the same
        // positions.
        Object[] args =
                (Object[]) selectedObj.getObject();
        ModelDefinition targetDefinition =
                (ModelDefinition) args[1];

        int targetType = targetDefinition.getSpatialObjectType();
        if (targetType != 6) {
            return false;
        }

        DataSetList lst = context.getDataSetEditor().getUIManager().getDataSetList();
        DataSetListItem sourceItem = lst.getSelected();
        if (sourceItem == null) {
            return false;
        }

        I_DataSet src = sourceItem.getDataSet();

        try {
            ModelDefinition[] defs = src.getModelDefinitions();
            ModelDefinition def = defs[0];
            if (def.getSpatialObjectType() != SpatialLine.TYPE) {
                return false;
            }

            return true;
        } catch (Exception e) {
            // Any exception while reading the source model definitions, including an empty
            // definition array, is reported and makes the function unavailable.
            Message.printError("AreaFromPointFunction", e, "Error");
            return false;
        }
    }


    public void actionPerformed(ToolAction action) {
        if (action == this.action) {
            if (!canOperate()) {
                return;
            }

            AreaFromPointFunction function = this;
            // This first pass only checks whether the selection holds at least one point object
            // with a coordinate. The result decides between processing the selection and waiting
            // for a viewport click.
            boolean found = false;
            ObjectList lst = context.getDataSetEditor().getSelectedObjects();
            if (lst != null && lst.size() != 0) {
                for (int i = 0; i < lst.size(); i++) {
                    ObjectWrapper w = lst.get(i);
                    if (w.getModelDefinition().getSpatialObjectType() == SpatialPoint.TYPE) {
                        SpatialInformationObject obj = w.getObject();
                        SpatialPoint p = (SpatialPoint) obj.getSpatialObject();
                        if (p.getCoordinateCount() != 0) {
                            found = true;
                            break;
                        }
                    }
                }
            }

            if (found) {
                if (!function.canOperate()) {
                    return;
                }

                try {
                    ItemHolder selectedObj =
                            function.context.getSelectedNewObjectProps();
                    Object[] args =
                            (Object[]) selectedObj.getObject();
                    I_DataSet targetSet =
                            (I_DataSet) args[0];
                    ModelDefinition targetDefinition =
                            (ModelDefinition) args[1];

                    DataSetList dataSetList =
                            function.context.getDataSetEditor().getUIManager().getDataSetList();
                    DataSetListItem sourceItem = dataSetList.getSelected();
                    I_DataSet src = sourceItem.getDataSet();
                    ObjectList selectedObjects =
                            function.context.getDataSetEditor().getSelectedObjects();

                    // The busy cursor is set just before the work and cleared in the finally
                    // block, whatever the outcome.
                    CursorManager.setBusyCursor();
                    // Collect the first coordinate of each selected point
                    List<OPoint2D> points = new ArrayList<>();
                    // wrappers grows together with points, so index i of both lists refers to the
                    // same selected object, as createAreas expects. Only the first coordinate of
                    // each point is used; non-point objects and points without coordinates are
                    // skipped.
                    List<ObjectWrapper> wrappers = new ArrayList<>();
                    for (int i = 0; i < selectedObjects.size(); i++) {
                        ObjectWrapper w = selectedObjects.get(i);
                        SpatialInformationObject obj = w.getObject();
                        if (w.getModelDefinition().getSpatialObjectType() == SpatialPoint.TYPE) {
                            SpatialPoint p = (SpatialPoint) obj.getSpatialObject();
                            if (p.getCoordinateCount() != 0) {
                                Coordinate c = p.getCoordinate(0);
                                wrappers.add(w);
                                points.add(new OPoint2D(c.getX(), c.getY(), false));
                            }
                        }
                    }
                    // Compares the objects examined with the points kept; e.g. 10 selected objects
                    // of which 7 are points with coordinates give 7 resulting coordinates.
                    Message.print("AreaFromPointFunction",
                            "Processed " + selectedObjects.size() + " selected objects and found " + points.size()
                            + " resulting coordinates.");
                    function.createAreas(src,
                            points, wrappers, targetSet, targetDefinition);
                } catch (Exception e) {
                    Message.printError("AreaFromPointFunction", e, "Error while creating areas from points");
                } finally {
                    CursorManager.clearBusyCursor();
                }
            } else {
                // With no usable point selected, the function is made active instead; activate
                // then listens to mouse events on the viewport, so a click can supply the point.
                if (context.getDataSetEditor().getFunctionManager().getActiveFunction() != this) {
                    context.getDataSetEditor().getFunctionManager().setActiveFunction(this);
                }
            }
        }
    }


    /**
     * Registers this as a mouse listener on the viewport component, and deactivate removes it;
     * while registered, only mouseReleased does any work.
     */
    public void activate() {
        super.activate();
        I_ViewportComponent v = context.getDataSetEditor().getUIManager().getViewportComponent();
        v.getComponent().addMouseListener(this);
    }

    public void deactivate() {
        I_ViewportComponent v = context.getDataSetEditor().getUIManager().getViewportComponent();
        v.getComponent().removeMouseListener(this);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    /**
     * Turns the release position into a system coordinate and builds areas around that single
     * point.
     */
    public void mouseReleased(MouseEvent e) {
        I_ViewportComponent vComp =
                context.getDataSetEditor().getUIManager().getViewportComponent();
        I_Viewport viewport = vComp.getViewport();

        ViewDefinition viewDef = viewport.getViewDefinition();
        // Clicks are ignored when the view definition has no system area.
        if (!viewDef.hasSystemArea()) {
            return;
        }

        Point2D.Double dp = new Point2D.Double(e.getX(), e.getY());
        // Component pixels are first mapped to viewport coordinates; without that transform the
        // pixel position is used as it is. The render-to-system transform is required, and a null
        // one ends the handling.
        AffineTransform at = vComp.getComponentToViewportTransform();
        if (at != null) {
            at.transform(dp, dp);
        }
        at = viewDef.getWorkSet().getRenderToSystemTransform();
        if (at == null) {
            return;
        }
        at.transform(dp, dp);
        OPoint2D p = new OPoint2D(dp.getX(), dp.getY(), false);

        AreaFromPointFunction function = this;
        // canOperate is checked only after the conversion, so a click is converted but then
        // dropped when no target or line source is selected.
        if (!function.canOperate()) {
            return;
        }

        try {
            ItemHolder selectedObj = function.context.getSelectedNewObjectProps();
            Object[] args =
                    (Object[]) selectedObj.getObject();
            I_DataSet targetSet =
                    (I_DataSet) args[0];
            ModelDefinition targetDefinition =
                    (ModelDefinition) args[1];

            DataSetList lst =
                    function.context.getDataSetEditor().getUIManager().getDataSetList();
            DataSetListItem sourceItem = lst.getSelected();
            I_DataSet src = sourceItem.getDataSet();

            // A single-point list with a null wrapper list is passed, so the created area gets no
            // attribute sets from a source object.
            ArrayList pList = new ArrayList();
            pList.add(p);

            CursorManager.setBusyCursor();
            function.createAreas(src,
                    pList, null, targetSet, targetDefinition);
        } catch (Exception ex) {
            Message.printError("AreaFromPointFunction", ex, "Error while creating areas from points");
        } finally {
            CursorManager.clearBusyCursor();
        }
    }
}
