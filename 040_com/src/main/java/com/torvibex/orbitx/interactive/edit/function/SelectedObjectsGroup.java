package com.torvibex.orbitx.interactive.edit.function;

import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.style.LineStyle;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.edit.function.object.MoveResizeFunction;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandledObject;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateList;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Group which contains the selected objects of the current editor. It is
 * handled by a handle-box to move or resize the selected objects.
 * 
 */
public final class SelectedObjectsGroup implements HandledObject {
	/**
	 * Current editor
	 */
	private DataSetEditor editor;
	
	/**
	 * Group of the selected objects
	 */
	private ObjectList objectList;
	
	/**
	 * Default mouse click flag
	 */
	private boolean defaultMouseClick;

	/**
	 * This object represents a selected symbol
	 */
	private SelectedSymbol selectedSymbol;	
	
	/**
	 * Interface for the group. Used to create the handle box
	 */
	public interface Behavior {
		public HandleBox createHandleBox(final SelectedObjectsGroup group, Rectangle2D.Double bounds);
	}

	/**
	 * Default constructor
	 * @param editor : editor associated to the group
	 */
	public SelectedObjectsGroup (final DataSetEditor editor, final ObjectList list) {
		// The editor is required. The list may be null, in which case the editor's selection is
		// used.
		if(editor == null) {
			throw new IllegalArgumentException("SelectedObjectsGroup : Editor is null");
		}
		this.editor = editor;
		this.objectList = list;
		
		//If it missed, we initiate it with all the selected objects
		if (this.objectList == null)
			this.objectList = editor.getSelectedObjects();
		
		// The default click is off until setDefaultMouseClick(true) is called.
		defaultMouseClick = false;
		
		//Initiates the selected symbol object
		selectedSymbol = new SelectedSymbol(editor, this.objectList);
	}
	
	/**
	 * Constructor with a null list (all the selected objects)
	 * @param editor
	 */
	public SelectedObjectsGroup (final DataSetEditor editor) {
		this(editor, null);
	}
	
	/**
	 * Getter for the editor
	 */
	public final DataSetEditor getEditor () {
		return editor;
	}
	
	/**
	 * Getter for the selected symbol object
	 */
	public final SelectedSymbol getSelectedSymbol () {
		return selectedSymbol;
	}	

	/**
	 * Compute the view bounds of the selected object, as a combination of the
	 * reference objects' view bounds.
	 */
	static Rectangle2D.Double computeViewBounds(final DataSetEditor editor, final ObjectList list) {
		// The bounds accumulate over every object in the list. An empty list leaves them invalid,
		// so the method returns null.
		SpatialBounds spatialBounds = new SpatialBounds();
		
		// Compute a spatial window.
		ViewDefinition viewDefinition = editor.getUIManager().getViewport().getViewDefinition();		
		// The scale is read once, so the bounds reflect the zoom at the time of the call.
		double inverseScale = viewDefinition.getInverseScale();
		
		// An exception from one object stops the loop and is only logged. Bounds gathered before
		// it are still returned.
		try {
			//1. We make a loop into the selected objects
			ObjectWrapper[] wrappers = list.list();
			for (int index = 0; index < wrappers.length; index++) {
				//2. We get the most current transformation
				CoordinateTransform xform = editor.getTransformManager().getViewTransform(wrappers[index].getDataSet());
				
				//3. We get the object's view bounds in the coordinate definition
				RenderBounds viewBounds = wrappers[index].getRenderBounds(viewDefinition);
				// Render bounds come in data-set coordinates and are converted per object, because
				// each data set has its own view transform.
				viewBounds = ViewTransform.dataSetToViewRenderBounds(viewBounds, xform);
				spatialBounds.add(viewBounds.getSpatialBounds(inverseScale));
			}
		} 
		catch (Exception exception) {
			Message.printError("SelectedObjectsGroup", exception,
				"Error while getting object bounds");
		}
		if (!spatialBounds.isValid()) {
			return null;
		}
		else {
			// View-space bounds are converted to component (pixel) space for the handle box.
			return editor.getTransformManager().toComponent(spatialBounds);
		}
	}
	
	/**
	 * Method which returns a new handle box for the select list.
	 * The method 'createHandleBox(...)' from the interface 'Behavior'
	 * is called
	 */
	public final HandleBox createHandleBox(final Object behavior) {
		//1. Compute the bounds
		Rectangle2D.Double bounds = computeViewBounds(editor, objectList);
		
		// With no valid bounds there is no handle box, so callers must handle null.
		if (bounds == null) {
			return null;
		}
		
		//2. Cast to the behaviour interface
		Behavior bh = (Behavior) behavior;
		
		//3. If there are no behaviour, we exit the method
		if (bh == null) {
			// A null behavior yields no handle box. A non-null object that is not a Behavior
			// throws ClassCastException at the cast above.
			return null;
		}
		
		//4. Otherwise, we call the interface
		return bh.createHandleBox(this, bounds);
	}

