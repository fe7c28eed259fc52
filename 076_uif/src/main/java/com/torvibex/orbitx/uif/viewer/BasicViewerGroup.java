/*
 * Keeps an ordered list of map viewers plus a list of group listeners and relays membership
 * changes to those listeners. Adding or removing a viewer first updates the list, then sends each
 * listener a per-viewer event, then a general changed event. Lookups scan viewers in insertion
 * order and return the first match or null, and the getters return new arrays.
 */
package com.torvibex.orbitx.uif.viewer;

import java.util.ArrayList;

public final class BasicViewerGroup implements ViewerGroup {

    private ArrayList<MapViewer> viewers = new ArrayList<MapViewer>();
    private ArrayList<ViewerGroupListener> groupListeners = new ArrayList<ViewerGroupListener>();

    public BasicViewerGroup() {

    }

    /**
     * The viewer is stored before listeners run, so a listener calling getViewers already sees it;
     * duplicates are accepted.
     */
    public final void addViewer(MapViewer viewer) {
        viewers.add(viewer);
        for (ViewerGroupListener listener : groupListeners) {
            listener.addedViewer(this, viewer);
        }
        notifyViewersChanged();
    }

    /**
     * The result of remove is ignored, so listeners are notified even when the viewer was absent.
     */
    public final void removeViewer(MapViewer viewer) {
        viewers.remove(viewer);
        for (ViewerGroupListener listener : groupListeners) {
            listener.removedViewer(this, viewer);
        }
        notifyViewersChanged();
    }

    public final boolean containsViewer(MapViewer viewer) {
        return viewers.contains(viewer);
    }

    /**
     * toArray fills the presized array, giving callers a copy whose changes leave the group
     * untouched.
     */
    public final MapViewer[] getViewers() {
        MapViewer[] ret = new MapViewer[viewers.size()];
        return viewers.toArray(ret);
    }

    public final void renderViewers(boolean firstPort) {
        for (MapViewer viewer : viewers) {
            viewer.getViewComponent().render(firstPort);
        }        
    }

    public final void addGroupListener(ViewerGroupListener listener) {
        groupListeners.add(listener);
    }

    public final void removeGroupListener(ViewerGroupListener listener) {
        groupListeners.remove(listener);
    }

    /**
     * With several reference viewers, the earliest added wins; null when none is flagged.
     */
    public final MapViewer findReferenceViewer() {
        for (MapViewer viewer : viewers) {
            if (viewer.isReference()) {
                return viewer;
            }
        }
        return null;
    }

    /**
     * Matching uses equals on each viewer's id; null when nothing matches.
     */
    public final MapViewer findViewerById(String id) {
        for (MapViewer viewer : viewers) {
            if (viewer.getViewerId().equals(id)) {
                return viewer;
            }
        }
        return null;
    }

    public final ViewerGroupListener[] getGroupListeners() {
        ViewerGroupListener[] ret = new ViewerGroupListener[groupListeners.size()];
        return groupListeners.toArray(ret);
    }
    
    /**
     * Runs after the per-viewer events in both addViewer and removeViewer.
     */
    private void notifyViewersChanged() {
        for (ViewerGroupListener listener : groupListeners) {
            listener.changedViewers(this);
        }
    }
}
