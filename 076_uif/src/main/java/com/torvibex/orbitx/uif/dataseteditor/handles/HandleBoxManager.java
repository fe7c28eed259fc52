package com.torvibex.orbitx.uif.dataseteditor.handles;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.SnapManager;
import com.torvibex.orbitx.uif.viewport.TransformManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Manages multiple handle boxes and dispatches events to their handles, groups and operations.
 | It listens to the mouse events of its component and renders the handle boxes as a viewport overlay.
 */
public final class HandleBoxManager implements I_ViewportOverlay, ViewportListener, MouseListener, MouseMotionListener
{
    /** The component where the function is active. */
    private Component component;

    /** The function group used by this function. */
    private ViewportFunctionGroup functionGroup;

    /** The viewport component. */
    private I_ViewportComponent viewportComponent;

    /** The color of the objects that are in view, the handles, groups and boxes. */
    private Color viewColor;

    /** The color of the objects that are being interactively manipulated, the handles, groups and boxes. */
    private Color interactiveColor;

    /** A default cursor for the selectable area. */
    private Cursor defaultCursor;

    /** Whether this manager is registered as a viewport overlay and viewport listener. */
    private boolean overlayRegistered;

    /** The last cursor set when the mouse was moved. */
    private Cursor lastMouseMoveCursor;

    /** The interface objects this function handles. If this is set to null this function does not handles anything. */
    private HandledObject[] handledObjects;

    /** The current interactive editing mode, set to null if it can be neglected. */
    private Object mode;

    /** The handles boxes rendered in the overlay for handling events. */
    private HandleBox[] handleBoxes;

    /** The handler for events that do not hit any handle box. */
    private OutsideHandler outsideHandler;

    /** The default function does process mouse clicks when the default mouse click for the handled objects is enabled. */
    private DefaultFunction defaultFunction;

    /** The listeners to this manager. */
    private ArrayList<Listener> listeners;

    /** The selected handles, groups and boxes and whether the current operation is currently using them. */
    private HandleEvent[] currentEvents;

    /** The active operation on a selected handle, or on a handle group, or on a handle box. */
    private HandleOperation currentOperation;

    /**
     * Creates a new manager.
     * @param component The component this function is tied to. Mouse Listeners are automatically added to this component.
     * @param group The function group this function is registered to.
     * @param viewportComponent The viewport component. The overlay is only registered if this is not null.
     */
    public HandleBoxManager(Component component, ViewportFunctionGroup group, I_ViewportComponent viewportComponent)
    {
        // The component and the group are both required, because the methods below dereference
        // them without checking for null.
        if (component != null)
            this.component = component;
        else throw new IllegalArgumentException("HandleBoxManager : Component is null");
        if (group != null)
            functionGroup = group;
        else throw new IllegalArgumentException("HandleBoxManager : Function group is null");

        // viewportComponent may be null. It only decides whether setHandledObjects registers the
        // overlay, and that registration goes through the group's manager, not through this field.
        this.viewportComponent = viewportComponent;
        viewColor = Color.BLACK;
        interactiveColor = Color.GREEN.darker();
        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

        listeners = new ArrayList<Listener>();

        //We catch ourselves mouse events.
        this.component.addMouseListener(this);
        this.component.addMouseMotionListener(this);
    }

    /**
     * A simpler constructor for this component which takes the component and the viewport component from the
     | given Function Group.
     * @param group The group within which this function is located.
     */
    public HandleBoxManager(ViewportFunctionGroup group)
    {
        // The group's manager and its viewport component must already exist, since both the
        // component and the viewport component are read from them here.
        this(group.getManager().getViewportComponent().getComponent(), group, group.getManager().getViewportComponent());
    }

    /** Closes this manager and releases its resources. */
    public final void close()
    {
        // A null component marks a manager that is already closed, so a second call does nothing.
        if (component == null)
            return;

        // Only what setHandledObjects registered is removed. The viewport listener is removed only
        // when a viewport exists, which matches how it was added.
        if (overlayRegistered)
        {
            functionGroup.getManager().getViewportComponent().removeOverlay(this);
            if (functionGroup.getManager().getViewport() != null)
                functionGroup.getManager().getViewport().removeListener(this);
        }
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);

        listeners.clear();