	/**
	 * Get the target objects. A series of filters are applied to limit which
	 * actual selected objects are used.
	 */
	private ObjectWrapper[] getTargetObjects() {
		//1. Get the list of all the wrapped objects
		ObjectWrapper[] wrappers = objectList.list();

		//2. Check whether the active function is a move/resize function
		ViewportFunction func = editor.getFunctionManager().getActiveFunction();

		// Narrowing to the active object happens only under a MoveResizeFunction, and only the
		// first current event's CTRL state is checked.
		if (func instanceof MoveResizeFunction) {
			//Get the list of current events which are in the handle-box 
			HandleBoxManager boxManager = func.getGroup().getHandleBoxManager();
			HandleEvent[] events = boxManager.getCurrentEvents();
			
			//If the first event is CTRL down, we take the active object only
			if (events != null && events.length != 0) {
				if (events[0].isControlDown()) {
					//Active object of the selected points
					ObjectWrapper active = objectList.getActiveObject();
					// Without an active object, the whole list stays the target.
					if (active != null) {
						wrappers = new ObjectWrapper[]{active};
					}					
				}				
			}
		}
		
		return wrappers;
	}

	/**
	 * Draw a preview of the object as it moves - used for edit handles.
	 */
	public final void drawPreview(final Graphics2D graphics) {
		//Keep the current transform
		AffineTransform oldTransform = graphics.getTransform();
		
		// The catch swallows exceptions, so the transform restore after it still runs.
		try {
			//1. Project from the system space to the component space
			graphics.transform(editor.getTransformManager().getSystemToComponent());
			
			//2. Draw the group of objects in the ViewGraphics
			//Get the line width with the stroke for the hair-line
			ViewGraphics viewGraphics = new ViewGraphics(graphics);			
			// The hairline width is taken after the system-to-component transform is applied, so
			// the stroke matches the current scale.
			double lineWidth = LineStyle.getHairlineWidth(viewGraphics);
			
			//Sets the current stroke to the graphics
			graphics.setStroke(new BasicStroke((float)lineWidth));

			//4. Get the objects which have to draw preview
			ObjectWrapper[] wrappers = getTargetObjects();
			SpatialObject spatialObject;
			
			//5. Loop on the targets objects
			for (int i = 0; i < wrappers.length; i++) {
				SpatialInformationObject object = editor.getTransformManager().getViewObject(wrappers[i]);
				
				//6. We get the spatial object of the data set. For now, it is only SpatialPath
				spatialObject = object.getSpatialObject();
				
				//7. Draw the geometry based on the spatial object
				SPath currentPath = null;
				// Only SpatialPath geometry is previewed. Other spatial object types are skipped
				// without error.
				if (spatialObject instanceof SpatialPath) {
					SpatialPath spatialPath = (SpatialPath) spatialObject;
					currentPath = spatialPath.getPath();
				}
				
				//8. If it exists, we draw the path
				if (currentPath != null) {
					graphics.draw(currentPath);
				}
			}
		
		} catch (Exception exception) {
			Message.printError("SelectedObjectsGroup", exception,
				"Error while getting object bounds");
		}
			
		//Get back to the initial transform
		graphics.setTransform(oldTransform);
	}

