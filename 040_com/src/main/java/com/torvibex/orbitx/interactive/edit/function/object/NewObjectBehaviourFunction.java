package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.SelectedObjectsGroup;
import com.torvibex.orbitx.interactive.edit.function.point.AddPartNewObjectFunction;
import com.torvibex.orbitx.interactive.edit.function.point.RemovePartFunction;
import com.torvibex.orbitx.interactive.support.point.HandlesOnPointsMaker;
import com.torvibex.orbitx.interactive.util.EventsConverter;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.uif.dataseteditor.UIManager;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.dataseteditor.util.InputCursorEvent;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Viewport function for drawing new objects. Each press is routed by actionState to one of four
 * handlers: the new object function, the add part function (ctrl), the remove part function (shift
 * on a selected path) or the edit context's remove point function (shift on a point handle).
 */
public final class NewObjectBehaviourFunction extends AbstractFunction implements I_ViewportOverlay, SelectedObjectsGroup.Behavior, UIManager.InputCursorListener, HandleOperation, UsesHandleBoxes, ToolAction.Listener, MouseListener, MouseMotionListener {
    /**
     * Name of the function
     */
    public String NAME = "NewObject";
    /**
     * Action State
     */
    public static final int ACTION_NONE = 10;
    /**
     * actionState only ever takes these five values. ACTION_NONE is idle: the next first-button
     * press decides which operation starts.
     */
    public static final int ACTION_NEW_OBJECT = 11;
    public static final int ACTION_ADD_PART = 12;
    public static final int ACTION_REMOVE_PART = 13;
    public static final int ACTION_REMOVE_POINT = 14;
    // The edit function context
    private EditFunctionContext editContext;
    /**
     * Activates this function from its button and from the keyboard shortcut registered in the
     * constructor.
     */
    private ToolAction startAction;
    // Button
    private JButton button;
    // The viewport overlay has been registered
    private boolean overlayRegistered;
    // Handle groups on the points of the edited objects
    private HandleGroup[] handleGroups;
    // The NewObjectFunction
    private NewObjectFunction newObjectFunction;
    // The add part function
    private AddPartNewObjectFunction addPartFunction;
    // The delete part function
    private RemovePartFunction removePartFunction;
    // Action state
    private int actionState;
    // The mouse drag move.
    private MouseDragMove mouseDragMove;
    // The stop item menu
    private JMenuItem stopMenuItem;

    /**
     * Constructor
     *
     * @param editContext The edit function context
     */
    public NewObjectBehaviourFunction(EditFunctionContext editContext) {
        this.editContext = editContext;
        // Starts idle so the first press can choose between new object, add part and removal.
        this.actionState = ACTION_NONE;

        // Start new object
        startAction = ToolActionFactory.create("editeditor_new_object",
                "interactive.editeditor.new.object", "New Object",
                "Create a new object", this);
        button = startAction.createButton(false, true, true);
        // Zero margin leaves no padding around the button contents.
        button.setMargin(new Insets(0, 0, 0, 0));

        // Mouse drag-move
        mouseDragMove = new MouseDragMove(editContext.getManager().getViewportComponent());

        // Register keyboard shortcuts.
        editContext.getManager().getKeyboardManager().add(startAction);

        // NewObjectFunction
        newObjectFunction = new NewObjectFunction(editContext, this);
    }

    /**
     * Returns the start action.
     *
     * @return The start action.
     */
    public final ToolAction getStartAction() {
        return startAction;
    }

    /**
     * Gets the new object functionm that perfoms the creation of new objects.
     *
     * @return The new object function
     */
    public final NewObjectFunction getNewObjectFunction() {
        return newObjectFunction;
    }

    /**
     * Returns the stop action.
     *
     * @return The stop action.
     */
    public final ToolAction getStopAction() {
        // The stop action belongs to the AddPart inside newObjectFunction, so it is only available
        // once the constructor has created that function.
        return newObjectFunction.getStopAction();
    }

    /**
     * Returns the button
     *
     * @return JButton
     */
    public final JButton getButton() {
        return button;
    }

    // =================================================================
    // I_ViewportFunction Implementation
    // =================================================================

    /**
     * Returns the identifier of this function
     *
     * @return Name of the function
     */
    @Override
    public final String getName() {
        return NAME;
    }

