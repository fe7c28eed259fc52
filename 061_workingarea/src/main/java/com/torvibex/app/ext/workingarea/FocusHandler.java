/*
 * Zooms the desktop map to the union of the bounds of the data sets in the list, limited to the
 * focus names when these are given. Each data set's bounds are turned into the CRS of the first
 * usable one and added to that running area. The listener part acts only when all extensions are
 * opened, and focusDataSets can also be called directly.
 */
package com.torvibex.app.ext.workingarea;

import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.tool.application.ToolAppExtension;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.application.ToolApplicationListener;
import com.torvibex.tool.message.Message;

import java.util.Arrays;

/**
 * Zooms the map to the working area: the extent of the focus data sets, or of all data sets of
 * the list when none are named. Done once all extensions of the application are opened, and on
 * request.
 */
final class FocusHandler implements ToolApplicationListener {

    /**
     * Names of the focus data sets, or null for all.
     */
    private final String[] focusDataSets;

    /**
     * Keeps the array as given; null means every data set of the list counts.
     */
    FocusHandler(String[] focusDataSets) {
        this.focusDataSets = focusDataSets;
    }

    /**
     * Zoom the map of the application to the extent of the focus data sets.
     */
    final void focusDataSets(Application application) {
        // Stays null until a data set with valid bounds is found, so with none it is still null
        // when handed to the zoom.
        CRSSpatialBounds area = null;
        for (DataSetItem item : application.getDataSetList().list()) {
            // Names must match exactly, so any trimming or splitting is done before the array gets
            // here.
            if (focusDataSets != null && !Arrays.asList(focusDataSets).contains(item.getDataSetName())) {
                continue;
            }
            try {
                SpatialBounds bounds = item.getDataSet().getBounds();
                if (bounds == null || bounds.isInvalid()) {
                    continue;
                }
                // The bounds are copied because the first one found becomes area and grows in
                // place through add, which would otherwise change the data set's own bounds.
                CRSSpatialBounds crsBounds = new CRSSpatialBounds(item.getDataSet().getDataSetDescription().getCRS(), bounds.copy());
                if (area == null) {
                    area = crsBounds;
                } else {
                    // Later bounds are moved into the CRS of the first data set before being
                    // added, so the area stays in one CRS.
                    area.getBounds().add(crsBounds.transformTo(area.getCRS()).getBounds());
                }
            } catch (Exception e) {
                // A data set whose bounds fail is logged and left out, and the others still count.
                Message.printError("FocusHandler", e, "Error while reading the bounds of '" + item.getDataSetName() + "'");
            }
        }
        Message.print("FocusHandler", "Zoom to the working area " + area);
        NavigationActions.zoomToBoundsExtent(application.getDesktop(), area);
    }

    public final void applicationFrameShowing(ToolApplication application) {
    }

    public final void applicationFrameShowed(ToolApplication application) {
    }

    public final void applicationExtensionCreated(ToolApplication application, ToolAppExtension extension) {
    }

    public final void applicationExtensionOpening(ToolApplication application, ToolAppExtension extension) {
    }

    public final void applicationExtensionOpened(ToolApplication application, ToolAppExtension extension) {
    }

    /**
     * The only event that acts; it runs after every extension is open, so the data set list is
     * filled.
     */
    public final void applicationExtensionsOpened(ToolApplication application) {
        focusDataSets((Application) application);
    }

    public final void applicationExtensionClosing(ToolApplication application, ToolAppExtension extension) {
    }

    public final void applicationExtensionClosed(ToolApplication application, ToolAppExtension extension) {
    }
}
