package com.torvibex.tool.mouse;

import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A listener that controls the reception of mouse events on a surface and handles them properly.
 * Used to install a listener on a component that listens to all mouse events and dispatches
 * them to the gesture objects that implement the mouse reception interfaces.
 *
 */
public final class MouseController implements 
MouseListener, MouseMotionListener, MouseWheelListener {

	/**
	 * The component for which we process mouse events.
	 */
	private Component component;

	/**
	 * The list of component gestures installed on this controller.
	 */
	private ArrayList<MouseGesture> gestures;

	/**
	 * The list of view dependent custom gestures.
	 */
	private ArrayList<MouseGesture> viewGestures;

	/**
	 * The complete list of gestures combining view and component gestures.
	 */
	private ArrayList<MouseGesture> combinedGestures;

	/**
	 * The list of currently installed passive background dragging gestures.
	 */
	private ArrayList<MouseDrag> backgroundDrags;

	/**
	 * The list of drag gestures currently in progress.
	 */
	private ArrayList<MouseDrag> dragsInProgress;

	/**
	 * The event for the last mouse press.
	 */
	private MouseEvent pressEvent;

	/**
	 * True if the mouse is currently dragging something.
	 */
	private boolean dragging;

	/**
	 * The currently active drag gesture.
	 */
	private MouseDrag activeDrag;

	/**
	 * The name of the gesture type currently overriding the cursor.
	 */
	private String gestureCursorType;

	/**
	 * The cursor currently overriding the default cursor due to a mouse gesture action.
	 */
	private Cursor gestureCursor;

	/**
	 * The current position of the mouse cursor or NULL is the mouse is currently not inside the component's area.
	 */
	private Point position;

	/**
	 * The time of the last user mouse activity or zero.
	 */
	protected double positionUserTime;

	/**
	 * The last known mouse position.
	 */
	private Point lastKnownPosition;

	/**
	 * The time of the last handled mouse wheel rotation.
	 */
	private double lastWheelTime;

	/**
	 * Creates a new mouse controller for a component and registers itself as mouse,
	 * mouse motion and mouse wheel listener of the component.
	 * 
	 * @param component the component for which we want to process mouse events
	 */
	public MouseController(Component component) {
		this.gestures = new ArrayList<MouseGesture>();
		this.backgroundDrags = new ArrayList<MouseDrag>();
		this.dragsInProgress = new ArrayList<MouseDrag>();
		this.component = component;
		this.positionUserTime = 0.0;

		// Set up the event listeners
		if ( this.component != null ) {
			// A null component is accepted. The controller then receives no events unless its
			// handlers are called directly.
			this.component.addMouseListener(this);
			this.component.addMouseMotionListener(this);
			this.component.addMouseWheelListener(this);
		}
	}

	/**
	 * Removes this class as mouse event source from the component for which we will process mouse events. 
	 */
	public final void close() {
		if ( this.component != null ) {
			this.component.removeMouseListener(this); 
			this.component.removeMouseMotionListener(this); 
			this.component.removeMouseWheelListener(this);
		}
	}

	/**
	 * Returns the component associated with this mouse controller.
	 * 
	 * @return the component associated with this mouse control
	 */
	public final Component getComponent() {
		return this.component;
	}

	/**
	 * Returns the current mouse position or NULL if the mouse is currently outside the component's area.
	 * 
	 * @return the current mouse position or NULL if the mouse is currently outside the component's area
	 */
	public final Point getPosition() {
		return this.position;
	}

	/**
	 * Returns the last known mouse position. If the mouse cursor was already left the component
	 * the mouse position given when exit occurred is returned. This is NULL if the mouse did not
	 * ever entered the component.
	 * 
	 * @return the last known mouse position or NULL if the mouse ever has not been over this component
	 */
	public final Point getLastKnownPosition() { 
		return this.lastKnownPosition;
	}

	/**
	 * Returns the point in application time in seconds when the user did his last mouse activity
	 * such as a mouse button activity or mouse wheel rolling.
	 * 
	 * @return the point in application time in seconds when the user did his last mouse activity
	 */
	public final double getPositionUserTime() {
		return this.positionUserTime;
	}

	/**
	 * Sets the point in application time in seconds when the user did his last mouse activity
	 * such as a mouse button activity or mouse wheel rolling.
	 * 
	 * @param userTime the new user time
	 */
	public final void setPositionUserTime(double userTime) {
		this.positionUserTime = userTime;
	}

	/**
	 * Sets the point in application time in seconds when the user did his last mouse activity
	 * to the current time.
	 */
	public final void updatePositionUserTime() {
		this.positionUserTime = Times.currentTime();
	}

	/**
	 * Sets the point in application time in seconds when the user did his last mouse activity
	 * such as a mouse button activity or mouse wheel rolling to zero.
	 */
	public final void clearPositionUserTime() {
		this.positionUserTime = 0.0;
	}

	/**
	 * Returns an externally maintained list with view dependent mouse gesture actions.
	 * 
	 * @return an externally maintained list with view dependent mouse gesture actions
	 */
	public final ArrayList<MouseGesture> getViewGestures() {
		return this.viewGestures;
	}

	/**
	 * Sets an externally maintained list with view dependent mouse gesture actions.
	 * 
	 * @param view the gestures to add as used for the active view
	 */
	public final void setViewGestures(ArrayList<MouseGesture> view) {
		this.viewGestures = view;
		// Forces collectGestures to rebuild with the new view list on the next event.
		this.combinedGestures = null;
	}

	/**
	 * Return the list of passive background drag gestures.
	 * 
	 * @return the list of passive background drag gestures
	 */
	public final ArrayList<MouseDrag> getBackgroundDragGestures() {
		return this.backgroundDrags;
	}

	/**
	 * Removes all currently installed mouse gestures from this mouse controller.
	 */
	public final void clearGestures() {
		this.gestures.clear();
		this.combinedGestures = null;
		this.gestureCursor = null;
	}

	/**
	 * Adds a new mouse gesture object to handle more actions for user picks of this interface.
	 * 
	 * @param gesture the gesture to add to the list of action handlers
	 */
	public final void addGesture(MouseGesture gesture) {
		this.gestures.add(gesture);
		this.combinedGestures = null;
	}

	/**
	 * Adds a new mouse gesture object to handle more actions for user picks of this interface.
	 * This method adds the mouse listener at a certain position instead of the end of the list.
	 * It may be used to control the order in which the gestures are processed.
	 * 
	 * @param index the position where to add the mouse listener
	 * @param gesture the gesture to add to the list of action handlers
	 */
	public final void addGestureAt(int index, MouseGesture gesture) {
		this.gestures.add(index, gesture);
		this.combinedGestures = null;
	}

	/**
	 * Removes the given gesture from the list of installed gesture handlers.
	 * 
	 * @param gesture the gesture to remove
	 */
	public final void removeGesture(MouseGesture gesture) {
		this.gestures.remove(gesture);
		this.combinedGestures = null;
	}

	/**
	 * Returns the first installed component gesture with the given name or NULL if there is none.
	 * 
	 * @param name the gesture name to look for
	 * @return the first found mouse gesture or NULL
	 */
	public final MouseGesture findGesture(String name) {
		// Only component gestures are searched, not view gestures.
		for ( MouseGesture item : this.gestures ) {
			if ( Strings.equals(item.getName(), name) ) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Removes all installed gestures of exactly the given class from the list of installed
	 * gesture handlers.
	 * 
	 * @param type the gesture type to remove
	 */
	public final void removeGesture(Class type) {
		for ( Iterator iter = this.gestures.iterator(); iter.hasNext(); ) {
			MouseGesture obj = ( MouseGesture ) iter.next();
			// Only the exact class matches, so instances of subclasses stay installed.
			if ( obj.getClass().equals(type) ) {
				iter.remove();
			}
		}
		this.combinedGestures = null;
	}

	/**
	 * Returns the currently registered internal component gestures.
	 * 
	 * @return the currently registered internal component gestures
	 */
	public final ArrayList<MouseGesture> getGestures() {
		return this.gestures;
	}

	/**
	 * Collects all gesture interfaces and returns them in a cached list. These are first the view gestures
	 * followed by the component gestures.
	 * 
	 * @return the list with all gesture interfaces currently installed in this view
	 */
	private ArrayList<MouseGesture> collectGestures() {
		// The cache is dropped only by this class's own mutators. Changes made through the lists
		// returned by getGestures or getViewGestures are not seen until one of those mutators, or
		// setViewGestures, runs again.
		if ( this.combinedGestures != null ) return this.combinedGestures;
		// View gestures go first, so in click and drag dispatch, where the first accepting gesture
		// wins, they take precedence over component gestures.
		this.combinedGestures = new ArrayList<MouseGesture>(20);
		if ( this.viewGestures != null ) {
			for ( MouseGesture action : this.viewGestures ) {
				this.combinedGestures.add(action);
			}
		}
		for ( MouseGesture action : this.gestures ) {
			this.combinedGestures.add(action);
		}
		return this.combinedGestures;
	}

	/**
	 * Returns the mouse drag that is currently active on this view or NULL if none of the installed
	 * dragging mouse gestures are active.
	 * 
	 * @return the currently active drag gesture or NULL
	 */
	public final MouseDrag getActiveDrag() {
		return this.activeDrag;
	}

	/**
	 * Records a mouse press on this component as the start of a possible drag.
	 */
	@Override
	public final void mousePressed(MouseEvent event) {
		this.position = event.getPoint();
		this.lastKnownPosition = this.position;
		// The user time stays set from press until mouseReleased clears it. Outside a press it is
		// non-zero only during wheel dispatch.
		this.updatePositionUserTime();
		this.pressEvent = event;
		// A new press discards any drag state left from the previous one.
		this.dragging = false;
		this.activeDrag = null;
	}

	/**
	 * Handles the releasing of a mouse button press operation.
	 */
	@Override
	public final void mouseReleased(MouseEvent event) {
		this.position = event.getPoint();
		this.lastKnownPosition = this.position;
		// A press and release without movement send nothing to drag gestures. Clicks arrive
		// separately through mouseClicked.
		if ( this.dragging ) {
			if ( this.activeDrag != null ) {
				// The field is cleared before the callback, so getActiveDrag already returns null
				// while the gesture handles its release.
				MouseDrag drag = this.activeDrag;
				this.activeDrag = null;
				drag.mouseReleased(event);
			}
			for ( MouseDrag drag : this.dragsInProgress ) {
				drag.mouseReleased(event);
			}
			this.dragsInProgress.clear();
		}
		this.pressEvent = null;
		this.dragging = false;
		this.activeDrag = null;
		this.clearPositionUserTime();
	}

	/**
	 * Handles a clicking operation with the mouse.
	 */
	@Override
	public final void mouseClicked(MouseEvent event) {
		this.position = event.getPoint();
		this.lastKnownPosition = this.position;
		ArrayList<MouseGesture> interfaces = this.collectGestures();
		for ( MouseGesture action : interfaces ) {
			if ( !action.isActive() ) {
				continue;
			}
			if ( !(action instanceof MouseClick) ) {
				continue;
			}
			MouseClick click = ( MouseClick ) action;
			// Only the first active click gesture that accepts the click receives it. The rest are
			// skipped by the return.
			if ( click.acceptsClick(event) ) {
				click.mouseClicked(event);
				return;
			}
		}
	}

	/**
	 * Informs all active move gestures that the mouse cursor entered the component's area.
	 * 
	 * @param event the event to process
	 */
	@Override
	public final void mouseEntered(MouseEvent event) {
		this.position = event.getPoint();
		this.lastKnownPosition = this.position;
		ArrayList<MouseGesture> interfaces = this.collectGestures();
		// Unlike clicks and drags, every active move gesture receives enter, exit and move events.
		for ( MouseGesture action : interfaces ) {
			if ( !action.isActive() ) {
				continue;
			}
			if ( !(action instanceof MouseMove) ) {
				continue;
			}
			MouseMove move = ( MouseMove ) action;
			move.mouseEntered(event);
		}
	}

	/**
	 * Informs all active move gestures that the mouse cursor left the component's area.
	 * 
	 * @param event the event to process
	 */
	@Override
	public final void mouseExited(MouseEvent event) {
		// lastKnownPosition is not updated on exit, so it keeps the last point seen before the
		// cursor left.
		this.position = null;
		ArrayList<MouseGesture> interfaces = this.collectGestures();
		for ( MouseGesture action : interfaces ) {
			if ( !action.isActive() ) {
				continue;
			}
			if ( !(action instanceof MouseMove) ) {
				continue;
			}
			MouseMove move = ( MouseMove ) action;
			move.mouseExited(event);
		}
	}

	/**
	 * Processes the need to drag the view.
	 * 
	 * @param event the drag event
	 */
	@Override
	public final void mouseDragged(MouseEvent event) {
		this.position = event.getPoint();
		this.lastKnownPosition = this.position;
		if ( !this.dragging ) {
			// Gesture selection runs only on the first drag event after a press. mousePressed and
			// mouseReleased reset the flag, so every press chooses again.
			this.dragging = true;
			this.activeDrag = null;
			ArrayList<MouseGesture> interfaces = this.collectGestures();
			for ( MouseGesture action : interfaces ) {
				if ( !action.isActive() ) {
					continue;
				}
				if ( !(action instanceof MouseDrag) ) {
					continue;
				}
				MouseDrag drag = ( MouseDrag ) action;
				// Gestures decide on the press recorded by mousePressed, not on this drag event,
				// so acceptance depends on where the button went down. Only the first active
				// accepting gesture becomes the active drag.
				if ( drag.acceptsPress(this.pressEvent) ) {
					this.activeDrag = drag;
					break;
				}
			}
			if ( this.activeDrag != null ) {
				Message.print("MouseController" , "Activating drag gesture '" + activeDrag.getName() + "'");
				this.activeDrag.mousePressed(this.pressEvent);
			}
			// Set up the list of background gestures which are also dragged on now
			this.dragsInProgress.clear();
			// Background drags are not exclusive and are not filtered by isActive. Every one
			// accepting the press is dragged along with the active drag, or without one.
			for ( MouseDrag drag : this.backgroundDrags ) {
				if ( drag.acceptsPress(this.pressEvent) ) {
					this.dragsInProgress.add(drag);
					drag.mousePressed(this.pressEvent);
				}
			}
		}
		// Inform the active gesture that we are dragging
		if ( this.activeDrag != null ) {
			this.activeDrag.mouseDragged(event);
		}
		// Inform all background drags about the drag
		for ( MouseDrag drag : this.dragsInProgress ) {
			drag.mouseDragged(event);
		}
	}

	/**
	 * Handles a cursor moving action over the relevant component.
	 * 
	 * @param event the mouse event to handle
	 */
	@Override
	public final void mouseMoved(MouseEvent event) {
		this.position = event.getPoint();
		this.lastKnownPosition = this.position;
		ArrayList<MouseGesture> interfaces = this.collectGestures();
		for ( MouseGesture action : interfaces ) {
			if ( !action.isActive() ) {
				continue;
			}
			if ( !(action instanceof MouseMove) ) {
				continue;
			}
			MouseMove move = ( MouseMove ) action;
			move.mouseMoved(event);
		}
	}

	/**
	 * Handles the scrolling of the wheel by forwarding it to the active wheel gestures.
	 * 
	 * @param event the mouse wheel event
	 */
	@Override
	public final void mouseWheelMoved(MouseWheelEvent event) {
		// The user time is updated even for wheel events that are then dropped by the throttle.
		this.updatePositionUserTime();
		// Ignore wheel events arriving within 0.05 seconds of the last handled one
		if ( Times.currentTime() - this.lastWheelTime < 0.05 ) {
			return;
		}
		ArrayList<MouseGesture> interfaces = this.collectGestures();
		for ( MouseGesture action : interfaces ) {
			if ( !action.isActive() ) {
				continue;
			}
			if ( !(action instanceof MouseWheelRoll) ) {
				continue;
			}
			MouseWheelRoll wheel = ( MouseWheelRoll ) action;
			wheel.mouseWheelMoved(event);
		}
		// The wheel counts as user activity only while its gestures run. The time is cleared again
		// afterwards.
		this.clearPositionUserTime();
		// The 0.05 second window is measured from the end of the last handled event, so dropped
		// events do not extend it.
		this.lastWheelTime = Times.currentTime();
	}

	/**
	 * Checks if the given string matches the currently active gesture cursor grouping name.
	 * 
	 * @param name the grouping name to check
	 * @return true if the cursor type name matches
	 */
	public final boolean hasGestureCursor(String name) {
		// A null name asks whether no gesture cursor type is set.
		if ( name == null ) {
			return ( this.gestureCursorType == null );
		}
		if ( this.gestureCursorType == null ) return false;
		return Strings.equals(name, this.gestureCursorType);
	}

	/**
	 * Returns the cursor currently overriding the default cursor due to a mouse gesture action.
	 * 
	 * @return the cursor overriding the default cursor
	 */
	public final Cursor getGestureCursor() {
		return this.gestureCursor;
	}

	/**
	 * Sets the active gesture cursor of the mouse controller. This allows custom gesture cursors
	 * to override the default cursors that are in the state of the component.
	 * 
	 * @param name the grouping cursor name to identify the cursor
	 * @param cursor the cursor to set
	 */
	public final void setGestureCursor(String name, Cursor cursor) {
		// Both values must be non-null, so a null type keeps meaning that no cursor override is
		// set.
		if ( name == null ) {
			throw new IllegalArgumentException("MouseController : The cursor type is null");
		}
		if ( cursor == null ) {
			throw new IllegalArgumentException("MouseController : The cursor is null");
		}
		this.gestureCursorType = name;
		this.gestureCursor = cursor;
	}

	/**
	 * Removes the custom gesture cursor that might be set for this mouse controller.
	 */
	public final void clearGestureCursor() {
		this.gestureCursorType = null;
		this.gestureCursor = null;
	}
}
