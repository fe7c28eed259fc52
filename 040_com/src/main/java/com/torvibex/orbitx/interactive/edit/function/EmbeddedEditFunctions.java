package com.torvibex.orbitx.interactive.edit.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbitx.interactive.edit.function.point.RemovePointFunction;
import com.torvibex.orbitx.interactive.support.render.Line2DRenderer;
import com.torvibex.orbitx.interactive.support.render.RenderManager;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.layout.ItemHolder;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Context shared by one group of viewport functions. The constructor builds the handle box, snap
 * list, render manager and selected-objects group, and wires them together.
 */
public class EmbeddedEditFunctions implements EditFunctionContext {
	/**
	 * Group manager
	 */
	private ViewportFunctionManager functionManager;
	
	/**
	 * Functions group name
	 */
	private String name;
	
	/**
	 * Editor which use the function group
	 */
	private DataSetEditor dataSetEditor;
	
	/**
	 * Functions which belongs to the group
	 */
	private ArrayList<ViewportFunction> functions;	
	
	/**
	 * Handle box for handle & move object
	 */
	private HandleBoxManager handleBoxManager;
	
	/**
	 * Embedded tool-bar
	 */
	private ChildWindow toolBar;
	
	/**
	 * Selection marker
	 */
	private Cursor selectCursor;
	
	/**
	 * Edition marker
	 */
	private Cursor editCursor;	
	
	/**
	 * Provider of snap point, list of point on which the mouse is snap
	 */
	private SnapToPointList listToSnap;
	
	/**
	 * 	Render manager for line function
	 */
	private RenderManager renderManager;
	
	/**
	 * Distance when the mouse is over an object
	 */
	private double distanceObject;
	
	/**
	 * Distance when the mouse is over a point
	 */
	private double distancePoint;

	/**
	 * Properties for new objects
	 */
	private ItemHolder selectedNewObjectProps;
	
	/**
	 * Group of the selected objects that can be move or resize with a indicator & handle-box
	 */
	private SelectedObjectsGroup selectedObjectsGroup;

	/**
	 * Default constructor
	 * @param manager
	 * @param name
	 * @param dataSetEditor
	 */
	public EmbeddedEditFunctions(final ViewportFunctionManager manager, final String name, final DataSetEditor dataSetEditor) {
		// All three arguments are required. A null argument throws IllegalArgumentException before
		// any field is set.
		if (manager == null) {
			throw new IllegalArgumentException("EmbeddedEditFunctions : The function manager is null");
		}
		if (name == null) {
			throw new IllegalArgumentException("EmbeddedEditFunctions : The function-group name is null");
		}
		if (dataSetEditor == null) {
			throw new IllegalArgumentException("EmbeddedEditFunctions : The dataset-editor is null");
		}
		
		this.functionManager = manager;
		this.name = name;
		this.dataSetEditor = dataSetEditor;
		
		//Function list
		functions = new ArrayList<ViewportFunction>();
		
		//Handle box
		handleBoxManager = new HandleBoxManager(this);
		
		//Selection marker
		selectCursor = new Cursor(Cursor.MOVE_CURSOR);
		
		//Edition marker
		editCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
		
		//Snap to point list
		listToSnap = new SnapToPointList(manager.getSnapManager());
		// The snap list is registered with the manager's snap manager as soon as the group is
		// built. close() removes it.
		manager.getSnapManager().addProvider(listToSnap);
		
		//Render manager for line function
		renderManager = new RenderManager();
		
		//Selected object indicator
		selectedObjectsGroup = new SelectedObjectsGroup(dataSetEditor);

		//Add listener on Render manager
		Line2DRenderer line2DRenderer = new Line2DRenderer(manager.getViewportComponent(), manager.getTransformManager());
		// Lines sent to renderManager are drawn on the viewport component by this listener, which
		// uses the manager's transform manager.
		renderManager.addLineRendererListener(line2DRenderer);
		
		//Assign selected objects as handled object
	    handleBoxManager.setHandledObject(selectedObjectsGroup);
	}

	/**
	 * Getter for the function manager
	 */
	@Override
	public ViewportFunctionManager getManager() {
		return functionManager;
	}
	
	/**
	 * This method returns the name of the functions group
	 * @return  : name of the group
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * This method returns all the functions which belongs to this group
	 * @return  : array of function in the group
	 */
	public ViewportFunction[] getFunctions() {
		//Cast as an array
		return functions.toArray(new ViewportFunction[0]);
	}
	
	/**
	 * This method allows to enable/disable the context
	 */
	public void setEnabled(final boolean enable) {
		// getFunctions() returns a fresh array, so adding or removing functions while this loop
		// runs does not affect it.
		ViewportFunction[] groupFunctions = getFunctions();
		
		for (int i = 0; i < groupFunctions.length; i++) {
			groupFunctions[i].setEnabled(enable);
		}
	}
	
	/**
	 * Getter/Setter for the editor reference
	 */
	@Override
	public DataSetEditor getDataSetEditor() {
		return dataSetEditor;
	}
	
	/**
	 * Unlike the constructor, this accepts null. selectedObjectsGroup keeps the editor given at
	 * construction. Only getObjectWrappers() and isOnlySelectedSymbol() follow the new one.
	 */
	public void setDataSetEditor(final DataSetEditor dataSetEditor) {
		this.dataSetEditor = dataSetEditor;
	}
	
	/**
	 * Getter/Setter for the handle manager
	 */
	@Override
	public HandleBoxManager getHandleBoxManager() {
		return handleBoxManager;
	}
	
	/**
	 * The new manager is not given selectedObjectsGroup as its handled object, unlike the one
	 * built in the constructor.
	 */
	public void setHandleBoxManager(final HandleBoxManager handleBoxManager) {
		this.handleBoxManager = handleBoxManager;
	}
	
