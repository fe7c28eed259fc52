package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

/**
 * Single click: Clears the current anchor.
 */
public final class GestureFocusClear extends MouseClick
{
    public static final String NAME="FocusClear";

    private MapViewer mapViewer;
    private ViewportFunction viewportFunction;
    

    public GestureFocusClear(MapViewer mapViewer, ViewportFunction function)
    {
        this.mapViewer = mapViewer;
        this.viewportFunction =function;
    }

    @Override
    public final String getName()
    {
        return NAME;
    }

    public final boolean isActive()
    {
        // Always active. acceptsClick filters the events.
        return true;
    }

    public final boolean acceptsClick(MouseEvent ev)
    {
        // The anchor is kept while the map is free-moving in 2d.
        if( mapViewer.isFreeMoving2D() )
            return false;

        /* If there is an Hotspot at the click position, we should not clear the Anchor position. */
        if( HotspotHover.findHotspot(mapViewer,ev)!=null )
            return false;

        // Only single clicks clear the anchor. Double clicks are left to other gestures.
        if( ev.getClickCount()==1 )
            return true;

        return false;
    }

    public final void mouseClicked(MouseEvent ev)
    {
        if( ev.getClickCount()==1 )
        {
            // A null AnchorPosition removes the anchor. The immediate render below makes it
            // disappear without waiting for the next repaint.
            mapViewer.setProperty("AnchorPosition",null);

            //We need to update the repaint loop so that the position of the anchor is cleared quickly.
            mapViewer.getViewComponent().render(true);
        }
    }

}
