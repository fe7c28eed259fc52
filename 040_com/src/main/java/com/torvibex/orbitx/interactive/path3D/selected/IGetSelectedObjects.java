/*
 * Callback contract that GetSelectedObjects uses to ask permission for selection updates, pass on
 * new or cleared geometry, and request a state refresh; each call names its caller.
 */
package com.torvibex.orbitx.interactive.path3D.selected;

import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;

public interface IGetSelectedObjects 
{
	public boolean canSelectNewObjects(GetSelectedObjects caller);
	
	/**
	 * GetSelectedObjects passes nulls on a new valid selection and copied geometry on button
	 * press.
	 */
	public void setNewLineObjectsGetSelectedObjects(GetSelectedObjects caller, String crs, SpatialLine line0, SpatialLine line1);
	public void setNewAreaObjectGetSelectedObjects(GetSelectedObjects caller, String crs, SpatialArea area); 
	
	public void updateStateGetSelectedObjects(GetSelectedObjects caller);
}