	/**
	 * Helper method which determines if the specified object reference is
	 * within a set of object wrappers.
	 */
	private static boolean containsReference(final ObjectWrapper[] wrappers, final ObjectReference reference) {
		for (int index = 0; index < wrappers.length; index++) {
			// Identity is decided by same() on references, not by equals().
			if (wrappers[index].getReference().same(reference)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Move the spatial objects by the move vector, applied between the
	 * view-to-data-set transforms of each object.
	 */
	public final void moveSpatialObjects(final MoveVector moveVector) throws Exception {
		//1. Get the target objects
		ObjectWrapper[] wrappers = getTargetObjects();
		
		//2. Create transaction
		Transaction transaction = new Transaction(editor, "Move Objects");
		// The finally block cancels on every path, even after a successful commit. Exceptions
		// propagate to the caller.
		try	{
			Message.print("SelectedObjectsGroup", "Applying move " + moveVector);
			
			//3. Get the list of spatial objects
			UpdateList updateList = transaction.getUpdateList();
			
			//4. Get the update object. We check first if there are object to update
			UpdateObject updateEntry;
			// The loop walks the transaction's update list, not the targets. A target missing from
			// that list is not moved.
			for (int index = 0; index < updateList.size(); index++) {
				updateEntry = updateList.get(index);
				// The view-to-data transform with false, then the move, then the same transform
				// with true must stay in this order, so that the move happens in data-set
				// coordinates.
				if (containsReference(wrappers, updateEntry.getReference())) {
					//5. Get the target transform & system for the current entry
					CoordinateTransform xform = editor.getTransformManager().getViewTransform(updateEntry.getDataSet());
					
					//6. Transform from the view to the data set
					updateEntry.getUpdateableObject().transform(xform, false);
					
					//7. Apply the move vector to the spatial object
					moveVector.move(updateEntry.getUpdateableObject().getSpatialObject());
					
					//8. Transform from the data to the view set
					updateEntry.getUpdateableObject().transform(xform, true);
					
					//9. Set the update list
					updateEntry.setUpdated();					
				}
			}
			//9. We commit the transaction
			transaction.commit();
		} finally {
			//We cancel the transaction
			transaction.cancel();
		}
	}

	/**
	 * Transform the spatial objects, using a coordinate transform from the
	 * view coordinate space to the data set coordinate space.
	 */
	public final void transformSpatialObjects(final CoordinateTransform xform) throws Exception {
		//1. Get the target objects
		ObjectWrapper[] wrappers = getTargetObjects();
		
		//2. Create transaction
		Transaction transaction = new Transaction(editor, "Transformed Objects");
		try	{
			Message.print("SelectedObjectsGroup", "Applying transform " + xform);
			
			//3. Get the list of spatial objects
			UpdateList updateList = transaction.getUpdateList();
			
			//4. Get the update object. We check first if there are object to update
			UpdateObject updateEntry;
			// This uses the same bracket as moveSpatialObjects: convert to data set, apply xform,
			// convert back. Reordering these steps would apply xform in the wrong space.
			for (int index = 0; index < updateList.size(); index++) {
				updateEntry = updateList.get(index);
				if (containsReference(wrappers, updateEntry.getReference())) {
					//5. Get the target transform & system for the current entry
					CoordinateTransform viewDataSetXform = editor.getTransformManager().getViewTransform(updateEntry.getDataSet());
					
					//6. Transform from the view to the data set
					updateEntry.getUpdateableObject().transform(viewDataSetXform, false);
					
					//7. Apply the transform to the spatial object
					updateEntry.getUpdateableObject().getSpatialObject().transform(xform, false);
					
					//8. Transform from the data to the view set
					updateEntry.getUpdateableObject().transform(viewDataSetXform, true);
					
					//9. Set the update list
					updateEntry.setUpdated();					
				}
			}
			//9. We commit the transaction
			transaction.commit();
		} 
		finally {
			//We cancel the transaction
			transaction.cancel();
		}
	}
	
	/**
	 * Move the selected objects.
	 * @param moveVector
	 *      The move vector defines the amounts by which sides have moved.
	 */
	@Override
	public final void transform(final AffineTransform transform, final MoveVector[] moveVector) {
		try
		{
			CoordinateTransform xform;
			AffineTransform resizeXform = new AffineTransform();
			// concatenate post-multiplies, so a point goes system to component, then through
			// transform, then back to system. For example, a 10-pixel translate becomes a move of
			// 10 pixels' worth of system units at the current zoom.
			resizeXform.concatenate(editor.getTransformManager().getComponentToSystem());
			resizeXform.concatenate(transform);
			resizeXform.concatenate(editor.getTransformManager().getSystemToComponent());
			
			xform = AffineTransform2D.fromAffineTransform(resizeXform, MoveVector.asCoordinateVector(moveVector));
			transformSpatialObjects(xform);
		}
		catch (Exception exception) {
			// Failures are logged, not rethrown, so the caller cannot tell whether the objects
			// moved.
			Message.printError("SelectedObjectsGroup", exception, "Error while moving objects");
		}
	}
	
	/**
	 * Releases the editor reference
	 */
	public final void dispose() {
		// After dispose, any method that uses the editor throws NullPointerException.
		editor = null;
	}
	
	/**
	 * Getters/Setters for the default mouse click flag
	 */
	public final boolean defaultMouseClick() {
		return defaultMouseClick;
	}
	
	public final void setDefaultMouseClick(final boolean flag) {
		defaultMouseClick = flag;
	}
	
}
