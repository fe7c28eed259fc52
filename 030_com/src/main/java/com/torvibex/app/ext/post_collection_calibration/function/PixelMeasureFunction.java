package com.torvibex.app.ext.post_collection_calibration.function;

import com.torvibex.app.ext.post_collection_calibration.model.CalibrationViewer;
import com.torvibex.orbitx.uif.viewer.functions.GestureZoomWheel;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Measure tool for a calibration viewer. It swaps in its own mouse gestures on activation and
 * passes picked pixel points to the viewer.
 */
public final class PixelMeasureFunction extends AbstractFunction implements ToolAction.Listener
{
	public static final String NAME = "PixelMeasureFunction";

	private CalibrationViewer viewer;

	private ToolAction measureAction;

	private GestureMoveXY moveXYGesture;
	private GestureMoveZ moveZGesture;
	private GestureRotate rotateGesture;
	private GestureZoomWheel zoomGesture;
	private GestureClick clickGesture;
	private Cursor cursor;

	public PixelMeasureFunction(CalibrationViewer viewer)
	{
		this.viewer = viewer;

		// All gestures share the same viewer and report back to this function.
		moveXYGesture = new GestureMoveXY(this.viewer.getViewer(), this);
		moveZGesture = new GestureMoveZ(this.viewer.getViewer(), this);
		rotateGesture = new GestureRotate(this.viewer.getViewer(), this);
		zoomGesture = new GestureZoomWheel(this.viewer.getViewer(), this);
		clickGesture = new GestureClick(this.viewer.getViewer(), this);

		measureAction = ToolAction.create("", "", Settings.getLanguage("post_collection_calibration.function.pixel_measure", "Measure Pixel"), null,
				this);

		cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	/**
	 * Gets the name for this function
	 */
	public String getName()
	{
		return NAME;
	}

	/**
	 * Gets the display name of this function. This information may be used to show a message to a user upon activation.
	 */
	public String getDisplayName()
	{
		// Returns the internal NAME, not the localized button label.
		return getName();
	}

	/**
	 * Gets the icon to be used for activating this function.
	 */
	public Image getDisplayIcon()
	{
		return getDisplayIcon(measureAction);
	}

	/**
	 * Add the buttons for this function to the given toolbar.
	 * 
	 * @param bar
	 */
	public void addToToolBar(JToolBar bar)
	{
		bar.add(measureAction.createButton());
	}

	/**
	 * Add the buttons for this function to the given toolbar.
	 * 
	 * @param pane
	 * @param index
	 */
	public void addToToolBar(JPanel pane, int index)
	{
		pane.add(measureAction.createButton(), HorizontalLayout.place(index));
	}

	@Override
	public void addToPopup(JPopupMenu popup)
	{

	}

	/**
	 * Sets whether this function is enabled.
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled)
	{

	}

	/**
	 * Activates this function
	 */
	public void activate()
	{

		MouseController controller = viewer.getViewer().getViewComponent().getMouseController();

		// Drops the previous function's gestures so that only the ones registered below stay live.
		controller.clearGestures();
		// Adding the default function's hotspot click/hover gestures
		ViewportFunction function = viewer.getViewer().getDefaultFunction();
		// Only hotspot click and hover are borrowed from a PanFunction3D default. With any other
		// default function, only this function's own gestures are registered.
		if (function instanceof PanFunction3D)
		{
			PanFunction3D panFunction = ((PanFunction3D) function);
			MouseGesture[] gestures = panFunction.getBasicGestures();
			for (int i = 0; i < gestures.length; i++)
			{
				MouseGesture gesture = gestures[i];
				String name = gesture.getName();
				if (name.equals("HotspotClick"))
					controller.addGesture(gesture);
				if (name.equals("HotspotHover"))
					controller.addGesture(gesture);

			}
		}

		// Registered after the hotspot gestures and before the context menu and the navigation
		// gestures. This order is kept on every activation.
		controller.addGesture(clickGesture);

		// Adding contextMenu to default function gestures
		if (function instanceof PanFunction3D)
		{
			PanFunction3D panFunction = ((PanFunction3D) function);
			MouseGesture[] gestures = panFunction.getBasicGestures();
			for (int i = 0; i < gestures.length; i++)
			{
				MouseGesture gesture = gestures[i];
				String name = gesture.getName();
				if (name.equals("ContextMenu"))
					controller.addGesture(gesture);
			}
		}
		controller.addGesture(moveXYGesture);
		controller.addGesture(moveZGesture);
		controller.addGesture(rotateGesture);
		controller.addGesture(zoomGesture);

		viewer.getViewer().getViewCursor().clear();
	}

	public boolean isActive()
	{
		// Identity check: true only when this exact instance is the viewer's active function.
		if (viewer.getViewer().getActiveFunction() == this)
			return true;
		return false;
	}

	/**
	 * Gets the cursor to display for this function when it is activated.
	 */
	public Cursor getActiveCursor()
	{
		return cursor;
	}

	/**
	 * Invoked when an action occurs.
	 * 
	 * @param action
	 */
	public void actionPerformed(ToolAction action)
	{
		if (action == measureAction)
		{
			// Activation goes through the function manager rather than calling activate()
			// directly.
			viewer.getViewer().getViewFunctionManager().setActiveFunction(this);
		}

	}

	/**
	 * Gets the default cursor for this function. The default cursor will be the one displayed when this function is not in an active drawing state.
	 */
	public Cursor getDefaultCursor()
	{
		return cursor;
	}

	/**
	 * Sets the default cursor for this function.
	 * 
	 * @param cursor
	 */
	public void setDefaultCursor(Cursor cursor)
	{
		// Reference comparison, so passing the same Cursor object does not reset the view cursor.
		boolean changed = cursor != this.cursor;
		this.cursor = cursor;
		if (changed)
		{
			viewer.getViewer().getViewComponent().resetCursor();
		}
	}

	public void savePixelCoordinate(Point point)
	{
		viewer.savePixelCoordinate(point);
	}
}
