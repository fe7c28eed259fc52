/*
 * Keeps two registries, one of slice views and one of export listeners, each an insertion-ordered
 * list that refuses duplicates by checking contains before adding. Callers read the views back as
 * array snapshots, collect the viewers of views that currently return one, and re-render those
 * viewers. An export request goes to every registered listener in the order they were added.
 */
package com.torvibex.orbitx.uif.viewer.clip;

import com.torvibex.orbitx.uif.viewer.Viewer;

import java.util.ArrayList;

/**
 * Keeps the slice views of the desktop (the views in XY of a slice of the 3D view) and the
 * listeners that export a slice view to the 3D view.
 */
public final class SliceViewManager {

    private ArrayList<SliceView> sliceViews;
    private ArrayList<ISliceViewExport> exportListeners;

    public SliceViewManager() {
        sliceViews = new ArrayList<SliceView>();
        exportListeners = new ArrayList<ISliceViewExport>();
    }

    public final void addSliceView(SliceView sliceView) {
        // contains compares with equals, so adding the same view a second time leaves the list
        // unchanged.
        if (!sliceViews.contains(sliceView)) {
            sliceViews.add(sliceView);
        }
    }

    public final SliceView[] getSliceViews() {
        // The returned array is a new copy, so callers can change it without touching the
        // registry.
        return sliceViews.toArray(new SliceView[0]);
    }

    /**
     * Returns the viewers of the slice views that have a slice open.
     */
    public final Viewer[] getSliceViewers() {
        ArrayList<Viewer> viewers = new ArrayList<Viewer>();
        for (SliceView sliceView : sliceViews) {
            Viewer viewer = sliceView.getSliceViewer();
            // A view with no open slice returns null and is skipped, so this array can be shorter
            // than the one from getSliceViews.
            if (viewer != null) {
                viewers.add(viewer);
            }
        }
        return viewers.toArray(new Viewer[0]);
    }

    /**
     * Renders again all open slice viewers.
     */
    public final void renderSliceViewers() {
        for (Viewer viewer : getSliceViewers()) {
            viewer.getViewComponent().render(true);
        }
    }

    public final void addSliceViewExport(ISliceViewExport listener) {
        if (!exportListeners.contains(listener)) {
            exportListeners.add(listener);
        }
    }

    /**
     * Asks the export listeners to export a slice view to the 3D view.
     */
    public final void informListenerSliceViewExport(SliceView sliceView) {
        // Looping over an array copy lets a listener register another listener during the call
        // without a ConcurrentModificationException; a listener added that way is not called for
        // the current export.
        for (ISliceViewExport listener : exportListeners.toArray(new ISliceViewExport[0])) {
            listener.exportSliceView(sliceView);
        }
    }
}
