package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Viewport edit function that selects annotation objects by clicking. Repeated clicks on the same
 * overlapping objects step through them, and shift adds the hits to the current selection.
 */
public final class SelectObjectFunction extends AbstractFunction implements UsesHandleBoxes, ToolAction.Listener,
		MouseListener
{
	/**
	 * Narrows hit-test results before they are selected or cycled. It is applied to both the
	 * small-box and large-box results.
	 */
	public interface Filter
	{
		ObjectReference[] filterSelection(ObjectReference[] references);
	}

	public static final String NAME = "Select Annotation Object";

	private AnnotationFunctionContext annotationFunctions;

	private ToolAction startAction;

	private JButton button;

	private Cursor activeCursor;

	private boolean listenerAdded;

	private Filter filter;

	/**
	 * Keeps track of the last selection.
	 */
	private ObjectReference[] lastSelection;

	/**
	 * The currently selected index.
	 */
	private int cycleIndex;

	public SelectObjectFunction(AnnotationFunctionContext annotationFunctions)
	{
		super();

		this.annotationFunctions = annotationFunctions;
		startAction = ToolActionFactory.create("annotationeditor_select_object", "uif.annotationeditor.select.object",
				"Select", "Select an annotation object", this);
		button = startAction.createButton(false, true, true);
		button.setBorderPainted(true);
		button.setMargin(new Insets(0, 0, 0, 0));

		activeCursor = CursorFactory.create("uif.annotationcursor");
	}

	public final ToolAction getStartAction()
	{
		return startAction;
	}

	public final AnnotationFunctionContext getAnnotationFunctions()
	{
		return annotationFunctions;
	}

	public final JButton getButton()
	{
		return button;
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.I_ViewportFunction#getName()
	 */
	@Override
	public final String getName()
	{
		return NAME;
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.I_ViewportFunction#getDisplayName()
	 */
	@Override
	public final String getDisplayName()
	{
		return getName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.I_ViewportFunction#getDisplayIcon()
	 */
	@Override
	public final Image getDisplayIcon()
	{
		return getDisplayIcon(startAction);
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.I_ViewportFunction#getGroup()
	 */
	@Override
	public final ViewportFunctionGroup getGroup()
	{
		return annotationFunctions;
	}

	public final boolean isSelectFunction()
	{
		return false;
	}

	public final boolean isEditFunction()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.I_ViewportFunction#setEnabled(boolean)
	 */
	@Override
	public final void setEnabled(boolean enabled)
	{
		startAction.setEnabled(enabled);
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.I_ViewportFunction#modifyLayerList(com.torvibex.orbit.core.render.layer.LayerList)
	 */
	@Override
	public final void modifyLayerList(LayerList list)
	{
		annotationFunctions.getRenderer().modifyLayerList(list);
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.I_ViewportFunction#getHiddenObjects()
	 */
	@Override
	public final ObjectReference[] getHiddenObjects()
	{
		return annotationFunctions.getRenderer().getHiddenObjects();
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.tool.action.ToolAction.Listener#actionPerformed(com.torvibex.tool.action.ToolAction)
	 */
	public final void actionPerformed(ToolAction action)
	{
		if (action == startAction)
		{
			// Activating this function also switches the handle boxes to resize mode and repaints,
			// so the handles show at once.
			annotationFunctions.getManager().setActiveFunction(this);
			annotationFunctions.getHandleBoxManager().setMode("ResizeMode");

			// repaint the viewport
			//
			annotationFunctions.getManager().getViewportComponent().getComponent().repaint();

			// add mouselistener once
			//
			if (!listenerAdded)
			{
				// Registering only once keeps repeated activations from stacking listeners, each
				// of which would run clicked on every click.
				I_ViewportComponent viewportComponent = annotationFunctions.getManager().getViewportComponent();
				viewportComponent.getComponent().addMouseListener(this);
				listenerAdded = true;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.I_ViewportFunction#getActiveCursor()
	 */
	@Override
	public final Cursor getActiveCursor()
	{
		return activeCursor;
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.I_ViewportFunction#setActiveCursor(java.awt.Cursor)
	 */
	@Override
	public final void setActiveCursor(Cursor cursor)
	{
		activeCursor = cursor;
	}

	/**
	 * Converts the screen x,y location into a spatial bounding box, that can be used by the data renderer to find
	 * objects.
	 * 
	 * @param x
	 * @param y
	 * @param size
	 * @return
	 */
	private SpatialBounds screenBounds(int x, int y, int size)
	{
		Point2D.Double point;
		// Returns null when the screen point has no system coordinate.
		if ((point = annotationFunctions.getManager().getTransformManager().toSystem(x, y)) == null)
			return null;
		double px = annotationFunctions.getManager().getTransformManager().toSystemSize(size);
		// The box is centred on the click and reaches size pixels, converted to system units, each
		// way. A size of 5 gives a square 10 screen pixels across.
		return SpatialBounds.fromXY(point.x - px, point.y - px, point.x + px, point.y + px);
	}

	private ObjectReference[] applyFilter(ObjectReference[] references)
	{
		// Without a filter all hits pass through unchanged.
		if (filter == null)
			return references;
		else
			return filter.filterSelection(references);
	}

	public final Filter getFilter()
	{
		return filter;
	}

	public final void setFilter(Filter filter)
	{
		this.filter = filter;
	}

	public final void clicked(int x, int y, boolean controlDown, boolean shiftDown, boolean altDown)
	{
		// look at small box first for the click.
		SpatialBounds bounds;
		ObjectReference[] references;

		// Hit test with a 1-pixel box first and widen to 5 pixels only when the filtered result is
		// empty, so a precise hit wins over nearby objects.
		if ((bounds = screenBounds(x, y, 1)) == null)
			references = null;
		else if ((references = applyFilter(annotationFunctions.getRenderer().findObjects(bounds))).length == 0)
		{
			// If none was found try the bigger box
			bounds = screenBounds(x, y, 5);
			references = applyFilter(annotationFunctions.getRenderer().findObjects(bounds));
		}

		// If shift is down add to selection
		if (shiftDown)
		{
			// Shift adds the hits to the existing selection and does nothing when nothing is
			// selected or the point has no system coordinate. The cycle state is left unchanged.
			SelectedAnnotation selection;
			if ((selection = annotationFunctions.getSelectedObject()) == null || references == null)
				return;

			selection.addObjects(annotationFunctions.getCurrentDataSet().getObjects(references));
			annotationFunctions.setSelectedObject(selection);
		}
		else
		{
			if (references == null || references.length == 0)
			{
				// Clicked on nothing so deselect all
				annotationFunctions.clearSelectedObject();
			}
			else
			{
				// If the last selection is not null and has the same length as the current selection, check whether
				// all the elements contained in the new selection also are found in the last selection.
				// In that case the cycle index is incremented.
				//
				// This will enable the user to cycle through the selected objects by keep clicking.
				//
				if (lastSelection != null && references != null
						&& lastSelection.length == references.length
						&& ObjectReference.equals(references, lastSelection))
				{
					// increase the cycle index.
					cycleIndex++;
					// Clicking again on the same set of objects moves to the next one. With three
					// hits the index goes 0, 1, 2, 0.
					if (cycleIndex >= lastSelection.length)
						cycleIndex = 0;
				}
				else
				{
					// element was found, but the set is different from last
					lastSelection = references;
					// A different hit set becomes the one compared against on the next click, and
					// cycling restarts at its first element.
					cycleIndex = 0;
				}

				// lastSelection is either the set just found or an equal set of the same length,
				// so cycleIndex is within its bounds here.
				ObjectReference reference = lastSelection[cycleIndex];

				// select the object (replaces the previous selection)
				final SpatialInformationObject object = annotationFunctions.getCurrentDataSet().getObject(reference);
				annotationFunctions.setSelectedObject(object);

				// if a Note was selected
				final SelectedAnnotation objects = annotationFunctions.getSelectedObject();
				// Only a single selected object is checked. The note editor opens when its
				// annotation type is 102.
				if (objects != null && objects.getObjects().length == 1)
				{
					SpatialInformationObject obj = objects.getObjects()[0];
					int type = Annotations.getType(obj);
					if (type == 102)
					{
						annotationFunctions.editNote(obj);
					}
				}

			}
		}
		annotationFunctions.getManager().getViewportComponent().getComponent().repaint();
	}

	public final void clicked(int x, int y)
	{
		// A plain click with no modifiers, which replaces the selection.
		clicked(x, y, false, false, false);
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseEntered(MouseEvent event)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseExited(MouseEvent event)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mousePressed(MouseEvent event)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseReleased(MouseEvent event)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseClicked(MouseEvent event)
	{
		// The listener stays attached after another function becomes active, so clicks are ignored
		// unless this function is the active one.
		if (annotationFunctions.getManager().getActiveFunction() != this)
			return;

		clicked(event.getX(), event.getY(), event.isControlDown(), event.isShiftDown(), event.isAltDown());
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.viewport.I_ViewportFunction#deactivate()
	 */
	@Override
	public final void deactivate()
	{
	}

	public final boolean addToContextMenu(JPopupMenu menu)
	{
		return false;
	}
}
