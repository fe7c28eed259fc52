/*
 * Declares what a box-dragging handler needs from the owner of the edited box: the box for a
 * hotspot in a view CRS, a way to store it back, the drawn handle hotspots for a viewer, option
 * flags and size accessors. DragBoxHandle calls getDisplayBox on press, setDisplayBox with isFinal
 * false on each drag step and true on release, and reads getKeep3DRatio while dragging corners.
 */
package com.torvibex.orbitx.uif.viewer.handler;

import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;

public interface DragBoxContext {
    
    public SpatialBox getDisplayBox(
            String viewCRS,
            String hotspotName
            );
            
    public void setDisplayBox(
            SpatialBox spatialBox,
            String hotspotName,
            boolean isFinal);
    
    public DisplayHotspotList getDisplayHandles(String viewerId);
    
    public boolean getShowBoxSizes();
    
    public void setShowBoxSizes(boolean showBoxSizes);
    
    public boolean getKeep3DRatio();
    
    public void setKeep3DRatio(boolean keep3DRatio);
    
    public void renderViewers();

    public String getObjectLength();

    public String getObjectWidth();

    public String getObjectHeight();

    public Range dropToGround(String[] view);

    public void resetSize();

    public void setLengthSpatialBox(double length_m);

    public void setHeightSpatialBox(double height_m);

    public void setWidthSpatialBox(double width_m);
    
}
