package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.Cursor;

/**
 * This function is active when a dialog is being displayed to the user.
 * This function sets the cursor to busy, and it blocks all the mouse activity on the viewer (except hotspot hover and click).
 */
public final class BusyCursorFunction extends AbstractFunction
{
    private Viewer viewer;
    private Cursor busyCursor;


    public BusyCursorFunction(Viewer viewer)
    {
        this.viewer = viewer;
        this.busyCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    }


    @Override
    public final String getName() { return "BusyCursorFunction"; }

    /**
     * Left empty on purpose: enabling or disabling has no effect on this function.
     */
    @Override
    public final void setEnabled(boolean enabled)
    {
    }

    /**
     * Removes all mouse gestures from the viewer, keeping only the hotspot hover and click gestures of the pan function.
     */
    @Override
    public final void activate()
    {
        // Every gesture is removed first, so anything not re-added below stops reacting while the
        // busy cursor is shown.
        viewer.getViewComponent().getMouseController().clearGestures();

        /* Add the hover and click gestures so that hotspots keep reacting. */
        PanFunction3D panFunction;
        // If the viewer has no PanFunction3D, no gestures are re-added and the viewer ignores all
        // mouse input, hotspots included.
        if( (panFunction=(PanFunction3D)viewer.getViewFunctionManager().findFunction(PanFunction3D.class))!=null )
        {
            for( MouseGesture gesture : panFunction.getBasicGestures(false) )
            {
                String name;
                // Gestures without a name cannot be matched, so they stay removed.
                if( (name=gesture.getName())==null )
                    continue;

                // The match ignores case, so "hotspothover" is kept too. Only these two names
                // survive; any other pan gesture stays blocked.
                if( name.equalsIgnoreCase("HotspotHover") || name.equalsIgnoreCase("HotspotClick") )
                    viewer.getViewComponent().getMouseController().addGesture(gesture);
            }
        }

    }

    /**
     * Returns true if this function is the currently active function of the viewer.
     */
    public final boolean isActive()
    {
        if( viewer.getActiveFunction()==this )
            return true;
        return false;
    }

    /**
     * Gets the busy cursor shown on the viewer while this function is active.
     */
    @Override
    public final Cursor getActiveCursor()
    {
        return busyCursor;
    }
}
