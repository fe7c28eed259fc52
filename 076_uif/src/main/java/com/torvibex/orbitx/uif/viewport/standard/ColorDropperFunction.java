package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

/**
 * The Color picker is an Orbit GIS Viewport function that allows a user to select a color displayed in a map view.
 * 
 */
public final class ColorDropperFunction extends AbstractFunction implements
		ViewportFunction, ToolAction.Listener, MouseListener {

	/** The name of this function. */
	public static final String NAME = "ColorDropper";

	/** The group in which this function is included. */
	private ViewportFunctionGroup group;

	/** The viewport component on which this function will act. */
	private I_ViewportComponent component;

	/** The action. */
	private ToolAction action;
	
	/** The cursor. */
	private Cursor cursor;
	
	/** The robot. */
	private Robot robot;
	
	/** A list of listeners that want to know when colors are picked. */
	private List<Listener> listeners;

	/**
	 * Receivers of picked colors. addListener keeps them to one at a time, and removeListener
	 * notifies each one through removed().
	 */
	public interface Listener {
		/**
		 * Fired when a color has been picked.
		 * 
		 * @param color
		 *            color that has been selected.
		 */
		void colorPicked(Color color);

		/**
		 * Method called when the listener is removed from the Color picker
		 * tool.
		 */
		void removed();
	}

	/**
	 * Registers in the designated group.
	 * 
	 * @param group
	 *            the ViewportFunctionGroup containing this function.
	 * @param component
	 *            the ViewportComponent on which to act.
	 */
	public ColorDropperFunction(ViewportFunctionGroup group,
			I_ViewportComponent component) {
		this.group = group;
		this.component = component;
		this.cursor = CursorFactory.create("uif.legend.colorpicker.cursor");
		this.action = ToolActionFactory.create("", "uif.legend.colorpicker",	this);
		// Registering the action with the keyboard manager lets its shortcut activate this
		// function.
		this.group.getManager().getKeyboardManager().add(action);
	}

	/**
	 * Gets the action.
	 * 
	 * @return the action used by this tool.
	 */
	public final ToolAction getAction() {
		return this.action;
	}

	/**
	 * Sets the function as the active one.
	 * 
	 * @param listener
	 *            the object that wants to know when a color is picked.
	 */
	public final void setActive(Listener listener) {
		this.group.getManager().setActiveFunction(this);
		// A null listener only activates the function and leaves the current listeners in place.
		if (listener != null) {
			this.addListener(listener);
		}
	}

	/**
	 * Adds a new object to the list of listeners that want to know when a color
	 * has been picked.
	 * 
	 * @param listener
	 *            the object that wants to know when a color is picked.
	 */
	public final void addListener(Listener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList<Listener>();
		}

		// just add one listener.
		for (int i = 0; i < this.listeners.size(); i++) {
			// Each listener removed here is told through removed() before the new one is added.
			this.removeListener(this.listeners.get(i));
		}

		this.listeners.add(listener);
	}

	/**
	 * Removes a listener from the list of listeners that want to know when a
	 * color is picked.
	 * 
	 * @param listener
	 *            the object that wants to know when a color is picked.
	 */
	public final void removeListener(Listener listener) {
		if (this.listeners == null) {
			return;
		}
		// removed() is called even when the listener is not in the list, so the listener must not
		// be null.
		listener.removed();
		this.listeners.remove(listener);
	}

	/**
	 * Returns true if the object is a listener of the color picker.
	 * 
	 * @param listener
	 *            the object to find in the list of listeners.
	 * @return true if the object is a listener, otherwise, false.
	 */
	public final boolean isListener(Listener listener) {
		if (this.listeners == null) {
			return false;
		}

		if (this.listeners.indexOf(listener) != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the group.
	 */
	public final ViewportFunctionGroup getGroup() {
		return this.group;
	}

	/**
	 * Gets the name of the function.
	 */
	public final String getName() {
		return NAME;
	}

	/**
	 * Gets the displayed name.
	 */
	public final String getDisplayName() {
		return this.action.getLabel();
	}

	/**
	 * Gets the display icon.
	 */
	public final Image getDisplayIcon() {
		return getDisplayIcon(this.action);
	}

	/**
	 * Returns the active cursor.
	 */
	public final Cursor getActiveCursor() {
		if (this.cursor != null) {
			return this.cursor;
		}
		// The crosshair is used only when the factory returned no cursor.
		return Cursor.getPredefinedCursor(java.awt.Cursor.CROSSHAIR_CURSOR);
	}


	/**
	 * Sets the enabled state.
	 */
	public final void setEnabled(boolean enabled) {
		this.action.setEnabled(enabled);
	}
	

	
	/**
	 * Activates the function.
	 */
	public final void activate() {
		super.activate();
		// Mouse clicks are heard only between activate and deactivate.
		component.getComponent().addMouseListener(this);
	}

	/**
	 * Releases any listener.
	 */
	public final void deactivate() {
		component.getComponent().removeMouseListener(this);
	}

	/**
	 * Releases all resources and listeners.
	 */
	public final void close() {
	}

	/**
	 * Listener implementation.
	 */
	public final void actionPerformed(ToolAction action) {
		if (action == this.action) {
			this.group.getManager().setActiveFunction(this);
		}
	}
	
	/**
	 * Returns the color of the pixel at the given point relative to the screen
	 * (absolute position).
	 * 
	 * @param x
	 *            x component of the pixel coordinate relative to the screen.
	 * @param y
	 *            y component of the pixel coordinate relative to the screen.
	 * @return the color of the pixel at the given point.
	 */
	private Color getScreenColor(int x, int y) {
		Color color = null;
		try {
			// The Robot is created on the first pick and reused for later ones.
			if (robot == null) {
				robot = new Robot();
			}
			color = robot.getPixelColor(x, y);
		} catch (AWTException ex) {
			Message.printError("ColorDropperFunction", ex,
					"Error while getting color of pixel on screen using Robot class.");
			// If the Robot cannot be created, gray is reported, so listeners still receive a
			// color.
			color = Color.gray;
		}
		return color;
	}

	/**
	 * MouseListener-MouseClicked implementation.
	 * 
	 * @param evt
	 *            the event that fired the mouseClicked.
	 */
	public final void mouseClicked(MouseEvent evt) {
		// Clicks are ignored unless this is the active function, and only the primary button
		// picks.
		if (!this.group.getManager().isActiveFunction(this)) {
			return;
		}
		if(evt.getButton()!=MouseEvent.BUTTON1){
			return;
		}
		Component comp = (Component) evt.getSource();
		// Robot reads screen pixels, so the click is shifted by the component's screen position.
		// E.g. a component at (100, 50) clicked at (10, 20) samples (110, 70).
		Point locationScreen = comp.getLocationOnScreen();
		double xSource = locationScreen.getX() + evt.getX();
		double ySource = locationScreen.getY() + evt.getY();
		int xSourceRound = (int) Math.round(xSource);
		int ySourceRound = (int) Math.round(ySource);
		Color selcolor = this.getScreenColor(xSourceRound, ySourceRound);
		fireColorSelected(selcolor);
	}

	/**
	 * Fires the new selected color to all listeners.
	 * 
	 * @param color
	 *            the new selected color.
	 */
	public final void fireColorSelected(Color color) {
		// With no listener ever added, a picked color is dropped.
		if (this.listeners == null) {
			return;
		}
		for (int i = 0; i < this.listeners.size(); i++) {
			Listener listener = this.listeners.get(i);
			listener.colorPicked(color);
		}
	}

	/**
	 * MouseListener-MouseEntered implementation.
	 * 
	 * @param evt
	 *            the event that fired the mouseEntered.
	 */
	public final void mouseEntered(MouseEvent evt) {
	}

	/**
	 * MouseListener-MouseExited implementation.
	 * 
	 * @param evt
	 *            the event that fired the mouseExited.
	 */
	public final void mouseExited(MouseEvent evt) {
	}

	/**
	 * MouseListener-MousePressed implementation.
	 * 
	 * @param evt
	 *            the event that fired the mousePressed.
	 */
	public final void mousePressed(MouseEvent evt) {
	}

	/**
	 * MouseListener-Released implementation.
	 * 
	 * @param evt
	 *            the event that fired the mouseReleased.
	 */
	public final void mouseReleased(MouseEvent evt) {
	}
}
