package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

/**
 * Mouse context menu detection.
 */
public final class GestureContextMenu extends MouseClick
{
    /**
     * The name other code uses to look up this gesture.
     */
    public static final String NAME="ContextMenu";
    private Viewer viewer;
    private ViewportFunction viewportFunction;
    

    public GestureContextMenu(Viewer viewer, ViewportFunction function)
    {
        this.viewer = viewer;
        this.viewportFunction =function;
    }

    @Override
    public final String getName()
    {
        return NAME;
    }

    /**
     * Always reports active. Whether a click is handled is decided per event in acceptsClick.
     */
    public final boolean isActive()
    {
        //the viewer context menu is always shown, unless something else captures the mouse gesture...
        return true;
    }

    public final boolean acceptsClick(MouseEvent ev)
    {
        /* If there is an Hotspot at the click position, we should not show the context menu. */
        if( HotspotHover.findHotspot(viewer,ev)!=null )
            return false;

        //the viewer context menu is only shown on single clicks with a button other than the first
        if( ev.getClickCount()!=1 )
            return false;

        if( ev.getButton()==MouseEvent.BUTTON1 )
            return false;

        return true;
    }

    public final void mouseClicked(MouseEvent ev)
    {
        /* Show the context menu for the click event. */
        viewer.showContextMenu(ev);
    }

}