        // After this, methods that dereference functionGroup or listeners throw, so a closed
        // manager must not be used again.
        component = null;
        functionGroup = null;
        viewportComponent = null;
        handledObjects = null;
        mode = null;
        handleBoxes = null;
        currentEvents = null;
        currentOperation = null;
        listeners = null;
    }

    /**
     * Return the Component inside which this function is acting.
     * @return The Component inside which this function is acting.
     */
    public final Component getComponent()
    {
        // The component is resolved through the group's manager, not from the stored field.
        return functionGroup.getManager().getViewportComponent().getComponent();
    }

    /**
     * Return the Function Group this function is registered to.
     * @return The Function Group this function is registered to.
     */
    public final ViewportFunctionGroup getFunctionGroup()
    {
        return functionGroup;
    }

    /**
     * Returns the current Transform Manager of the Function Manager of this function's group.
     * @return The Transform Manager of this Function's manager.
     */
    public final TransformManager getTransformManager()
    {
        return getFunctionGroup().getManager().getTransformManager();
    }

    /**
     * Returns the current Snap Manager of the Function Manager of this function's group.
     * @return The Snap Manager of this Function's manager.
     */
    public final SnapManager getSnapManager()
    {
        return getFunctionGroup().getManager().getSnapManager();
    }

    /**
     * Gets the color used to render the objects that are in view, including the handles, groups and boxes.
     * @return The color used to render the objects that are in view, including the handles, groups and boxes.
     */
    public final Color getViewColor()
    {
        return viewColor;
    }

    /**
     * Sets the color used to render the objects that are in view, including the handles, groups and boxes.
     * @param color The color used to render the objects that are in view, including the handles, groups and boxes.
     */
    public final void setViewColor(Color color)
    {
        viewColor = color;
    }

    /**
     * Gets the color used to render the objects that are being interactively manipulated, including the handles, groups and boxes.
     * @return The color used to render the objects that are being interactively manipulated, including the handles, groups and boxes.
     */
    public final Color getInteractiveColor()
    {
        return interactiveColor;
    }

    /**
     * Sets the color used to render the objects that are being interactively manipulated, including the handles, groups and boxes.
     * @param color The color used to render the objects that are being interactively manipulated, including the handles, groups and boxes.
     */
    public final void setInteractiveColor(Color color)
    {
        interactiveColor = color;
    }

    /**
     * Returns true if this manager currently handles at least one interface object.
     * @return True if this manager currently handles at least one interface object.
     */
    public final boolean hasHandledObjects()
    {
        if (handledObjects == null)
            return false;
        else if (handledObjects.length > 0)
            return true;
        else return false;
    }

    /**
     * Get the objects being currently handled by this manager.
     * @return The objects being currently handled by this manager, or null if there are none.
     */
    public final HandledObject[] getHandledObjects()
    {
        return handledObjects;
    }

    /**
     * Get the object being currently handled by this manager.
     * @return The object being currently handled by this manager, or null if there is no object or if multiple objects
     | are handled.
     */
    public final HandledObject getHandledObject()
    {
        // Null is returned both for no objects and for several objects. Use getHandledObjects to
        // tell them apart.
        if (handledObjects != null && handledObjects.length == 1)
            return handledObjects[0];
        else return null;
    }

    /**
     * Sets the (possibly several) objects being handled by this manager.
     * @param handledObjects The (possibly several) objects being handled by this manager.
     */
    public final void setHandledObjects(HandledObject[] handledObjects)
    {
        // The boxes are only dropped here. The next getter rebuilds them using the current mode.
        this.handledObjects = handledObjects;
        resetHandleBoxes();

        //If we are not registered for it, register now.
        if (!overlayRegistered && viewportComponent != null)
        {
            // Registration happens on the first call, even when that call clears the objects with
            // null. Only close undoes it.
            functionGroup.getManager().getViewportComponent().addOverlay(this);
            if (functionGroup.getManager().getViewport() != null)
                functionGroup.getManager().getViewport().addListener(this);
            // The flag is set even when there is no viewport, so a viewport that appears later
            // never gets this listener from here.
            overlayRegistered = true;
        }
    }

    /**
     * Sets the single object being handled by this manager. An array with a single object is created.
     * To set an array with several objects, use setHandledObjects().
     * @param handledObject The object being handled by this manager, or null to clear the handled objects.
     */
    public final void setHandledObject(HandledObject handledObject)
    {
        // A null object clears the objects instead of storing an array that holds null.
        if (handledObject == null)
            setHandledObjects(null);
        else setHandledObjects(new HandledObject[]{handledObject});
    }

    /**
     * Clears the (possibly several) interface objects being handled by this manager.
     */
    public final void clearHandledObjects()
    {
        setHandledObjects(null);
    }

    /**
     * Clears the (unique) interface object being handled by this manager.
     */
    public final void clearHandledObject()
    {
        setHandledObject(null);
    }

    /**
     * Return the current editing mode.
     * @return The current editing mode.
     */
    public final Object getMode()
    {
        return mode;
    }

    /**
     * Set the current editing mode. If the current mode is the one given, nothing is done.
     | Otherwise, the handle boxes are reset and a repaint of the component is forced.
     * @param mode The current editing mode.
     */
    public final void setMode(Object mode)
    {
        // The modes are compared by identity, so an equal but distinct mode object still resets
        // the boxes and repaints.
        if (mode == this.mode)
            return;
        this.mode = mode;
        // Boxes are built with the mode passed to createHandleBox, so they must be rebuilt for the
        // new mode.
        resetHandleBoxes();
        functionGroup.getManager().getViewportComponent().getComponent().repaint();
    }

    /**
     * Creates the handle boxes according to this function's interface objects, if there are any objects.
     */
    private void createHandleBoxes()
    {
        // With no objects the boxes stay null. An empty object array gives an empty box array
        // instead.
        if (handledObjects == null)
        {
            handleBoxes = null;
            return;
        }
        else
        {
            // Box i belongs to handled object i. A null box returned by an object leaves a null
            // slot, and every loop in this class skips null slots.
            handleBoxes = new HandleBox[handledObjects.length];
            for (int i = 0; i < handleBoxes.length; i++)
                handleBoxes[i] = handledObjects[i].createHandleBox(mode);
        }
    }

    /**
     * Gets the handle boxes of this function's current interface objects, creating them if needed.
     * @return The handle boxes of the current interface objects, or null if there are no objects.
     */
    public final HandleBox[] getHandleBoxes()
    {
        //The object's handle box has been reset or not created, create it.
        if (handleBoxes == null)
            createHandleBoxes();

        return handleBoxes;
    }

    /**
     * Gets the handle box of this function's current interface object, creating it if needed. If this function has
     | handles on several interface objects, null is returned. Use getHandleBoxes() to get those multiple boxes.
     * @return The handle box of the current interface object.
     */
    public final HandleBox getHandleBox()
    {
        //The object's handle box has been reset or not created, create it.
        if (handleBoxes == null)
            createHandleBoxes();

        // Null is returned for no objects, and also for zero or several boxes.
        if (handleBoxes == null)
            return null;
        else if (handleBoxes.length != 1)
            return null;
        else
            return handleBoxes[0];
    }

    /**
     * Resets the handles boxes. This should be called by outside users if their interface objects
     | modify themselves without being set again as this component's interface objects. The handle boxes
     | will be recreated by the next getter call.
     */
    public final void resetHandleBoxes()
    {
        // Setting null is what makes the next getHandleBoxes or getHandleBox call rebuild the
        // boxes.
        handleBoxes = null;
    }

    /**
     * Returns whether this manager is active: the active function of the Function Manager must belong to this
     | manager's Function Group, and it must use or show handle boxes.
     * @return True if this manager is active, false otherwise (or in case there is no Manager).
     */
    private boolean isActive()
    {
        // Any missing link counts as inactive. After close, functionGroup is null, so this returns
        // false.
        if (functionGroup == null)
            return false;
        ViewportFunctionManager fManager = null;
        if ((fManager = functionGroup.getManager()) == null)
            return false;
        ViewportFunction activeFunction = null;
        if ((activeFunction = fManager.getActiveFunction()) == null)
            return false;

        // The active function must belong to exactly this group instance.
        if (activeFunction.getGroup() != functionGroup)
            return false;

        //The group and function are properly set, but we also need it to handle things.
        if (!(activeFunction instanceof UsesHandleBoxes ) && !(activeFunction instanceof ShowsHandleBoxes))
            return false;

        return true;
    }

    /**
     * Returns true if the active function is using the handle boxes (not just showing them).
     * @return True if the active function is using the handle boxes (not just showing them).
     */
    private boolean isUsingHandleBoxes()
    {
        ViewportFunction activeFunction = null;
        // Every caller checks isActive first, which guarantees that the group and its manager are
        // not null here.
        activeFunction = functionGroup.getManager().getActiveFunction();
        if (activeFunction instanceof UsesHandleBoxes)
            return true;
        return false;
    }

    /**
     * Return true if there is a current set of selected events, and a current operation being performed.
     * @return True if there is a current set of selected events, and a current operation being performed.
     */
    public final boolean isOperating()
    {
        if (currentEvents != null && currentOperation != null)
            return true;
        return false;
    }

    /**
     * Gets the current events.
     * @return The current events.
     */
    public final HandleEvent[] getCurrentEvents()
    {
        return currentEvents;
    }

    /**
     * Finds the handles, or else the handle groups, or else the first handle box hit at the given location and
     | stores them as the current events.
     * @param x The x coordinate of the mouse.
     * @param y The y coordinate of the mouse.
     * @param controlDown If the ctrl key was pressed for this event.
     * @param shiftDown If the shift key was pressed for this event.
     * @param altDown If the alt key was pressed for this event.
     */
    private void selectEvents(int x, int y, boolean controlDown, boolean shiftDown, boolean altDown)
    {
        //We need to start over.
        currentEvents = null;

        //We need to create the events from the various boxes and possible selected handles.
        ArrayList<HandleEvent> events = new ArrayList<HandleEvent>();

        //We first try to find a handle on any selectable handle group that could be selected.
        HandleBox[] boxes = getHandleBoxes();
        if (boxes != null)
        {
            //For each handle box, look in every handle group for a Handle that takes the mouse event.
            for (int i = 0; i < boxes.length; i++)
            {
                HandleBox box = null;
                if ((box = boxes[i]) == null)
                    continue;

                //Go through every group.
                int groupCount = box.getGroupCount();
                for(int j = 0; j < groupCount; j++)
                {
                    HandleGroup group = box.getGroup(j);

                    // Every moveable handle under the mouse is kept, across all boxes, so
                    // overlapping handles give several events.
                    int handleCount = group.getHandleCount();
                    //Go through every handle in a group.
                    for (int k = 0; k < handleCount; k++)
                    {
                        //For every handle that is hit by the mouse, we keep it as a hit.
                        Handle handle = group.getHandle(k);
                        //The handle is hit.
                        if (handle.isOn(x, y) && handle.isMoveable())
                            events.add(new HandleEvent(component, this, box, group, handle, x, y, controlDown, shiftDown, altDown));
                    }
                }
            }
        }

        //If we got handles which have been selected we return them, we're done here.
        if (events.size() > 0)
        {
            // Handles take priority: once any handle is hit, groups and boxes are not tested.
            currentEvents = events.toArray(new HandleEvent[0]);
            return;
        }

        //We try to find a handle group that could be selected.
        if (boxes != null)
        {
            //For each handle box, look in every handle group for a connection that was hit.
            for (int i = 0; i < boxes.length; i++)
            {
                HandleBox box = null;
                if ((box = boxes[i]) == null)
                    continue;

                //Go through every group.
                int groupCount = box.getGroupCount();
                for (int j = 0; j < groupCount; j++)
                {
                    // Groups are hit through their lines with a tolerance of 2 in the mouse's
                    // coordinates. Each hit moveable group gives one event with a null handle.
                    HandleGroup group = box.getGroup(j);

                    //A group is selected when one of its lines is hit and it is moveable.
                    if (group.findLineIndex(x, y, 2) >= 0 && group.isMoveable())
                        events.add(new HandleEvent(component, this, box, group, null, x, y, controlDown, shiftDown, altDown));
                }
            }
        }

        //If we got handle groups which have been selected we return them, we're done here.
        if (events.size() > 0)
        {
            // Groups are only tested when no handle was hit, and boxes only when no group was hit
            // either.
            currentEvents = events.toArray(new HandleEvent[0]);
            return;
        }

        //We try to find a handle box that could be selected.
        if (boxes != null)
        {
            //The first handle box that is hit is selected.
            for (int i = 0; i < boxes.length; i++)
            {
                HandleBox box = null;
                if ((box = boxes[i]) == null)
                    continue;

                if (box.hitTest(x, y, controlDown, shiftDown, altDown))
                {
                    // Unlike handles and groups, only the first box hit is kept, with a null group
                    // and a null handle.
                    events.add(new HandleEvent(component, this, box, null, null, x, y, controlDown, shiftDown, altDown));
                    break;
                }
            }
        }

        //If we got handle boxes which has been selected we return them, we're done here.
        if (events.size() > 0)
        {
            // When nothing is hit, currentEvents stays null, and callers read that as a press
            // outside every box.
            currentEvents = events.toArray(new HandleEvent[0]);
            return;
        }
    }

    /**
     * Finds the operation to be done for the current events: the first operation of a handle box that accepts
     | the events of that box becomes the current operation.
     */
    private void startOperation()
    {
        //We need to start over.
        currentOperation = null;

        // Without a selection no operation is looked for, and currentOperation stays null.
        if (currentEvents == null)
            return;

        //We offer the outside handler to change these current selected events.
        if (outsideHandler != null)
            currentEvents = outsideHandler.filterSelectionEvents(currentEvents);

        // The filtered array replaces currentEvents and is used without a check, so the outside
        // handler must not return null.
        Message.print("HandleBoxManager", "Selected " + currentEvents.length + " handles, groups or boxes");

        //For each handle box, propose the selected box to register to the events.
        for (int i = 0; i < handleBoxes.length; i++)
        {
            // Boxes are tried in array order. The first box whose operation accepts its events
            // wins, even if later boxes also have events.
            HandleBox box = null;
            if ((box = handleBoxes[i]) == null)
                continue;

            //We find all the events for that box.
            ArrayList<HandleEvent> filteredEvents = new ArrayList<HandleEvent>();
            for (int j = 0; j < currentEvents.length; j++)
            {
                HandleEvent event = currentEvents[j];
                // Events are grouped by box identity, so an operation only receives the events of
                // its own box.
                if (event.getBox() == box)
                    filteredEvents.add(event);
            }
            HandleEvent[] boxEvents = filteredEvents.toArray(new HandleEvent[0]);

            //Only go through the process of finding an operation if we really have events to work on.
            if (boxEvents.length == 0)
                continue;

            //We ask each operation for that handle box, in their order, to capture the events.
            HandleOperation[] operations = box.getOperations();
            for (int j = 0; j < operations.length; j++)
            {
                HandleOperation operation = operations[j];

                // pressed() is also the acceptance test. The first operation that returns true
                // becomes current, and the later ones are not asked.
                if (operation.pressed(boxEvents))
                {
                    Message.print("HandleBoxManager", "Starting operation " + operation.getClass().getName() + " on box " + i);
                    currentOperation = operation;
                    break;
                }
            }

            //A box successfully captured the events, so we stop here.
            if (currentOperation != null)
                break;
        }
    }

    /**
     * A way to simulate the pressing of the mouse button at the manager level, as opposed to the pressing of the mouse
     | button at the component level. The selection is made at the given location, an operation is started and the
     | listeners are notified.
     * @param x The x coordinate of the mouse.
     * @param y The y coordinate of the mouse.
     * @param controlDown If the ctrl key was pressed for this event.
     * @param shiftDown If the shift key was pressed for this event.
     * @param altDown If the alt key was pressed for this event.
     */
    public final void pressed(int x, int y, boolean controlDown, boolean shiftDown, boolean altDown)
    {
        // Order matters. The selection must exist before an operation is looked for, and listeners
        // receive the selection as it stands after the outside handler's filter.
        selectEvents(x, y, controlDown, shiftDown, altDown);
        startOperation();
        // Listeners are notified even when nothing was hit, and they then receive null events.
        fireListeners(0, x, y, controlDown, shiftDown, altDown, currentEvents);
    }

    /**
     * A special version of the pressed() method where instead of responding to mouse motion with a press event, the
     | exact selection is chosen.
     * @param handles The handles to be selected.
     * @param controlDown If the ctrl key was pressed for this event.
     * @param shiftDown If the shift key was pressed for this event.
     * @param altDown If the alt key was pressed for this event.
     */
    public final void pressed(Handle[] handles, boolean controlDown, boolean shiftDown, boolean altDown)
    {
        //The handles still to be found in the handle boxes.
        ArrayList<Handle> remainingHandles = new ArrayList<Handle>();
        // The handles are copied into a mutable list so that found ones can be removed. A null
        // array throws here.
        remainingHandles.addAll(Arrays.asList(handles));

        currentEvents = null;
        ArrayList<HandleEvent> events = new ArrayList<HandleEvent>();

        HandleBox[] boxes = getHandleBoxes();
        if (boxes != null)
        {
            //For each handle box, look in every handle group for the given handles.
            for (int i = 0; i < boxes.length; i++)
            {
                HandleBox box = null;
                if ((box = boxes[i]) == null)
                    continue;

                int groupCount = box.getGroupCount();
                for (int j = 0; j < groupCount; j++)
                {
                    HandleGroup group = null;
                    group = box.getGroup(j);

                    int handleCount = group.getHandleCount();
                    for (int k = 0; k < handleCount; k++)
                    {
                        Handle handle = group.getHandle(k);
                        //Each given handle is only selected once.
                        if (remainingHandles.contains(handle))
                        {
                            // These event coordinates are the handle location truncated to int,
                            // not a mouse position.
                            events.add(new HandleEvent(component, this, box, group, handle, (int) handle.getLocation().getX(), (int) handle.getLocation().getY(), controlDown, shiftDown, altDown));
                            remainingHandles.remove(handle);
                        }
                    }
                }
            }
        }

        //If we found the handles, we keep them as the current events.
        if (events.size() > 0)
            currentEvents = events.toArray(new HandleEvent[0]);

        //We run the operation on the specific selected events that were given to this call.
        startOperation();

        // When none of the given handles is found, currentEvents stays null and, unlike the mouse
        // version, no listener is notified.
        if (currentEvents != null)
        {
            HandleEvent firstEvent = currentEvents[0];
            // The listener coordinates are rounded while the event coordinates above are
            // truncated. A location x of 10.6 gives 10 in the events and 11 here.
            fireListeners(0, (int) Math.round(firstEvent.getHandle().getLocation().getX()),
                             (int) Math.round(firstEvent.getHandle().getLocation().getY()), controlDown, shiftDown, altDown, currentEvents);
        }
    }

    /**
     * A special version of the pressed() method where instead of responding to mouse motion with a press event, the
     | exact selection is chosen.
     * @param handle The handle to be selected.
     * @param controlDown If the ctrl key was pressed for this event.
     * @param shiftDown If the shift key was pressed for this event.
     * @param altDown If the alt key was pressed for this event.
     */
    public final void pressed(Handle handle, boolean controlDown, boolean shiftDown, boolean altDown)
    {
        pressed(new Handle[]{handle}, controlDown, shiftDown, altDown);
    }

    /**
     * Gets the default function, used when all the handles don't capture a click and when the background supports
     * a default mouse click.
     * @return The default function, used when all the handles don't capture a click and when the background supports
     * a default mouse click.
     */
    public final DefaultFunction getDefaultFunction()
    {
        return defaultFunction;
    }

    /**
     * Sets the default function, used when all the handles don't capture a click and when the background supports
     * a default mouse click.
     * @param defaultFunction The default function, used when all the handles don't capture a click and when the background supports
     * a default mouse click.
     */
    public final void setDefaultFunction(DefaultFunction defaultFunction)
    {
        this.defaultFunction = defaultFunction;
    }

    /**
     * Attempts to capture the current location as a handle event.
     * @param event The MouseEvent triggered by the mouse action.
     */
    @Override
    public final void mousePressed(MouseEvent event)
    {
        //If we do not succeed being active, we get out.
        if (!isActive())
            return;
        //If the active function is not using the handle boxes, we get out.
        if (!isUsingHandleBoxes())
            return;

        // After this call, currentEvents is null exactly when nothing was selected.
        pressed(event.getX(), event.getY(), event.isControlDown(), event.isShiftDown(), event.isAltDown());

        //Nothing was hit: the outside handler gets the event, or else the default function is used.
        if (currentEvents == null)
        {
            // The outside handler takes precedence. The default function is only considered when
            // no outside handler is set.
            if (outsideHandler != null)
            {
                outsideHandler.mousePressedOutsideHandleBoxes(event);
            }
            //Without an outside handler, the default action is performed if the handled objects allow it.
            else if (handledObjects != null && handledObjects.length > 0 && handledObjects[0].defaultMouseClick())
            {
                // Only the first handled object decides whether the default click applies.
                DefaultFunction toDo = defaultFunction;
                //If we don't have a defined function, we look up the select function of the viewport.
                if (toDo == null)
                {
                    // The fallback is the viewer's SelectFunction3D or the standard group's select
                    // function. The cast throws ClassCastException if the found function is not a
                    // DefaultFunction.
                    if (functionGroup.getManager().getViewportComponent() instanceof ViewerComponent)
                        toDo = (DefaultFunction) functionGroup.getManager().findFunction(SelectFunction3D.class);
                    else
                    {
                        // A null group passes the cast and skips the lookup, so no default action
                        // runs.
                        StandardFunctionGroup fg = (StandardFunctionGroup) functionGroup.getManager().findFunctionGroup("StandardFunctionGroup");
                        if (fg != null)
                            toDo = fg.getSelectFunction();
                    }
                }

                //Do the action of a default mouse click.
                if (toDo != null)
                    toDo.doDefaultAction(this, event);
            }
        }
    }

    /**
     * Performs the release of the mouse button. The release is transmitted to the current operation, if any.
     * @param event The MouseEvent triggered by the mouse action.
     */
    @Override
    public final void mouseReleased(MouseEvent event)
    {
        //If we do not succeed being active, we get out.
        if (!isActive())
            return;
        //If the active function is not using the handle boxes, we get out.
        if (!isUsingHandleBoxes())
            return;
        //If there isn't any current event, we get out.
        if (currentEvents == null)
            return;
        //If there isn't any current operation, we get out.
        if (currentOperation == null)
            return;

        //We create a new set of selected handles, groups or boxes, with the new mouse location given.
        HandleEvent[] newEvents = new HandleEvent[currentEvents.length];
        // The events are rebuilt with the release position and modifiers, but they keep the box,
        // group and handle that were pressed. The operation sees what was grabbed, not what is
        // under the mouse now.
        for (int i = 0; i < currentEvents.length; i++)
        {
            HandleEvent currentEvent = currentEvents[i];
            newEvents[i] = new HandleEvent(component, this, currentEvent.getBox(), currentEvent.getGroup(),
            currentEvent.getHandle(), event.getX(), event.getY(), event.isControlDown(), event.isShiftDown(), event.isAltDown());
        }

        //We use the current operation to handle the mouse release.
        currentOperation.released(newEvents);
    }

    /**
     * Performs the click of the mouse button. If nothing is selected, the outside handler receives the click.
     * @param event The MouseEvent triggered by the mouse action.
     */
    @Override
    public final void mouseClicked(MouseEvent event)
    {
        //If we do not succeed being active, we get out.
        if (!isActive())
            return;
        //If the active function is not using the handle boxes, we get out.
        if (!isUsingHandleBoxes())
            return;

        // A click reaches the outside handler only when the last selection, normally made by the
        // preceding press, found nothing.
        if (currentEvents == null && outsideHandler != null)
            outsideHandler.mouseClickedOutsideHandleBoxes(event);
    }

    @Override
    public final void mouseEntered(MouseEvent event)
    {
        //Nothing to do.
    }

    @Override
    public final void mouseExited(MouseEvent event)
    {
        //Nothing to do.
    }

    /**
     * Performs a mouse move. A different cursor is chosen based on the selection.
     * @param event The MouseEvent triggered by the mouse action.
     */
    @Override
    public final void mouseMoved(MouseEvent event)
    {
        //If we do not succeed being active, we get out.
        if (!isActive())
            return;

        //If the active function is not using the handle boxes, we get out.
        if (!isUsingHandleBoxes())
            return;

        //Even if we don't have an active operation, this won't hurt. We just get ready to grab a new operation as
        //soon as we click.
        selectEvents(event.getX(), event.getY(), event.isControlDown(), event.isShiftDown(), event.isAltDown());
        // Hovering overwrites currentEvents on every move, and the next press redoes the selection
        // anyway.
        Cursor newCursor = null;

        //Fetch a new cursor based on the last processed event.
        if (currentEvents != null && currentEvents.length > 0)
        {
            //Only the first event is used: the cursor of its handle, else of its group, else of its box.
            HandleEvent firstEvent = currentEvents[0];
            if (firstEvent.getHandle() != null)
                newCursor = firstEvent.getHandle().getCursor();
            else if (firstEvent.getGroup() != null)
                newCursor = firstEvent.getGroup().getCursor();
            else if (firstEvent.getBox() != null)
                newCursor = firstEvent.getBox().getBoxCursor();
        }

        //If our handle boxes currently do not dictate the cursor, we use the cursor of the active function.
        if (newCursor == null)
            newCursor = functionGroup.getManager().getActiveFunction().getActiveCursor();

        //If the active function has no cursor either, we use our default one.
        if (newCursor == null)
            newCursor = defaultCursor;

        // Finally set the cursor to the selected event or to the active function or to the default one.
        component.setCursor(newCursor);
        // The cursor is stored even when it is the default one, so getLastMouseMoveCursor reports
        // what this manager chose.
        lastMouseMoveCursor = newCursor;
    }

    /**
     * The cursor set, or the one that should have been set before anything else interfered, when the mouse moved.
     * @return The cursor set, or the one that should have been set before anything
     * else interfered, when the mouse moved.
     */
    public final Cursor getLastMouseMoveCursor()
    {
        //If we do not succeed being active, we get out.
        if (!isActive())
            return null;

        //If the active function is not using the handle boxes, we get out.
        if (!isUsingHandleBoxes())
            return null;

        // Null is returned whenever this manager is inactive, even if a cursor was stored earlier.
        return lastMouseMoveCursor;
    }

    /**
     * Performs a mouse drag. The drag is transmitted to the current operation, if any.
     * @param event The MouseEvent triggered by the mouse action.
     */
    @Override
    public final void mouseDragged(MouseEvent event)
    {
        //If we do not succeed being active, we get out.
        if (!isActive())
            return;
        //If the active function is not using the handle boxes, we get out.
        if (!isUsingHandleBoxes())
            return;
        //If there isn't any current event, we get out.
        if (currentEvents == null)
            return;
        //If there isn't any current operation, we get out.
        if (currentOperation == null)
            return;

        //We create a new set of selected handles, groups or boxes, with the new mouse location given.
        HandleEvent[] newEvents = new HandleEvent[currentEvents.length];
        // As on release, the grabbed box, group and handle are kept with the new position. Nothing
        // is dispatched unless a press started an operation.
        for (int i = 0; i < currentEvents.length; i++)
        {
            HandleEvent currentEvent = currentEvents[i];
            newEvents[i] = new HandleEvent(component, this, currentEvent.getBox(), currentEvent.getGroup(),
            currentEvent.getHandle(), event.getX(), event.getY(), event.isControlDown(), event.isShiftDown(), event.isAltDown());
        }

        //We use the current operation to handle the mouse drag.
        currentOperation.dragged(newEvents);
    }

    /**
     * Null box slots are skipped. The boxes are built lazily here if they were reset after the
     * last render.
     */
    public final void render(Graphics2D g2)
    {
        //If we do not succeed being active, we get out.
        boolean active = isActive();
        if (!active)
            return;

        //We set the color depending on whether we are active or not.
        g2.setColor(active ? viewColor : Color.LIGHT_GRAY);

        //Render each handle box.
        HandleBox[] boxes = getHandleBoxes();
        if (boxes != null)
            for (int i = 0; i < boxes.length; i++)
            {
                HandleBox box = null;
                if ((box = boxes[i]) == null)
                    continue;
                box.render(g2);
            }
    }

    /**
     * Renders the handle boxes as a viewport overlay, except for print, export and static overlay renderings.
     * @param g2 The Java 2D Graphics context in which the element must be rendered.
     * @param viewDefinition The view definition describing the current View context.
     * @param renderOptions The renderer-specific rendering hints.
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g2, ViewDefinition viewDefinition, TreeMap renderOptions)
    {
        // Exceptions from the boxes are logged and swallowed, so they do not reach the viewport's
        // renderer. A null options map ends up here too.
        try
        {
            //Skip rendering for print, export and static overlays.
            Boolean forPrint = null;
            // Each option may be absent, and a missing key counts as false. The casts assume that
            // the values are Booleans.
            if ((forPrint = (Boolean) renderOptions.get("ForPrint")) != null)
                if (forPrint == true) return;
            Boolean forExport = null;
            if ((forExport = (Boolean) renderOptions.get("ForExport")) != null)
                if (forExport == true) return;
            Boolean isStatic = null;
            if ((isStatic = (Boolean) renderOptions.get("StaticOverlay")) != null)
                if (isStatic == true) return;

            //If the current rendering has no system area, we get out.
            if (!viewDefinition.hasSystemArea()) return;

            render(g2);
        }
        catch (Exception e)
        {
            Message.printError("HandleBoxManager", e, "Error while rendering handle boxes");
        }
    }

    @Override
    public final void viewportPreRender(I_Viewport sender)
    {
        //Nothing.
    }

    /**
     * After each render of the real viewport the boxes are dropped, so the next getter rebuilds
     * them from the objects' current state and mode.
     */
    @Override
    public final void viewportPostRender(I_Viewport sender)
    {
        //Only the real viewport should be reacted to.
        if (!sender.getViewDefinition().hasSystemArea()) return;

        //The handle boxes are reset so they are recreated from the objects' current states by the next getter call.
        resetHandleBoxes();
    }

    public final OutsideHandler getOutsideHandler()
    {
        return outsideHandler;
    }

    /**
     * The handler gets presses and clicks that hit nothing, and it can rewrite the selection
     * before an operation is chosen. Null restores the default function path.
     */
    public final void setOutsideHandler(OutsideHandler outsideHandler)
    {
        this.outsideHandler = outsideHandler;
    }

    /**
     * Adds a listener to the list that's notified each time an event occurs.
     * @param listener A listener object that will be handle the events generated by this component.
     */
    public final void addListener(Listener listener)
    {
        //Add the listener to a list.
        listeners.add(listener);
    }

    /**
     * Removes a listener from the list that's notified each time an event occurs.
     * @param listener A listener object that will be handle the events generated by this component.
     */
    public final void removeListener(Listener listener)
    {
        //Remove the listener from the list.
        listeners.remove(listener);
    }

    /**
     * Sends notification to all listeners that an event occurred.
     * @param eventType The type of event. It is not passed on to the listeners.
     * @param mouseX The x coordinate of the mouse.
     * @param mouseY The y coordinate of the mouse.
     * @param controlDown If the ctrl key was pressed for this event.
     * @param shiftDown If the shift key was pressed for this event.
     * @param altDown If the alt key was pressed for this event.
     * @param events The current events.
     */
    private void fireListeners(int eventType, int mouseX, int mouseY, boolean controlDown, boolean shiftDown, boolean altDown, HandleEvent[] events)
    {
        //Get the listeners in an array so they can be modified while firing, and notify each listener.
        Listener[] listenerArray = listeners.toArray(new Listener[0]);
        // Listeners are called in insertion order on a copy, so a listener may add or remove
        // listeners during the call. An exception from one listener is logged, and the rest are
        // still called.
        for (int i = 0; i < listenerArray.length; i++)
            try { listenerArray[i].pressed(mouseX, mouseY, controlDown, shiftDown, altDown, events); }
            catch (Exception e)
            {
                Message.printError("HandleBoxManager", e, "Error while firing event");
            }
    }

    /*-----------------------------------------------------------------------------------------------------------
    /** <<<<<<<<<<<<<<< SUB CLASSES & INTERFACES >>>>>>>>>>>>>>>
    ----------------------------------------------------------------------------------------------------------*/

    /**
     * The interface for listeners who want to be notified when a press occurs in a handle box manager.
     */
    public interface Listener
    {
        /**
         * Processes an event which notifies from a mouse press that an event has occurred.
         * @param mouseX The x coordinate of the mouse.
         * @param mouseY The y coordinate of the mouse.
         * @param controlDown If the ctrl key was pressed for this event.
         * @param shiftDown If the shift key was pressed for this event.
         * @param altDown If the alt key was pressed for this event.
         * @param events The selected events, or null if nothing was selected.
         */
        public void pressed(int mouseX, int mouseY, boolean controlDown, boolean shiftDown, boolean altDown, HandleEvent[] events);
    }

    /**
     * The way to process events outside of the handle boxes, and to filter the selected events.
     */
    public interface OutsideHandler
    {
        /**
         * Lets the handler modify the current selected handle events before an operation is looked for.
         * @param events The original set of events to be processed.
         * @return The modified set of events.
         */
        public HandleEvent[] filterSelectionEvents(HandleEvent[] events);

        /**
         * Processes a mouse press that did not hit any handle box.
         * @param mouseEvent The mouse event that was fired.
         */
        public void mousePressedOutsideHandleBoxes(MouseEvent mouseEvent);

        /**
         * Processes a mouse click that did not hit any handle box.
         * @param mouseEvent The mouse event that was fired.
         */
        public void mouseClickedOutsideHandleBoxes(MouseEvent mouseEvent);
    }

    /**
     * An interface to run the action that need to be done on a click outside of any other affected object, if any.
     */
    public interface DefaultFunction
    {
        /**
         * Perform the different action that need to be done on a click outside of any other affected object, if any.
         */
        public void doDefaultAction(HandleBoxManager source, MouseEvent e);
    }
}
