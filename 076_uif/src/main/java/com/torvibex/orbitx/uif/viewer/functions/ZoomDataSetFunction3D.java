/*
 * Zooms the 3D viewer to the extent of the dataset selected in a DataSetList, triggered through a
 * tool action. The function listens to the list and keeps the action enabled only while an item is
 * selected. When the action fires, actionPerformed picks the dataset's own bounds, or placeholder
 * bounds when those are missing or invalid. zoomToExtentWithBounds then converts them to the
 * viewport's CRS before handing them to NavigationActions.doTop.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Zoom dataset function gives the ability to zoom to the extent of the currently selected dataset.
 * In case there are no valid bounds available, it zooms to placeholder bounds for the dataset
 */
public final class ZoomDataSetFunction3D extends AbstractFunction implements DataSetList.Listener, ViewportFunction,
        ToolAction.Listener {

    /**
     * Function NAME
     */
    public static final String NAME = "ZoomDataSet3D";
    /**
     * Functions Group
     */
    private ViewportFunctionGroup group;
    /**
     * Viewer
     */
    private Viewer viewer;
    /**
     * List of datasets
     */
    private DataSetList dataSetList;
    /**
     * Tool action to execute function
     */
    private ToolAction action;

    /**
     * Create a new zoom dataset function
     *
     * @param group       Viewport functions group
     * @param viewer      3D Viewer
     * @param dataSetList Dataset list (may be null)
     */
    public ZoomDataSetFunction3D(ViewportFunctionGroup group, Viewer viewer, DataSetList dataSetList) {
        this.group = group;
        this.viewer = viewer;
        this.dataSetList = dataSetList;
        // The action must exist before updateEnabled runs, because updateEnabled writes its
        // enabled state.
        this.action = ToolActionFactory.create("", "function.zoomdataset", this);
        updateEnabled();
        // A null list is allowed; the function then never registers as a listener, and the action
        // stays disabled unless setEnabled is called.
        if (this.dataSetList != null) {
            this.dataSetList.addListener(this);
        }
    }

    /**
     * Tool action
     *
     * @return Tool action
     */
    public final ToolAction getAction() {
        return this.action;
    }

    /**
     * Update if the function should be enabled
     */
    private void updateEnabled() {
        boolean enable = false;
        // The action is enabled only for a non-null list with a selected item; the item's dataset
        // is not checked here, so actionPerformed still tests it for null.
        if (dataSetList != null) {
            if (dataSetList.getSelected() != null) {
                enable = true;
            }
        }
        this.action.setEnabled(enable);
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return this.group;
    }

    @Override
    public final String getName() {
        return NAME;
    }

    @Override
    public final String getDisplayName() {
        // The display name and icon are taken from the tool action rather than stored here.
        return this.action.getLabel();
    }

    @Override
    public final Image getDisplayIcon() {
        return getDisplayIcon(this.action);
    }

    @Override
    public final void addToToolBar(JToolBar toolBar) {
        toolBar.add(this.action.createButton());
    }

    /**
     * The function contributes no popup menu entry.
     */
    @Override
    public final void addToPopup(JPopupMenu popupMenu) {
    }

    @Override
    public final void setEnabled(boolean enable) {
        // This writes straight to the action; the next list event that calls updateEnabled can
        // override the value.
        this.action.setEnabled(enable);
    }

    @Override
    public final void deactivate() {
    }

    @Override
    public final void close() {
    }

    /**
     * Zoom to a given extent
     *
     * @param crsBounds Spatial bounds and CRS
     */
    public final void zoomToExtentWithBounds(CRSSpatialBounds crsBounds) {
        // Null bounds, including the result for a dataset without a CRS, end the call without a
        // zoom or a busy cursor.
        if (crsBounds == null) {
            return;
        }
        try {
            SpatialBounds bounds = crsBounds.getBounds();
            String crs = crsBounds.getCRS();

            CursorManager.setBusyCursor();
            ViewDefinition viewDefinition = viewer.getViewComponent().getViewport().getViewDefinition();
            String viewCRS = viewDefinition.getCRS();
            if (viewCRS == null) {
                // Just set top if there is no CRS for the viewport definition
                ArrayList<CRSSpatialBounds> bList = new ArrayList<CRSSpatialBounds>();
                bList.add(new CRSSpatialBounds(crs, bounds));
                NavigationActions.doTop(viewer, bList);
            } else {
                // Transform to view CRS
                CoordinateTransform fromTransform = ViewTransform.create(crs, viewCRS);
                if (fromTransform != null) {
                    // transform is called on the bounds object itself, so the caller's bounds are
                    // changed; if no transform could be created, the bounds are passed on
                    // unconverted but labelled with the view CRS.
                    bounds.transform(fromTransform, false);
                }
                ArrayList<CRSSpatialBounds> bList = new ArrayList<CRSSpatialBounds>();
                bList.add(new CRSSpatialBounds(viewCRS, bounds));
                NavigationActions.doTop(viewer, bList);
            }
            // The busy cursor is cleared on both the normal and the exception path, so a failed
            // zoom does not leave it set.
            CursorManager.clearBusyCursor();
        } catch (Exception e) {
            Message.printError(NAME, e, "Error while zooming to extent");
            CursorManager.clearBusyCursor();
        }
    }

    @Override
    public final void actionPerformed(ToolAction action) {
        // Reacts only to its own action; each step below stops silently on a missing list,
        // selection or dataset.
        if (action == this.action) {
            if (dataSetList != null) {
                DataSetListItem item = dataSetList.getSelected();
                if (item != null) {
                    DataSet dataSet = item.getDataSet();
                    if (dataSet != null) {
                        try {
                            SpatialBounds bounds = dataSet.getBounds();
                            CRSSpatialBounds crsBounds = null;
                            if (bounds == null || bounds.isInvalid()) {
                                // Placeholder bounds are derived from the dataset and the viewer's
                                // layer list when the dataset reports no usable extent.
                                crsBounds = GLUtils.getPlaceholderBounds(dataSet, viewer.getViewLayerList());
                            } else {
                                // zoomToExtentWithBounds transforms bounds in place, so it is
                                // given the result of copy() rather than the object getBounds
                                // returned.
                                bounds = bounds.copy();
                                String crs = dataSet.getDataSetDescription().getCRS();
                                if (crs == null) {
                                    // Valid bounds without a CRS cannot be placed in the view;
                                    // crsBounds stays null and the zoom call below does nothing.
                                    crsBounds = null;
                                } else {
                                    crsBounds = new CRSSpatialBounds(crs, bounds);
                                }
                            }
                            zoomToExtentWithBounds(crsBounds);
                        } catch (Exception e) {
                            // Errors reading the dataset's bounds or description are logged here;
                            // errors inside the zoom are logged by zoomToExtentWithBounds itself.
                            Message.printError(NAME, e, "Error while zooming to extent of dataset");
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void changedRecordableItem(DataSetList dataSetList, DataSetListItem item) {
    }

    @Override
    public final void changedSelectedItem(DataSetList dataSetList, DataSetListItem selectedItem) {
        // Selection changes are the main trigger for enabling or disabling the action.
        updateEnabled();
    }

    @Override
    public final void changedItem(DataSetList list, int eventType, DataSetListItem item) {
        // Only event type 0 (visible) re-evaluates the enabled state. Other changes leave it as it
        // is.
        if (eventType == 0) {
            updateEnabled();
        }
    }

    @Override
    public final void changedItems(DataSetList dataSetList) {
        // A change of the whole list re-evaluates the enabled state as well.
        updateEnabled();
    }

    @Override
    public final void moved(DataSetList list, DataSetListItem item) {
    }

    @Override
    public final void save(DataSetList list, DataSetListItem item) {
    }

    @Override
    public final void showContextMenu(DataSetList list, DataSetListItem item, Component component, int x, int y) {
    }
}
