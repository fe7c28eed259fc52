package com.torvibex.orbitx.interactive.edit.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbitx.interactive.edit.function.point.RemovePointFunction;
import com.torvibex.orbitx.interactive.support.render.RenderManager;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.layout.ItemHolder;

import java.awt.Cursor;
import java.util.List;

/**
 * The edit function context
 *
 */
public interface EditFunctionContext extends ViewportFunctionGroup {

	/**
	 * Get the cursor that can be used to select things
	 * @return
	 */
	public Cursor getSelectCursor();
	
	/**
	 * Get the cursor that can be used to create and edit things
	 * @return
	 */
	public Cursor getEditCursor();

	public void setDefaultMouseClick(boolean b);

    public SnapToPointList getListToSnap();

    /**
     * Replaces the coordinates offered for snapping; getListToSnap returns them.
     */
    public void setListToSnap(List<Coordinate> listCoordinates);

    public RenderManager getRenderManager();

    public ItemHolder getSelectedNewObjectProps();

    /**
     * Offset distance used by object-level functions; getDistancePoint is the counterpart for
     * point-level functions.
     */
    public double getDistanceObject();

    public double getDistancePoint();

    public ObjectWrapper[] getObjectWrappers();

    public SelectedObjectsGroup getSelectedObjectsGroup();

    public boolean isOnlySelectedSymbol();

    public RemovePointFunction getRemovePointFunction();

    /**
     * Lets functions ask the context to recompute which tools are enabled.
     */
    public void updateEnabled();

}
