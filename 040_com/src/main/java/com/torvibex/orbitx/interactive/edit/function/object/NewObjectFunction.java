package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.support.part.add.AddPart;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.objectinspector.function.MemorizeFunction;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.AddPopupMenuItemStop;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.util.TreeMap;

/**
 * Function to create a new object
 */
public final class NewObjectFunction implements AddPopupMenuItemStop.I_PopupMenuActions {
    /**
     * The Edit function context
     */
    private EditFunctionContext editContext;
    /**
     * The add part function
     */
    private AddPart addPart;
    /**
     * Busy to create object
     */
    private boolean busyToCreateObject;
    /**
     * Construction line
     */
    private OLine2D constructionLine;

    /**
     * Constructor
     *
     * @param editContext The edit context
     * @param behaviour   The behaviour function that calls this function
     */
    public NewObjectFunction(EditFunctionContext editContext, NewObjectBehaviourFunction behaviour) {
        this.editContext = editContext;
        // Each NewObjectFunction owns one AddPart, which holds the point list, the stop action and
        // the construction line.
        this.addPart = new AddPart(behaviour, this, this.editContext.getRenderManager(), true);
    }

    /**
     * Drawing has started
     *
     * @param event InputCursorEvent
     * @return int state
     */
    public final int mousePressed(InputCursorEvent event) {
        // Get the model definition of the object to create
        try {
            // Set on every press and cleared only in finish, so the behaviour function treats
            // drawing as in progress until then.
            busyToCreateObject = true;
            ItemHolder ih = editContext.getSelectedNewObjectProps();
            if (ih == null) {
                return 0;
            }

            // The selected new object properties hold an array: index 0 is the dataset and index 1
            // the model definition.
            Object[] param = (Object[]) ih.getObject();
            ModelDefinition omd = (ModelDefinition) param[1];
            addPart.setModelDefinition(omd);
            // Snapping also considers the points drawn so far.
            editContext.setListToSnap(this.addPart.getPointList());
            // A point needs only one press. When AddPart returns 1 for point geometry, the object
            // is finished and committed at once.
            int state = addPart.mousePressed(event);
            // Geometry 0 is a point
            if (state == 1 && addPart.getModelDefinition().getSpatialGeometry() == 0) {
                // We must finish the point
                OPoint3D pt = event.getCursorLocation();
                // Create the geometry
                finish(pt.getX(), pt.getY(), pt.getZ(), false, false);

                // Repaint the component
                editContext.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
            }
            return state;
        } catch (Exception ex) {
            // Any failure shows a warning and returns 0, which sends the caller back to idle.
            MessageDialog.showWarningDialog(null, "Create new object : there has been an error", "Warning");
            return 0;
        }
    }

    /**
     * Render the input cursor
     *
     * @param event MouseEvent
     */
    public final void mouseMoved(InputCursorEvent event) {
        addPart.mouseMoved(event);
    }

    /**
     * Render the function
     *
     * @param graph    Graphics2D
     * @param viewDef  ViewDefinition
     * @param settings Settings
     */
    public final void renderViewportOverlay(Graphics2D graph, ViewDefinition viewDef, TreeMap settings) {
        addPart.renderViewportOverlay(graph, viewDef, settings);
    }

    /**
     * Cancel
     */
    public final void createNewPointList() {
        addPart.createNewPointList();
        editContext.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
    }

    /**
     * Get the stop action
     *
     * @return The stop action
     */
    public final ToolAction getStopAction() {
        return this.addPart.getStopAction();
    }

    /**
     * Test if we are busy to create an object
     *
     * @return true if busy to create object
     */
    public final boolean isBusyToCreateObject() {
        return busyToCreateObject;
    }

