/*
 * ViewportStub stands in for an I_Viewport whose only live behaviour is listener bookkeeping.
 * addListener and removeListener maintain a list, and dispatchPreRenderEvent and
 * dispatchPostRenderEvent walk it, passing this viewport to each listener. Every other member does
 * nothing or returns null, false or 0, so callers must cope with missing clients, definitions,
 * layers and query results.
 */
package com.torvibex.orbitx.uif.viewer.display;

import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.render.RenderController;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.selection.ViewSelectionZone;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_PrintView;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements {@link I_Viewport} but does nothing except managing listeners.
 */
public class ViewportStub implements I_Viewport {

    /**
     * Kept in registration order; the list allows duplicates, so a listener added twice is
     * notified twice and a single removeListener call drops only its first occurrence.
     */
    private List<ViewportListener> listeners = new ArrayList<ViewportListener>();

    /**
     * An exception from one listener is caught and logged, so the listeners after it still receive
     * the event. Listeners must not add or remove listeners from inside the callback, because
     * changing the list breaks the for-each iteration outside the try block.
     */
    public void dispatchPreRenderEvent() {
        for (ViewportListener listener : listeners) {
            try {
                listener.viewportPreRender(this);
            } catch (Exception e) {
                Message.printError("ViewportStub", e, "Error dispatch pre-render event.");
            }
        }
    }

    /**
     * Follows the same rules as dispatchPreRenderEvent: calls are made in registration order,
     * failures are logged per listener, and the list must not change during the loop.
     */
    public void dispatchPostRenderEvent() {
        for (ViewportListener listener : listeners) {
            try {
                listener.viewportPostRender(this);
            } catch (Exception e) {
                Message.printError("ViewportStub", e, "Error dispatch post-render event.");
            }
        }
    }

    @Override
    public I_OrbitClient getOrbitClient() {
        return null;
    }

    @Override
    public void addListener(ViewportListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ViewportListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void close() throws Exception {
    }

    @Override
    public boolean isClosed() {
        // Returns false even after close() has been called, because close keeps no state.
        return false;
    }

    @Override
    public String getViewName() {
        return null;
    }

    @Override
    public ViewDefinition getViewDefinition() {
        return null;
    }

    @Override
    public void setViewDefinition(ViewDefinition viewDefinition) {
    }

    @Override
    public LayerList getLayerList() {
        return null;
    }

    @Override
    public void setLayerList(LayerList layerList) {
    }

    public boolean getFastRendering() {
        return false;
    }

    @Override
    public void setFastRendering(boolean fastRendering) {
    }

    public void validate() {
    }

    @Override
    public void invalidate() {
    }

    @Override
    public boolean isInvalid() {
        return false;
    }

    @Override
    public long getChangeCount() {
        // Stays 0 because invalidate records nothing and isInvalid always answers false.
        return 0;
    }

    @Override
    public RenderController getRenderController() {
        return null;
    }

    /**
     * Empty, so listeners never hear a pre-render event from here; only dispatchPreRenderEvent
     * reaches them, and the same holds for firePostRenderEvent.
     */
    @Override
    public void firePreRenderEvent() {
    }

    @Override
    public void firePostRenderEvent() {
    }

    /**
     * None of the render overloads draws anything, so a graphics context or display buffer passed
     * in is left untouched.
     */
    public void render(ViewGraphics viewGraphics) throws Exception {
    }

    @Override
    public void render(ViewGraphics viewGraphics, ViewDefinition viewDefinition, LayerList layerList) throws Exception {
    }

    @Override
    public void render(ViewGraphics viewGraphics, ViewDefinition viewDefinition, LayerList layerList, boolean paintSelection, boolean paintHotspots) throws Exception {
    }

    @Override
    public void render(DisplayBuffer displayBuffer, ViewDefinition viewDefinition, LayerList layerList, boolean paintSelection, boolean paintHotspots, TreeMap<String, Object> sharedState) throws Exception {
    }

    public ObjectFilter getFindFilter() {
        return null;
    }

    public void setFindFilter(ObjectFilter filter) {
    }

    @Override
    public ObjectHolder[] findObjects(int x, int y) throws Exception {
        // Hit tests return null rather than an empty array, so callers must check for null before
        // iterating.
        return null;
    }

    @Override
    public ObjectHolder[] findObjects(int x, int y, ObjectFilter filter) throws Exception {
        return null;
    }

    public ObjectHolder[] findObjects(SPath RPath) throws Exception {
        return null;
    }

    @Override
    public ObjectHolder[] findObjects(SPath RPath, ObjectFilter filter) throws Exception {
        return null;
    }

    @Override
    public void clearSelectionZone() {
    }

    @Override
    public ViewSelectionZone getSelectionZone() {
        return null;
    }

    @Override
    public void setSelectionZone(ViewSelectionZone selectionZone, ArrayList<ObjectHolder> holderList) {
    }

    @Override
    public ArrayList<ObjectHolder> getSelectionObjectList() {
        return null;
    }

    /**
     * Returns null, so a print path driven through this viewport gets no view to print.
     */
    @Override
    public I_PrintView createPrintView(LayerList layerList, boolean unBufferedImage) throws Exception {
        return null;
    }
}