    /**
     * Returns the display name
     *
     * @return String
     */
    public final String getDisplayName() {
        return startAction.getLabel();
    }

    /**
     * Returns the display icon
     *
     * @return Image, or null if none
     */
    public final Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    /**
     * The name of the function
     *
     * @param newName String
     */
    public final void setName(String newName) {
        // Changes what getName returns for this instance only.
        NAME = newName;
    }

    /**
     * Returns the group that this function belong to.
     *
     * @return The group.
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        // The edit context is itself the function group.
        return editContext;
    }

    /**
     * Returns false since this is not a select function
     *
     * @return boolean
     */
    public final boolean isSelectFunction() {
        return false;
    }

    /**
     * Returns the type of function
     *
     * @return boolean
     */
    public final boolean isEditFunction() {
        return true;
    }

    /**
     * Enables/disables this function by enabling/disabling
     * the associated actions.
     *
     * @param enabled Enable true/false.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }

    /**
     * Returns the cursor that represents the function's "active" mode.
     *
     * @return Cursor
     */
    public final Cursor getActiveCursor() {
        // A new Cursor instance is built on every call.
        return new Cursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * This function will be deactivated.
     * The function must cancel its current operation.
     */
    public final void deactivate() {
        // clears the current new list. Then the construction
        // line must be selected
        createNewPointList();

        // Drop any unfinished part and return to idle.
        if (addPartFunction != null) {
            addPartFunction.deactivate();
        }
        actionState = ACTION_NONE;

        // Handle boxes
        editContext.getHandleBoxManager().resetHandleBoxes();
    }

    /**
     * Whether default popup should be allowed
     *
     * @return true if the function associated to this action needs to set
     *         the stop item in the popup
     */
    public final boolean allowsDefaultPopup() {
        return false;
    }

    /**
     * Activates the function when the action is performed.
     *
     * @param action Tool action.
     */
    public final void actionPerformed(ToolAction action) {
        // Only the start action runs the activation below. The trailing default-click and
        // handle-box settings apply to any action that gets past this block.
        if (action == startAction) {
            ViewDefinition viewDef = editContext.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
            // Without a system area there is no view space to draw in, so the function is not
            // activated.
            if (!viewDef.hasSystemArea()) {
                Message.printWarning("NewObjectBehaviourFunction", "There is no valid view area to draw new objects");
                return;
            }

            // The function is made active before its listeners are added, so the hasActiveModifier
            // checks in the handlers already pass for the first event.
            editContext.getDataSetEditor().getFunctionManager().setActiveFunction(this);

            // Get construction line
            ConstructionFunctionGroup constructionFunctionGroup = (ConstructionFunctionGroup) editContext.getManager().findFunctionGroup("ConstructionFunctionGroup");
            try {
                // The construction line is the first two coordinates of the line selected in
                // ConstructionFunctionGroup. Any exception while reading it clears the
                // construction line, and drawing goes on without one.
                SpatialInformationObject selected = constructionFunctionGroup.getDataSet().getObject(constructionFunctionGroup.getSelectedLine());
                CoordinateIterator it = selected.getSpatialObject().getCoordinateIterator();
                OLine2D constLine = OLine2D.fromCoordinates(it.next(), it.next());
                this.newObjectFunction.setConstructionLine(constLine);
                Message.printDebug("NewObjectBehaviourFunction", "Registered construction line defined as " + constLine);
            } catch (Exception ex) {
                if (newObjectFunction != null) {
                    newObjectFunction.setConstructionLine(null);
                }
            }

            // Listeners and the overlay are added once per instance and are never removed here.
            // After deactivation each handler returns early unless the UIManager reports this
            // function as the active modifier.
            if (!overlayRegistered) {
                // Register this function as a mouse listener/motion listener
                // and register it as a viewport overlay.
                final I_ViewportComponent viewportComponent =
                        editContext.getDataSetEditor().getUIManager().getViewportComponent();
                viewportComponent.getComponent().addMouseListener(this);
                viewportComponent.getComponent().addMouseMotionListener(this);
                viewportComponent.addOverlay(this);

                // Register this function as an input cursor listener with the UIManager.
                final UIManager ui = editContext.getDataSetEditor().getUIManager();
                ui.addInputCursorListener(this);

                // Don't re-register multiple times.
                overlayRegistered = true;
            }
        }

        // Disable the default mouse click.
        editContext.setDefaultMouseClick(false);

        // Use the handle boxes of this function.
        editContext.getHandleBoxManager().setMode(this);
    }

    /**
     * Clears the points of the object being created.
     */
    public final void createNewPointList() {
        newObjectFunction.createNewPointList();
    }

    /**
     * One of the buttons in the map canvas has been clicked.
     *
     * @param event The input cursor event.
     */
    public final void firstButtonPressed(InputCursorEvent event) {
        // If the sub-function reports it is no longer busy, its operation has ended. The state
        // drops back to idle so this press is classified afresh.
        if (actionState == ACTION_ADD_PART && addPartFunction != null) {
            if (!addPartFunction.isPartBusyToAdd()) {
                actionState = ACTION_NONE;
            }
        }
        if (actionState == ACTION_NEW_OBJECT && newObjectFunction != null) {
            if (!newObjectFunction.isBusyToCreateObject()) {
                actionState = ACTION_NONE;
            }
        }
        // pressed() set this state after a shift press on one of this function's point handles.
        // The press is replayed to the handle box manager with the remove point function as mode,
        // then the state returns to idle.
        if (actionState == ACTION_REMOVE_POINT) {
            editContext.getHandleBoxManager().setMode(editContext.getRemovePointFunction());
            OPoint3D cursor = event.getCursorLocation();
            // The cursor location is in map coordinates. The handle box manager works in component
            // pixels, so the point is converted and rounded.
            Point2D.Double point = editContext.getDataSetEditor().getTransformManager().toComponent(cursor.getX(), cursor.getY());
            editContext.getHandleBoxManager().pressed((int) Math.round(point.getX()),
                    (int) Math.round(point.getY()), event.isControlDown(), event.isShiftDown(), event.isAltDown());
            actionState = ACTION_NONE;
            return;
        }

        // Every other path uses this function's own handle boxes, undoing the switch made for
        // point removal.
        editContext.getHandleBoxManager().setMode(this);
        int indexPart = -1;
        ObjectHolder spatialOH = null;

        // A shift press while idle looks for a hit on a selected SpatialPath; the first hit wins.
        // A miss or an exception leaves the state idle, so the press falls through to creating a
        // new object.
        if (actionState == NewObjectBehaviourFunction.ACTION_NONE) {
            // Check if we have clicked on an object if shift is down
            boolean shiftDown = event.isShiftDown();
            if (shiftDown) {
                try {
                    UtilSpatialObject usp = new UtilSpatialObject();
                    ObjectList objectList = editContext.getDataSetEditor().getSelectedObjects();
                    OPoint3D cursor = event.getCursorLocation();
                    Point2D.Double point = editContext.getDataSetEditor().getTransformManager().toComponent(cursor.getX(), cursor.getY());
                    // First, search if a selected object has been clicked.
                    // If it has been found, break
                    for (int i = 0; i < objectList.size(); i++) {
                        final ObjectWrapper objectWrapper = objectList.get(i);
                        SpatialObject spatial = objectWrapper.getObject().getSpatialObject();

                        if (!(spatial instanceof SpatialPath)) {
                            continue;
                        }

                        int pathOrPoint = usp.isClickedOnObject(objectWrapper, (int) Math.round(point.getX()), (int) Math.round(point.getY()),
                                1,
                                editContext.getDataSetEditor().getTransformManager(),
                                editContext.getDataSetEditor().getSnapManager());
                        // -1 means no hit; any other value is taken as the index of the part to
                        // remove.
                        if (pathOrPoint != -1) {
                            indexPart = pathOrPoint;
                            spatialOH = objectWrapper.getHolder();
                            actionState = ACTION_REMOVE_PART;
                            break;
                        }

                    }
                } catch (Exception ex) {
                    Message.printError("NewObjectBehaviourFunction", ex, "Can't get dataset !!!!");
                }
            }
        }
        // Part removal is one-shot: it consumes this press and returns to idle. The
        // RemovePartFunction is created on first use and then reused.
        if (actionState == ACTION_REMOVE_PART) {
            if (removePartFunction == null) {
                removePartFunction = new RemovePartFunction(editContext);
            }
            removePartFunction.removePart(spatialOH, indexPart);
            actionState = ACTION_NONE;
            return;
        }

        // If the ctrl key is pressed, an add part operation will be done.
        if (actionState != ACTION_ADD_PART && !event.isControlDown()) {
            // Get construction line
            final ConstructionFunctionGroup constructionFunctionGroup = (ConstructionFunctionGroup) editContext.getManager().findFunctionGroup("ConstructionFunctionGroup");
            // Re-read on every press that goes to the new object function, so changing the
            // selected construction line takes effect at the next point. Once in ACTION_ADD_PART,
            // presses keep going to the add part function even without ctrl, until it reports it
            // is not busy.
            try {
                SpatialInformationObject selected = constructionFunctionGroup.getDataSet().getObject(constructionFunctionGroup.getSelectedLine());
                CoordinateIterator it = selected.getSpatialObject().getCoordinateIterator();
                OLine2D constLine = OLine2D.fromCoordinates(it.next(), it.next());
                this.newObjectFunction.setConstructionLine(constLine);
                Message.printDebug("NewObjectBehaviourFunction", "Registered construction line defined as " + constLine);
            } catch (Exception ex) {
                newObjectFunction.setConstructionLine(null);
            }

            // Whatever event happens, further actions must be dealt
            // with this function
            actionState = ACTION_NEW_OBJECT;

            // Now we call the mouse pressed event
            final int retState = newObjectFunction.mousePressed(event);
            // 0 means the press did not start or continue a drawing, for example when no new
            // object properties are selected or an error occurred.
            if (retState == 0) {
                actionState = ACTION_NONE;
            }

        } else {
            // Whatever event happens, further actions must be dealt
            // with this function, until the new object has been finished
            if (addPartFunction == null) {
                // Created on the first ctrl press and reused afterwards.
                addPartFunction = new AddPartNewObjectFunction(editContext,
                        this, this);
            }

            // Whatever event happens, further actions must be dealt
            // with this function
            actionState = ACTION_ADD_PART;

            // Now we call the mouse pressed event
            final int retState = addPartFunction.mousePressed(event);
            if (retState == 0) {
                actionState = ACTION_NONE;
            }
        }
    }

    /**
     * One of the buttons in the map canvas has been clicked.
     *
     * @param event The input cursor event.
     */
    public final void thirdButtonPressed(InputCursorEvent event) {

        OPoint3D point3D = event.getCursorLocation();

        // A third-button press finishes the current drawing. In the idle and removal states it
        // does nothing. The Swing mousePressed handler never forwards right presses here; it uses
        // them for panning.
        if (actionState == ACTION_NEW_OBJECT) {
            newObjectFunction.finish(point3D.getX(), point3D.getY(), point3D.getZ(), event.isControlDown(), event.isShiftDown());
        } else if (actionState == ACTION_ADD_PART) {

            addPartFunction.finish(point3D.getX(), point3D.getY(), point3D.getZ(), event.isControlDown(), event.isShiftDown());
        }
    }

    /**
     * One of the buttons in the map canvas has been pressed.
     * Depending on the action state, the right events are called.
     *
     * @param event The input cursor event.
     */
    public final void buttonPressed(InputCursorEvent event) {
        final UIManager manager = editContext.getDataSetEditor().getUIManager();
        if (!manager.hasActiveModifier(this)) {
            return;
        }
        // Index 0 is the first button and 2 the third. The second button is ignored.
        final boolean first = event.isButtonDown(0);
        final boolean third = event.isButtonDown(2);
        if (first ) {
            firstButtonPressed(event);
        } else if (third)
        {
            thirdButtonPressed(event);
        }
    }

    /**
     * One of the buttons in the map canvas has been released.
     *
     * @param event The input cursor event.
     */
    public final void buttonReleased(InputCursorEvent event) {
    }

    /**
     * The cursor has been moved.
     *
     * @param event The input cursor event.
     */
    public final void cursorMoved(InputCursorEvent event) {
        final UIManager manager = editContext.getDataSetEditor().getUIManager();
        if (!manager.hasActiveModifier(this)) {
            return;
        }
        // Moves only matter while a drawing is in progress, to update the rubber-band feedback.
        if (actionState != ACTION_NEW_OBJECT && actionState != ACTION_ADD_PART) {
            return;
        }
        if (actionState == ACTION_NEW_OBJECT) {
            newObjectFunction.mouseMoved(event);
        } else {
            // actionState becomes ACTION_ADD_PART only after addPartFunction has been created, so
            // it is not null here.
            addPartFunction.mouseMoved(event);
        }
    }

    /**
     * The cursor has been dragged.
     *
     * @param event The input cursor event.
     */
    public final void cursorDragged(InputCursorEvent event) {
    }

    /**
     * The mouse listener's mouse-clicked event.
     *
     * @param event Details about the mouse-clicked event.
     */
    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    /**
     * The mouse listener's mouse-entered event.
     *
     * @param event Details about the mouse-entered event.
     */
    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    /**
     * The mouse listener's mouse-exited event.
     *
     * @param event Details about the mouse-exited event.
     */
    @Override
    public final void mouseExited(MouseEvent event) {
    }

    /**
     * Sets or clears the stop menu item of the viewer popup.
     *
     * @param editMode True to set the stop item while an object is being created
     */
    private void updateStopMenuItem(boolean editMode) {
        // The stop item is set only on a ViewerComponent, and only when editMode is true and a new
        // object is being drawn; otherwise it is cleared. The item is created once and reused.
        ViewportFunctionManager pluginManager = editContext.getManager();
        I_ViewportComponent vpComponent = pluginManager.getViewportComponent();
        if (vpComponent instanceof ViewerComponent) {
            ViewerComponent viewer = (ViewerComponent) vpComponent;
            if (editMode && newObjectFunction.isBusyToCreateObject()) {
                if (stopMenuItem == null) {
                    stopMenuItem = getStopAction().createMenuItem(null, true, false, false);
                }
                viewer.getViewer().setStopMenuItem(stopMenuItem);
            } else {
                viewer.getViewer().setStopMenuItem(null);
            }
        }
    }

    /**
     * The mouse listener's mouse-pressed event.
     *
     * @param event Details about the mouse-pressed event.
     */
    @Override
    public final void mousePressed(MouseEvent event) {
        final UIManager manager = editContext.getDataSetEditor().getUIManager();
        if (!manager.hasActiveModifier(this)) {
            return;
        }

        // A right press shows the stop item and starts a pan drag. It never reaches the drawing
        // logic.
        if (SwingUtilities.isRightMouseButton(event)) {
            updateStopMenuItem(true);
            mouseDragMove.mousePressed(event);
            return;
        }
        boolean first;
        // Converts the Swing event into an input cursor event through the transform manager before
        // dispatching it.
        InputCursorEvent ev = EventsConverter.createInputCursorEvent(event,
                editContext.getDataSetEditor().getTransformManager());
        first = ev.isButtonDown(0);
        if (first) {
            buttonPressed(ev);
        }
    }

    /**
     * The mouse listener's mouse-released event.
     *
     * @param event Details about the mouse-released event.
     */
    @Override
    public final void mouseReleased(MouseEvent event) {
        final UIManager manager = editContext.getDataSetEditor().getUIManager();
        if (!manager.hasActiveModifier(this)) {
            return;
        }
        if (SwingUtilities.isRightMouseButton(event)) {
            // A right release ends the pan started in mousePressed.
            MouseDragMove.mouseReleasedPan(mouseDragMove, editContext.getManager().getViewportComponent(), event);
            return;
        }
        // A left release restores this function's handle boxes after a possible switch to the
        // remove point function.
        editContext.getHandleBoxManager().setMode(this);
    }

    /**
     * Mouse dragged
     *
     * @param event MouseEvent
     */
    @Override
    public final void mouseDragged(MouseEvent event) {
        final UIManager manager = editContext.getDataSetEditor().getUIManager();
        if (!manager.hasActiveModifier(this)) {
            return;
        }

        if (SwingUtilities.isRightMouseButton(event)) {
            mouseDragMove.mouseDragged(event);
            return;
        }
    }

    /**
     * The mouse listener's mouse-moved event.
     *
     * @param event Details about the mouse-moved event.
     */
    @Override
    public final void mouseMoved(MouseEvent event) {
        final UIManager manager = editContext.getDataSetEditor().getUIManager();
        if (!manager.hasActiveModifier(this)) {
            return;
        }

        // Update the stop menu item
        updateStopMenuItem(false);

        // updateStopMenuItem(false) clears the stop item on every move, so it only appears in a
        // popup opened by a right press with no move in between.
        InputCursorEvent ev = EventsConverter.createInputCursorEvent(event,
                editContext.getDataSetEditor().getTransformManager());

        cursorMoved(ev);
    }

    /**
     * Render the function
     *
     * @param graph    Graphics2D
     * @param viewDef  ViewDefinition
     * @param settings Settings
     */
    public final void renderViewportOverlay(Graphics2D graph, ViewDefinition viewDef, TreeMap<String, Object> settings) {
        // The overlay draws only while a new object or a new part is being drawn.
        if (actionState != ACTION_NEW_OBJECT && actionState != ACTION_ADD_PART) {
            return;
        }
        if (actionState == ACTION_NEW_OBJECT) {
            newObjectFunction.renderViewportOverlay(graph, viewDef, settings);
        } else {
            addPartFunction.renderViewportOverlay(graph, viewDef, settings);
        }
    }

    // =================================================================
    // HandleOperation Implementation
    // =================================================================

    /**
     * Returns the handles to render and interact with. This
     * method allows behaviours to define multiple handle-groups. This
     * method is called frequently, and should be efficient.
     *
     * @return HandleGroup[]
     */
    public final HandleGroup[] getHandleGroups() {
        // Before the first createHandleBox there are no groups; an empty array is returned instead
        // of null.
        if (handleGroups == null) {
            return new HandleGroup[0];
        }
        return handleGroups;
    }

    /**
     * Called when a handle is pressed. To provide second-chance
     * handling of events the behaviour should consume the event
     * by returning true.
     *
     * @param event Input cursor event
     * @return boolean
     */
    public final boolean pressed(HandleEvent[] event) {
        // Only shift presses are taken, judged by the first event. Returning false lets the event
        // go on to other handling.
        if (!event[0].isShiftDown()) {
            return false;
        }
        for (int i = 0; i < event.length; i++) {
            HandleGroup group = event[i].getGroup();
            Handle handle = event[i].getHandle();
            if (handle == null) {
                continue;
            }
            // Only point handles count. Handles from groups not built by createHandleBox are
            // matched by identity and rejected.
            if (!handle.getType().equals("POINT_POINT")) {
                continue;
            }
            // Check that this is a handle group for which listen
            boolean found = false;
            if (group != null) {
                for (int j = 0; j < handleGroups.length; j++) {
                    if (handleGroups[j] == group) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                // Consumes the press; firstButtonPressed then hands it over to the remove point
                // function.
                actionState = ACTION_REMOVE_POINT;
                return true;
            }
        }
        return false;
    }

    /**
     * Called when handle are dragged. Invoked for all selected
     * handle-boxes.
     *
     * @param event HandleEvent
     */
    public final void dragged(HandleEvent[] event) {
    }

    /**
     * Called when handle are released. Invoked for all selected
     * handle-boxes.
     *
     * @param event HandleEvent
     */
    public final void released(HandleEvent[] event) {
    }

    // =================================================================
    // SelectedObjectsGroup.Behavior Implementation
    // =================================================================

    /**
     * Creates the handle-box for the specified set of selected objects.
     * Will only be called if the objects have changed.
     *
     * @param selGroup      The type of selected objects.
     * @param geometryBBoxs Rectangle2D.Double
     * @return HandleBox
     */
    @Override
    public final HandleBox createHandleBox(SelectedObjectsGroup selGroup,
                                           Rectangle2D.Double geometryBBoxs) {
        Cursor cursor = editContext.getEditCursor();
        // Rebuilds the point handles for all edited object wrappers each time the box is created.
        // They are kept so that pressed() can recognise its own groups.
        handleGroups = new HandlesOnPointsMaker(null, null,
                true).getPointLists(editContext.getObjectWrappers(), editContext.getDataSetEditor().getTransformManager());
        return new HandleBox(selGroup, null, cursor, new HandleOperation[]{this});
    }

}