    /**
     * Create objectwrapper
     *
     * @param coords Coordinate that defines the geometry
     * @return ObjectWrapper, or null if no new object properties are selected
     * @throws Exception Will be thrown if something is going wrong
     */
    private ObjectWrapper createObjectWrapper(Coordinate[] coords) throws Exception {
        ObjectWrapper newNumOW = null;
        UtilSpatialObject usp = new UtilSpatialObject();
        SpatialInformationObject soNew = null;
        ItemHolder ih = editContext.getSelectedNewObjectProps();
        ModelDefinition omd = null;
        I_DataSet orbitDS = null;
        // With no selected new object properties, no object is built and null is returned.
        if (ih != null) {

            Object[] param = (Object[]) ih.getObject();
            orbitDS = (I_DataSet) param[0];
            omd = (ModelDefinition) param[1];
            int geometry = omd.getSpatialGeometry();
            TransformManager transformManager = editContext.getDataSetEditor().getTransformManager();
            // get the coordinates in the model of the dataset
            coords = transformManager.getDataSetCoordinates(orbitDS, coords);
            // Create the spatial object: 0 point, 2 area, 1 line
            SpatialObject spatialObject = null;
            if (geometry == 0) {
                spatialObject = new SpatialPoint(omd.getCoordinateModel(), coords);
            } else if (geometry == 2) {

                spatialObject = new SpatialArea(new SPath(omd.getCoordinateModel()));
                addPart.finishSpatialObject(spatialObject, coords);

            } else if (geometry == 1) {

                spatialObject = new SpatialLine(new SPath(omd.getCoordinateModel()));
                addPart.finishSpatialObject(spatialObject, coords);
            }
            soNew = new SpatialInformationObject(0l, spatialObject, null);
            newNumOW = new ObjectWrapper(orbitDS, omd, soNew);

            addPart.setModelDefinition(omd);

            try {
                // Try to customize the new object using the memorize function.
                // If it fails, continue with an uncustomized object.
                MemorizeFunction im = null;

                im = (MemorizeFunction) editContext.getManager().findFunction("EditACFunctionGroup", "MemorizeFunction");
                if (im == null) {
                    Message.print("NewObjectFunction", "The memorize function was not found");
                } else {
                    Message.print("NewObjectFunction", "Customizing the new object");
                    im.pasteForNew(newNumOW);
                }
            } catch (Exception e)
            {
                Message.printError("NewObjectFunction", e, "Error while customizing the new object");
            }
            // These checks run after pasteForNew, so they see the customised object.
            usp.checkOneRowAttributeSets(orbitDS, omd, soNew);
            AttributeFunctionManager.checkOneTimeFunctions(orbitDS, omd, null, soNew);
            return newNumOW;
        }
        return null;
    }

    /**
     * Drawing is finished or canceled
     *
     * @param xPosInDataSet double
     * @param yPosInDataSet double
     * @param zPosInDataSet double
     * @param ctrl          boolean
     * @param shift         boolean
     */
    public final void finish(double xPosInDataSet, double yPosInDataSet, double zPosInDataSet, boolean ctrl, boolean shift) {
        // Cleared before anything can fail, so drawing ends even when creation throws.
        busyToCreateObject = false;
        Transaction transaction = null;
        try {
            Coordinate[] pts = addPart.finishDraw(xPosInDataSet, yPosInDataSet, zPosInDataSet, ctrl, shift);
            ObjectWrapper ow = createObjectWrapper(pts);
            // Start a transaction
            transaction = new Transaction(editContext.getDataSetEditor(), "New object");
            transaction.getNewList().add(new NewObject(ow));

            // A null result, or a result without new objects, leaves the selection empty;
            // otherwise the committed objects become the selection.
            CommitResult commitResult = transaction.commit();
            ObjectWrapper[] objectsToSelect =
                    commitResult == null ? null : commitResult.getNewObjects();
            if (objectsToSelect == null) {
                objectsToSelect = new ObjectWrapper[0];
            }
            editContext.getDataSetEditor().getSelectedObjects().replace(objectsToSelect);
        } catch (Exception ex) {
            // A failure cancels the transaction if it was created. An exception from cancel is
            // ignored so that the original error is still logged.
            try {
                if (transaction != null) {
                    transaction.cancel();
                }
            } catch (Exception ex2) {
            }
            Message.printError("NewObjectFunction", ex, "Can't create object !!!!");
        }
    }

    /**
     * Set the construction line
     *
     * @param constructionLine OLine2D
     */
    public final void setConstructionLine(OLine2D constructionLine) {
        this.constructionLine = constructionLine;
        // Kept in step with AddPart; null means drawing without a construction line.
        this.addPart.setConstructionLine(constructionLine);
    }

    /**
     * Get the construction line
     *
     * @return OLine2D
     */
    public final OLine2D getConstructionLine() {
        return constructionLine;
    }


}
