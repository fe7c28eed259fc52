package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.mouse.HandClick;
import com.torvibex.tool.mouse.touch.FTouchEvent;

import java.util.ArrayList;

/**
 * Change the pan and tilt angles of a camera projection to get a top view
 */
public final class HandGestureTopView extends HandClick {

    private MapViewer viewer;
    @SuppressWarnings("FieldCanBeLocal")
    private ViewportFunction viewportFunction;

    public HandGestureTopView(MapViewer viewer, ViewportFunction viewportFunction) {
        this.viewer = viewer;
        this.viewportFunction = viewportFunction;
    }

    @Override
    public String getName() {
        return "HandTopView";
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getTouchCount() {
        // Three fingers; acceptsPress also requires exactly three touches and refuses fixed
        // projections.
        return 3;
    }

    @Override
    public void abort() {
    }


    @Override
    public boolean acceptsPress(FTouchEvent e) {
        // Evaluate the fixed projection of the view
        if(viewer.hasFixedProjection()){
            return false;
        } else if(e.getTouches().size() != 3) {
            return false;
        }
        return true;
    }

    @Override
    public void surfaceClicked(FTouchEvent e) {
        if (viewer.hasFixedPosition() && viewer.isPerspectiveProjection()) {
            // With a fixed perspective camera only the view angles are changed,
            // the position stays where it is.
            viewer.setViewAngles(viewer.getViewPan(), 0, viewer.getViewRoll(), 90.0, true);
        } else {
            // Otherwise the view is set to a top view over the bounds of the layer data.
            ArrayList toshow = viewer.getLayerDataBounds();
            NavigationActions.doTop(viewer, toshow, 0);
        }

    }
}