	/**
	 * Getter/Setter for the toolbar
	 */	
	public ChildWindow getToolBar() {
		return toolBar;
	}
	
	public void setToolBar(final ChildWindow toolBar) {
		this.toolBar = toolBar;
	}	
	
	/**
	 * This method does nothing for this context
	 * @param mouseEvent
	 */
	public void findDisplayHotspot(final MouseEvent mouseEvent) {
	}

	/**
	 * This method does nothing when clicking on the hotspot of the context
	 *
	 */
	public void doClickDisplayHotspot()	{		
	}	
	
	/**
	 * This context has no display hotspot
	 */
	public boolean hasDisplayHotspot() {
		// Returning false means findDisplayHotspot and doClickDisplayHotspot are never expected to
		// do anything.
		return false;
	}	

	/**
	 * Getter/Setter for the select cursor (a move cursor by default)
	 */		
	@Override
	public Cursor getSelectCursor() {
		return selectCursor;
	}

	public void setSelectCursor(final Cursor selectCursor) {
		this.selectCursor = selectCursor;
	}
	
	/**
	 * Getter/Setter for the edit cursor (a crosshair by default)
	 */		
	@Override
	public Cursor getEditCursor() {
		return editCursor;
	}
	
	public void setEditCursor(final Cursor cursor) {
		this.editCursor = cursor;
	}
	
	/**
	 * Enables/Disables the default mouse click for the group
	 * @param selectFlag
	 */
	@Override
	public void setDefaultMouseClick(final boolean selectFlag) {
		selectedObjectsGroup.setDefaultMouseClick(selectFlag);
	}

	/**
	 * Getter/Setter for the object which stores the snap points
	 */		
	@Override
	public SnapToPointList getListToSnap() {
		return listToSnap;
	}

	/**
	 * This replaces the points inside the existing provider rather than the provider itself, so
	 * the registration made in the constructor stays in force.
	 */
	@Override
	public void setListToSnap(final List<Coordinate> listPoint) {
		this.listToSnap.setPointList(listPoint);
	}
	
	/**
	 * Return the manager for the lines rendering
	 */
	@Override
	public RenderManager getRenderManager() {
		return renderManager;
	}	
	
	/**
	 * Getter/Setter for the properties of new objects
	 */
	@Override
	public ItemHolder getSelectedNewObjectProps() {
		// This is null until setSelectedNewObjectProps is called.
		return selectedNewObjectProps;
	}

	public void setSelectedNewObjectProps(final ItemHolder holder) {
		this.selectedNewObjectProps = holder;
	}	

	/**
	 * Getter/Setter for the distance when the mouse is over an object
	 */
	@Override
	public double getDistanceObject() {
		// Both distances stay 0.0 until their setters are called.
		return distanceObject;
	}

	public void setDistanceObject(final double distance) {
		this.distanceObject = distance;
	}
	
	/**
	 * Getter/Setter for the distance when the mouse is over a point
	 */
	@Override
	public double getDistancePoint() {
		return distancePoint;
	}

	public void setDistancePoint(final double distance) {
		this.distancePoint = distance;
	}
	
	/**
	 * This method wraps the getDataSetEditor().getSelectedObjects().list()
	 * to get a bunch of the selected objects
	 */
	@Override
	public ObjectWrapper[] getObjectWrappers() {
		return getDataSetEditor().getSelectedObjects().list();
	}	
	
	/**
	 * 	Object which groups the selected spatial objects
	 */
	@Override
	public SelectedObjectsGroup getSelectedObjectsGroup() {
		return selectedObjectsGroup;
	}
	
	/**
	 * Return true if the currently selected object is a single symbol
	 */
	@Override
	public boolean isOnlySelectedSymbol() {
		// A new SelectedSymbol is built on every call with a null list. It reads the current
		// editor's selection, not the group's cached symbol.
		return new SelectedSymbol(getDataSetEditor(), null).isSingleSymbol();
	}	
	
	/**
	 * Add a function in the group
	 * @param function
	 */
	public void addFunction(final ViewportFunction function) {
		// There is no check for duplicates or null. The same function may be added twice.
		functions.add(function);
	}
	
	/**
	 * Remove a function in the group
	 * @param function
	 */
	public void removeFunction(final ViewportFunction function) {
		// Only the first equal occurrence is removed.
		functions.remove(function);
	}

	/**
	 * Find the function which is named "functionName" in the group
	 * @param functionName
	 */
	public ViewportFunction findFunction(final String functionName) {
		Iterator<ViewportFunction> it = this.functions.iterator();		
		ViewportFunction func;
		
		while (it.hasNext()) {
			func = it.next();
			// The match ignores case and the first one in insertion order wins. A null
			// functionName matches nothing; a function whose name is null throws
			// NullPointerException.
			if (func.getName().equalsIgnoreCase(functionName))
				return func;
		}
		
		//Otherwise, do nothing
		return null;
	}	
	
	/**
	 * Return the function to remove points from a line
	 */
	@Override
	public RemovePointFunction getRemovePointFunction() {
		//If the function already exists 
		Iterator<ViewportFunction> it = functions.iterator();
				
		ViewportFunction func;
		while (it.hasNext()) {
			func = it.next();
			// This returns the first RemovePointFunction or subclass in insertion order, or null
			// if none was added. It never creates one.
			if (func instanceof RemovePointFunction) 
				return (RemovePointFunction) func;
		}
		return null;
	}
	
	/**
	 * This method does nothing for this context
	 */
	@Override
	public void updateEnabled() {
	}	
	
	/**
	 * This method removes the snap list from the manager's snap manager
	 */
	public void close() {
		functionManager.getSnapManager().removeProvider(listToSnap);
	}
	
}
