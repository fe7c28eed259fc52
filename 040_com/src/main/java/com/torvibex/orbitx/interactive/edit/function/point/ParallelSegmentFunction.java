package com.torvibex.orbitx.interactive.edit.function.point;

import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.interactive.support.object.parallel.ParallelCalculator;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.support.segment.parallel.I_ParallelSegment;
import com.torvibex.orbitx.interactive.support.segment.parallel.ParallelSegment;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JToolBar;

public final class ParallelSegmentFunction
        extends AbstractFunction
        implements SelectedObjectsGroup.Behavior,
                   I_ParallelSegment,
                   HandleOperation,
                   UsesHandleBoxes,
                   ObjectListListener,
                   ToolAction.Listener,
                   MouseListener {
    /**
     * Name of the function
     */
    private String name = "ParallelSegmentFunction";
    /**
     * Calculation mode for parallel through a point with a segment
     */
    public static final int PARALLEL_POINT = 0;
    /**
     * Calculation mode for parallel at a distance with a segment
     */
    public static final int PARALLEL_DISTANCE = 1;
    /**
     * Context for the function
     */
    private EditFunctionContext context;
    /**
     * Tool action to start the function
     */
    private ToolAction startAction;
    /**
     * Button linked to the action
     */
    private JButton button;
    /**
     * Listeners has been added
     */
    private boolean listenersAdded;


    /**
     * Handles created on the points of the objects
     */
    private HandleGroup[] handleGroups;
    /**
     * Class to calculate the parallel
     */
    private ParallelCalculator calculator;
    /**
     * Component to get the clicked points and draw lines for parallel
     *
     */
    private ParallelSegment segment;


    /**
     * Constructor, create a ToolAction and a ParallelCalculator
     *
     * @param context       The EditFunctionContext class
     * @param calculation   Calculation type, PARALLEL_POINT if the parallel is to be calculated through a point
     *                      PARALLEL_DISTANCE if parallel is to be calculated at defined distance
     * @param cornerStyle   Corner style passed to the ParallelCalculator
     * @param replaceOriginal  Flag passed to the ParallelCalculator
     */
    public ParallelSegmentFunction(EditFunctionContext context, int calculation, int cornerStyle, boolean replaceOriginal) {
        this.context = context;
        // The segment is created before the calculator because the calculator needs it, and the
        // calculator is then handed back to the segment, so the two refer to each other.
        segment = new ParallelSegment(this, this, this.context.getListToSnap());
        calculator = new ParallelCalculator(segment, this, calculation, cornerStyle, replaceOriginal);
        segment.setParallelCalculator(calculator);
        // startAction is assigned only in these two branches, so the calculator must report one of
        // the two modes or the button creation below has no action to use.
        if (calculator.isCalculatedByPoint()) {
            setName("ParallelSegmentPointFunction");
            startAction = ToolActionFactory.create("objecteditor_parallel_segment_point",
                                                   "interactive.pointeditor.parallel.point.segment",
                                                   "Parallel Point",
                                                   "Parallel through a point first click 2 points for the segment",
                                                   this);
        } else if(calculator.isCalculatedByDistance()){
            setName("ParallelSegmentDistanceFunction");
            startAction = ToolActionFactory.create("objecteditor_parallel_segment_distance",
                                                   "interactive.pointeditor.parallel.dist.segment",
                                                   "Parallel Distance",
                                                   "Parallel by entering a distance click 2 points for the segment",
                                                   this);
        }
        button = startAction.createButton(false, true, true);
        button.setMargin(new Insets(0, 0, 0, 0));

        // Registering the action with the keyboard manager makes its key binding reach
        // actionPerformed as well as the button.
        this.context.getManager().getKeyboardManager().add(startAction);
    }


    /**
     * Method that returns the startAction
     * @return This startAction
     */
    public final ToolAction getStartAction() {
        return startAction;
    }


    /**
     * Method to add the button to a JToolBar
     * @param toolbar   The toolbar
     */
    public final void addToToolBar(JToolBar toolbar) {
        startAction.addTo(toolbar);
    }

    /**
     * Method to get the button linked to the action
     * @return this button
     */
    public final JButton getButton() {
        return button;
    }

    /**
     * Method to get the name of the function
     * @return  Name of the function
     */
    public final String getName() {
        return name;
    }

    /**
     * Method to get the function display name
     * @return  Function display name (label of the button)
     */
    public final String getDisplayName(){
        return startAction.getLabel();
    }

    /**
     * Method to get the function's icon
     * @return This function's icon
     */
    public final Image getDisplayIcon(){
        return getDisplayIcon(startAction);
    }

    /**
     * Method to set a new name for the function
     * @param name  name to assign
     */
    public final void setName(String name){
        this.name = name;
    }


    /**
     * Method to get the general group function
     * @return  EditFunctionContext
     */
    public final ViewportFunctionGroup getGroup() {
        return context;
    }

    /**
     * Method that tell us if this function is a select function
     * @return  False
     */
    public final boolean isSelectFunction() {
        return false;
    }


    /**
     * Method that tell us if this function is an edit function
     * @return  True
     */
    public final boolean isEditFunction() {
        return true;
    }

    /**
     * Method to enable the specified action
     * @param flag  True to enable the action, false to disable the action
     */
    public final void setEnabled(boolean flag) {
        startAction.setEnabled(flag);
    }


    /**
     * Method to get the cursor activated
     * @return  The select cursor
     */
    public final Cursor getActiveCursor() {
        return context.getSelectCursor();
    }

    /**
     * Method called when the function is deactivated
     */
    public final void deactivate() {
        context.getHandleBoxManager().resetHandleBoxes();
    }

    /**
     * Method called when an action is done on the function
     * @param source    the ToolAction to perform
     */
    public final void actionPerformed(ToolAction source) {
        // Only the start action runs the checks and activation; the phase reset and handle mode at
        // the end run for every source that reaches this method.
        if (source == startAction) {
            ItemHolder selected = context.getSelectedNewObjectProps();
            if (selected == null) {
                Message.printWarning("ParallelSegmentFunction", "There is no item selected in the new object properties");
                return;
            }

            // Without a system area the function is not activated and no message is shown.
            ViewDefinition viewDef = context.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
            if (!viewDef.hasSystemArea()) {
                return;
            }

            context.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            // Listeners and the overlay stay attached after the first activation, and this flag
            // keeps them from being added again on later activations.
            if (!listenersAdded) {
                I_ViewportComponent comp = context.getDataSetEditor().getUIManager().getViewportComponent();
                comp.getComponent().addMouseListener(this);
                comp.getComponent().addMouseMotionListener(segment);
                comp.addOverlay(segment);
                listenersAdded = true;
            }
        }
        segment.setPhaseParallel(1);
        context.setDefaultMouseClick(false);
        context.getHandleBoxManager().setMode(this);
    }

    /**
     * Method called when the mouse is pressed, passes the selected object or a point on the snap to list to the segment
     * @param e        The MouseEvent
     */
    public final void mousePressed(MouseEvent e) {
        // The mouse listener stays attached after the first activation, so presses are ignored
        // unless this function is the active modifier.
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }

        // Only presses that include the left button are handled.
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) {
            return;
        }

        ItemHolder selected = context.getSelectedNewObjectProps();
        if (selected == null) {
            Message.printWarning("ParallelSegmentFunction", "There is no item selected in the new object properties");
            return;
        }

        UtilSpatialObject util = new UtilSpatialObject();
        // The snap preference in pixels is the search tolerance used to find a point on a selected
        // path or in the snap list.
        int pixelSearch = context.getDataSetEditor().getSnapManager().getPreferences().getMaximumPixels();
        ObjectList active = context.getDataSetEditor().getSelectedObjects();
        TransformManager tm = context.getDataSetEditor().getTransformManager();
        SnapToPointList snapList = context.getListToSnap();
        Object[] cargoPoint = util.getCargoOfPointOnPath(e.getX(), e.getY(), pixelSearch, active, tm, snapList, context.getDataSetEditor());

        segment.mouseClicked(e, cargoPoint);
        // When the click did not hit a selected object, the handles are cleared, the event falls
        // back to the default handling, and the segment starts over at phase 1.
        if(segment.isNotSelectedObject()){
            context.getHandleBoxManager().resetHandleBoxes();
            context.getDataSetEditor().getUIManager().defaultEvent(e);
            segment.setPhaseParallel(1);
        }
    }

    /**
     * Method called when the mouse is clicked
     * @param e        The MouseEvent
     */
    public final void mouseClicked(MouseEvent e) {
    }

    /**
     * Method called when mouse enter in the component
     * @param e        The MouseEvent
     */
    public final void mouseEntered(MouseEvent e) {
    }

    /**
     * Method called when mouse exit from the component
     * @param e        The MouseEvent
     */
    public final void mouseExited(MouseEvent e) {
    }

    /**
     * Method called when the mouse is released
     * @param e        The MouseEvent
     */
    public final void mouseReleased(MouseEvent e) {
    }

    /**
     * Method called when the selected objects are changed
     * @param source  The changed object list
     */
    public final void changedObjects(ObjectList source) {
        // Selection changes only reset the handles while this function is the active modifier.
        if (!context.getDataSetEditor().getUIManager().hasActiveModifier(this)) {
            return;
        }
        context.getHandleBoxManager().resetHandleBoxes();
    }

    /**
     * Method called when the active objects are changed
     * @param source  The changed object list
     */
    public final void changedActiveObject(ObjectList source) {
    }


    /**
     * Method to get all the handle groups created
     * @return handles created
     */
    public final HandleGroup[] getHandleGroups() {
        // Callers always get an array, empty before any handle box has been created.
        if (handleGroups == null) {
            return new HandleGroup[0];
        }
        return handleGroups;
    }

    /**
     * Do some actions if this handles are pressed
     * @param events    HandleEvents pressed
     * @return          False
     */
    public final boolean pressed(HandleEvent[] events) {
        return false;
    }


    /**
     * Do some actions if this event is dragged
     * @param events     HandleEvents dragged
     */
    public final void dragged(HandleEvent[] events) {
    }


    /**
     * Do some actions if this event is released
     * @param events    HandleEvents released
     */
    public final void released(HandleEvent[] events) {
    }

    /**
     * Method to create the handle boxes
     * @param source     Object groups selected where the boxes will be created
     * @param areaBounds Rectangle delimiting the zone
     * @return HandleBox created
     */
    public final HandleBox createHandleBox(SelectedObjectsGroup source, Rectangle2D.Double areaBounds) {
        Cursor moveObjectCursor = context.getEditCursor();
        HandlesOnPointsMaker maker = new HandlesOnPointsMaker(moveObjectCursor, moveObjectCursor, true);
        // Each new handle box replaces the stored handle groups, which are built from the
        // context's object wrappers, not from the source group.
        this.handleGroups = maker.getPointLists(context.getObjectWrappers(), context.getDataSetEditor().getTransformManager());
        return new HandleBox(source, null, moveObjectCursor, new HandleOperation[]{this});
    }

    /**
     * Method that returns the distance of the parallel
     * @return  Distance from the clicked point to the path, or the fixed distance
     */
    public final double getDistanceParallel(SPath spath, OPoint2D clicked) {
        // In point mode the distance comes from the clicked point to the path. In distance mode
        // both arguments are ignored and the fixed distance from the context is returned.
        if (calculator.isCalculatedByPoint()) {
            return calculator.getDistPointToPath(spath, clicked, 9.999999E06);
        } else {
            double distanceFixed = context.getDistancePoint();
            return distanceFixed;
        }
    }


    /**
     * Method that calculate the parallel segment of an object
     * @param object        ObjectWrapper linked to the HandleBox selected
     * @param path          SPath of the object
     * @param distanceRef   Distance to keep
     */
    public final void calculateParallelLocal(ObjectWrapper object, SPath path, double distanceRef) {
        // The transaction is declared outside the try so that the catch can cancel it, but only if
        // it was created.
        Transaction transaction = null;
        try{
            //Create the transaction to add the new object
            transaction = new Transaction(context.getDataSetEditor(), "Parallel segment");

            //Calculate parallel for an object
            SpatialInformationObject spatialObj = object.getObject();
            ModelDefinition objDef = object.getModelDefinition();
            SpatialInformationObject newSpatialObj = calculator.calculate(spatialObj, objDef, path, distanceRef);
            // A null result from the calculator, or no new object properties, returns before
            // commit, so no object is added.
            if (newSpatialObj == null) {
                return;
            }

            ItemHolder selected = context.getSelectedNewObjectProps();
            if (selected == null) {
                return;
            }
            // The selected item's object is expected to be an array holding the target data set at
            // index 0 and its model definition at index 1. Any other shape throws and is reported
            // by the catch.
            Object[] cargo = (Object[])selected.getObject();
            I_DataSet dst = (I_DataSet)cargo[0];
            ModelDefinition newObjectDef = (ModelDefinition)cargo[1];

            //Prepare parallel
            SpatialInformationObject newObj = new SpatialInformationObject(0L, newSpatialObj.getSpatialObject(), null);
            ObjectWrapper newObject = new ObjectWrapper(dst, newObjectDef, newObj);

            //Add attributes with One Row option
            UtilSpatialObject util = new UtilSpatialObject();
            // One-row attribute sets and one-time functions are applied before the object is added
            // to the transaction, so they are part of what gets committed.
            util.checkOneRowAttributeSets(dst, newObjectDef, newObj);
            AttributeFunctionManager.checkOneTimeFunctions(dst, newObjectDef, null, newObj);
            transaction.getNewList().add(new NewObject(newObject));
            CommitResult result = transaction.commit();

            //Select new objects in the target layer
            ObjectWrapper[] newSelection;
            // A null commit result or a null array of new objects becomes an empty array, so the
            // selection is cleared, not left as it was.
            newSelection = result == null ? null : result.getNewObjects();
            if (newSelection == null) {
                newSelection = new ObjectWrapper[0];
            }
            ObjectList active = context.getDataSetEditor().getSelectedObjects();
            active.replace(newSelection);
        }
        catch(Exception ex){
            // Failures while cancelling are swallowed so that the original exception is the one
            // reported.
            if(transaction != null){
                try{
                    transaction.cancel();
                }catch(Exception e){}
            }
            Message.printError("ParallelSegmentFunction", ex, "Can't calculate parallel segment !!!!");
            // The dialog is shown with no parent component.
            MessageDialog.showWarningDialog(null, "Can't calculate parallel segment", "Warning");
        }
    }
}
