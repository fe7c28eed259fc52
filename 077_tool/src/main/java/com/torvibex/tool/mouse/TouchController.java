package com.torvibex.tool.mouse;

import com.torvibex.tool.Times;
import com.torvibex.tool.animation.AnimationFrame;
import com.torvibex.tool.animation.AnimationFrameUpdater;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;
import com.torvibex.tool.mouse.touch.FTouchList;
import com.torvibex.tool.mouse.touch.TouchListener;

import java.awt.Component;
import java.util.ArrayList;

/**
 * Controller for a touch surface. This class handles touch events for a component by informing
 * the registered hand gestures. The collected touch changes are processed on each animation frame.
 *
 */
public final class TouchController 
implements AnimationFrameUpdater, TouchListener {

	/**
	 * The component for which we process touch events.
	 */
	private Component component;

	/**
	 * The list of currently installed custom gestures.
	 */
	private ArrayList<HandGesture> gestures;

	/**
	 * The current list of touches that are manually updated.
	 */
	private FTouchList touches;

	/**
	 * The control key state, passed as first modifier flag of touch events.
	 */
	private boolean ctrlDown;

	/**
	 * The control key state, passed as second modifier flag of touch events.
	 */
	private boolean ctrlDownSecond;

	/**
	 * The control key state, passed as third modifier flag of touch events.
	 */
	private boolean ctrlDownThird;

	/**
	 * The control key state, passed as fourth modifier flag of touch events.
	 */
	private boolean ctrlDownFourth;

	/**
	 * The last incoming touch start event.
	 */
	private FTouchEvent lastEvent;

	/**
	 * True, if a drag has been started.
	 */
	private boolean dragStarted;

	/**
	 * The currently active drag gesture.
	 */
	private HandDrag activeDrag;

	/**
	 * The list of touches that were most recently moved.
	 */
	private FTouchList movedTouches;

	/**
	 * The list of touches that were most recently released.
	 */
	private FTouchList endedTouches;

	/**
	 * The time of the last user touch activity or zero.
	 */
	protected double positionUserTime;

	/**
	 * Creates a new touch controller for a component and registers itself as listener
	 * of the animation frame.
	 * 
	 * @param component the component for which we want to process touch events
	 */
	public TouchController(Component component) {
		super();
		this.gestures = new ArrayList<HandGesture>();
		this.component = component;
		this.touches = new FTouchList(null);
		this.movedTouches = new FTouchList(null);
		this.endedTouches = new FTouchList(null);
		this.ctrlDown = false;
		this.ctrlDownSecond = false;
		this.ctrlDownThird = false;
		this.ctrlDownFourth = false;
		this.positionUserTime = 0.0;
		// Registers with the shared animation frame. Until close is called, update keeps being
		// called every frame.
		AnimationFrame.getInstance().addListener(this);
	}

	/**
	 * Removes this class from the listeners of the animation frame. 
	 */
	public final void close() {
		AnimationFrame.getInstance().removeListener(this);
	}

	/**
	 * Returns a copy of the current touch list.
	 * 
	 * @return a copy of the current touch list
	 */
	public final FTouchList getTouchList() {
		return this.touches.copy();
	}

	/**
	 * Returns the component associated with this touch controller.
	 * 
	 * @return the component associated with this touch controller
	 */
	public final Component getComponent() {
		return this.component;
	}

	/**
	 * Returns the point in application time in seconds when the user did his last touch activity.
	 * 
	 * @return the point in application time in seconds when the user did his last touch activity
	 */
	public final double getPositionUserTime() {
		return this.positionUserTime;
	}

	/**
	 * Sets the point in application time in seconds when the user did his last touch activity
	 * to the current time.
	 */
	public final void updatePositionUserTime() {
		this.positionUserTime = Times.currentTime();
	}

	/**
	 * Sets the point in application time in seconds when the user did his last touch activity
	 * to zero.
	 */
	public final void clearPositionUserTime() {
		this.positionUserTime = 0.0;
	}

	/**
	 * Removes all currently installed hand gestures from this touch controller.
	 */
	public final void clearGestures() {
		this.gestures.clear();
	}

	/**
	 * Adds a new hand gesture object to handle more actions for user touches of this interface.
	 * 
	 * @param gesture the gesture to add to the list of action handlers
	 */
	public final void addGesture(HandGesture gesture) {
		this.gestures.add(gesture);
	}

	/**
	 * Removes the given gesture from the list of installed gesture handlers.
	 * 
	 * @param gesture the gesture to remove
	 */
	public final void removeGesture(HandGesture gesture) {
		this.gestures.remove(gesture);
	}

	/**
	 * Returns the currently registered internal component gestures.
	 * 
	 * @return the currently registered internal component gestures
	 */
	public final ArrayList<HandGesture> getGestures() {
		return this.gestures;
	}

	/**
	 * Returns the hand drag that is currently active or NULL if none of the installed
	 * dragging hand gestures are active.
	 * 
	 * @return the current drag event in progress or NULL if none is in progress
	 */
	public final HandDrag getActiveDrag() {
		return this.activeDrag;
	}

	/**
	 * Handles a new touch triggered on this component by adding the changed touches to the
	 * list of active touches.
	 * 
	 * @param event the event to process
	 */
	@Override
	public final void touchStart(FTouchEvent event) {
		// Copy the control flags
		this.ctrlDownSecond = event.isCtrlDown();
		this.ctrlDown = event.isCtrlDown();
		this.ctrlDownThird = event.isCtrlDown();
		this.ctrlDownFourth = event.isCtrlDown();
		// Add changed touches to the list of active touches
		FTouchList changed = event.getChangedTouches();
		for ( FTouch touch : changed.list() ) {
			this.touches.update(touch);
			// A touch that starts again is taken off the ended list, so the next update does not
			// remove it.
			this.endedTouches.remove(touch);
		}
		// Save the last event
		this.lastEvent = event;
		this.updatePositionUserTime();
		int count = this.touches.size();
		if ( count > 1 ) {
			// Abort the multi-touch drag if the touch count changed
			if ( this.activeDrag != null ) {
				// Only multi-touch starts are checked. A drag whose touch count no longer matches
				// is aborted rather than handed the new touch set.
				if ( this.activeDrag.getTouchCount() != count ) {
					this.activeDrag.abort();
					this.activeDrag = null;
				}
			}
		}
	}

	/**
	 * Handles the movement of a touch surface.
	 * 
	 * @param event the move event
	 */
	@Override
	public final void touchMove(FTouchEvent event) {
		// Copy the control flags
		this.ctrlDownSecond = event.isCtrlDown();
		this.ctrlDown = event.isCtrlDown();
		this.ctrlDownThird = event.isCtrlDown();
		this.ctrlDownFourth = event.isCtrlDown();
		// Update the list of move events only (the main list is updated in update)
		FTouchList changed = event.getChangedTouches();
		for ( FTouch touch : changed.list() ) {
			// Moves are only buffered here. The touch list changes when update runs on the next
			// animation frame.
			this.movedTouches.update(touch);
		}
	}

	/**
	 * Handles the lifting of a touch surface (and the end of the touch trace).
	 * 
	 * @param event the end event
	 */
	@Override
	public final void touchEnd(FTouchEvent event) {
		// Copy the control flags
		this.ctrlDownSecond = event.isCtrlDown();
		this.ctrlDown = event.isCtrlDown();
		this.ctrlDownThird = event.isCtrlDown();
		this.ctrlDownFourth = event.isCtrlDown();
		// Keep track of the ended touches
		FTouchList changed = event.getChangedTouches();
		for ( FTouch touch : changed.list() ) {
			this.endedTouches.update(touch);
		}
		// Any ended touch clears the activity time, even while other touches remain down.
		this.clearPositionUserTime();
	}

	/**
	 * Aborts the currently active drag gesture, if any.
	 * 
	 * @param event the event to process
	 */
	@Override
	public final void touchCancel(FTouchEvent event) {
		// The drag is aborted and the cancelled touches are dropped. dragStarted is left for update to settle.
		FTouchList changed = event.getChangedTouches();
		for ( FTouch touch : changed.list() ) {
			this.touches.remove(touch);
			this.movedTouches.remove(touch);
		}
		if ( this.activeDrag != null ) {
			this.activeDrag.abort();
			this.activeDrag = null;
		}
	}

	/**
	 * Processes the collected touch changes and fires the resulting events to the listening gestures.
	 * 
	 * @param time the animation frame time
	 */
	@Override
	public final void update(double time) throws Exception {
		// Moved touches start or continue a drag gesture, ended touches finish the drag
		// or, if no drag was started, fire a click to a matching click gesture.
		// Copy the events to be processed, the static list is updated below
		FTouchList after = this.movedTouches.copy();
		FTouchList before = this.touches.copy();
		// after holds only the touches moved since the last frame. before is the full touch list
		// with those moves applied, because this.touches is not updated until the end of update.
		for ( FTouch touch : after.list() ) {					
			before.update(touch);
		}
		// Prepare the event that is used for processing the start or move event
		FTouchEvent surface = new FTouchEvent(this.ctrlDown, this.ctrlDownSecond, this.ctrlDownThird,
				this.ctrlDownFourth, after, before);
		try {
			// First fire the move event to the active drag gesture or install a new drag gesture
			if ( this.movedTouches.size() > 0 ) {
				// Any frame with moved touches marks a drag, so a later release goes to
				// surfaceReleased instead of firing a click.
				if ( this.dragStarted == false ) {
					// Trace this point as the start point of a drag of the surface
					this.dragStarted = true;
				}
				if ( this.dragStarted ) {
					// We have a drag in progress, see if we should start a hand drag gesture
					if ( this.activeDrag == null ) {
						// The count covers all current touches, not just moved ones. A gesture is
						// chosen only if its getTouchCount equals it.
						int count = surface.getTouches().size();
						// Find the first active drag gesture with a matching touch count accepting the press
						ArrayList<HandGesture> interfaces = this.getGestures();
						for ( HandGesture action : interfaces ) {
							if ( !action.isActive() ) {
								continue;
							}
							// Check if the touch count matches
							if ( action.getTouchCount() != count ) {
								continue;
							}
							if ( !(action instanceof HandDrag) ) {
								continue;
							}
							HandDrag drag = ( HandDrag ) action;
							if ( drag.acceptsPress(surface) ) {
								this.activeDrag = drag;
								break;
							}
						}
						// Fire the surface press event to the active gesture
						if ( this.activeDrag != null ) {
							Message.print("TouchController", "Activating touch drag gesture '" + this.activeDrag.getName() + "'");
							this.activeDrag.surfacePressed(surface);
						}
					}
					if ( this.activeDrag != null ) {
						this.activeDrag.surfaceDragged(surface);
					}
				}
			}
			// Second, inform handlers about the released touches
			FTouchList ended = this.endedTouches.copy();
			FTouchList remaining = this.touches.copy();
			// remaining is the touch list after this frame's moves and ends, which is the state
			// the release event reports.
			for ( FTouch touch : this.movedTouches.list() ) {
				remaining.update(touch);
			}
			for ( FTouch touch : this.endedTouches.list() ) {
				remaining.remove(touch);
			}
			FTouchEvent release = new FTouchEvent(this.ctrlDown, this.ctrlDownSecond, this.ctrlDownThird,
					this.ctrlDownFourth, ended, remaining);
			if ( this.endedTouches.size() > 0 ) {
				if ( this.dragStarted ) {
					// We might have a completed drag gesture if we got move events
					if ( this.activeDrag != null ) {
						// Cleared before the callback, so getActiveDrag returns null during the
						// release.
						HandDrag drag = this.activeDrag;
						this.activeDrag = null;
						drag.surfaceReleased(release);
					}
				}
				// Possibly take a surface clicked event if we do not have a drag gesture at hand
				else if ( this.lastEvent != null ) {
					// this.touches still contains the ended touches, because they are removed only
					// at the end of update. A one-finger tap therefore counts 1.
					int count = this.touches.size();
					ArrayList<HandGesture> interfaces = this.getGestures();
					for ( HandGesture action : interfaces ) {
						if ( !action.isActive() ) {
							continue;
						}
						// Check if the touch count matches
						if ( action.getTouchCount() != count ) {
							continue;
						}
						if ( !(action instanceof HandClick) ) {
							continue;
						}
						HandClick click = ( HandClick ) action;
						// The click is judged on the last touchStart event, not on the release.
						if ( click.acceptsPress(this.lastEvent) ) {
							click.surfaceClicked(this.lastEvent);
							break;
						}
					}
				}
				// Drag state resets on any frame with ended touches, even if other touches stay
				// down.
				this.lastEvent = null;
				this.dragStarted = false;
				this.activeDrag = null;
			}
			// Abort all drag gestures when no touches are left
			if ( this.touches.size() == 0 ) {
				// With no touches down, this aborts every drag gesture on each frame, because the
				// list is checked before this frame's ended touches are removed. Iterating a copy
				// lets abort change the gesture list without disturbing the loop.
				for ( HandGesture act : this.getGestures().toArray(new HandGesture[0]) ) {
					if ( act instanceof HandDrag ) {
						act.abort();
					}
				}
			}
		}
		catch ( Exception exception ) {
			// Errors are logged and swallowed, so the bookkeeping below always runs and the touch
			// lists stay in step with the events.
			Message.printError("TouchController", exception, "Error processing gesture touch event.");
		}
		// Apply the collected touch changes to the touch list
		for ( FTouch touch : this.movedTouches.list() ) {
			// Moves are applied before removals, so a touch that moved and ended in the same frame
			// is removed.
			this.touches.update(touch);
		}
		for ( FTouch touch : this.endedTouches.list() ) {
			this.touches.remove(touch);
		}
		// Both buffers are emptied every frame, so each move or end is processed exactly once.
		this.movedTouches.clear();
		this.endedTouches.clear();
	}
}
